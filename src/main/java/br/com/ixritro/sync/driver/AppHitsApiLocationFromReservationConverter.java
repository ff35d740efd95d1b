/*
 * Builds a Location from a reservation record, taking room code, dates, guest count and price from
 * the first entry of its Rooms list. The contact name, reservation ID and company come from the
 * record itself.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

class AppHitsApiLocationFromReservationConverter implements LocationConverter<Map> {
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public Location getLocation(Map source) {
		// Only the first room is used, and a missing or empty Rooms list throws here.
		Map room = (Map) ((List) source.get("Rooms")).get(0);

		Location locationReturn = new Location();

		locationReturn.setName(room.get("Code") != null ? room.get("Code").toString().trim() : null);
		try {
			locationReturn.setInDate(room.get("CheckIn") == null ? null : sdfDT.parse(room.get("CheckIn").toString().replaceAll("T", " ")));
		} catch (ParseException e) {}
		locationReturn.setOccupantName(source.get("ContactName") == null ? null : source.get("ContactName").toString().trim());
		locationReturn.setOccupants(1);
		// The line above is overwritten whenever Pax exists; Pax "3" gives 3 occupants, and a
		// missing Pax keeps 1.
		locationReturn.setOccupants(room.get("Pax") == null ? 1 : Integer.parseInt(room.get("Pax").toString()));
		try {
			locationReturn.setOutDate(room.get("CheckOut") == null ? null : sdfDT.parse(room.get("CheckOut").toString().replaceAll("T", " ")));
		} catch (ParseException e) {}
		// "150,75" becomes 150.75f; a missing Amount gives a price of zero.
		locationReturn.setPrice(room.get("Amount") == null ? 0.0f : Float.parseFloat(room.get("Amount").toString().replace(',', '.')));
		// A missing reservation ID is reported as "0", and a missing company name as an empty
		// string.
		locationReturn.setReservation(source.get("IdReservation") == null ? "0" : source.get("IdReservation").toString());
		locationReturn.setReserverName(source.get("CompanyName") == null ? "" : source.get("CompanyName").toString().trim());

		return locationReturn;
	}
}
