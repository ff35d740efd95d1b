/*
 * Converts one rooming-list entry into a Location for the occupancy map. It reads room name, guest
 * name and check-in and check-out times. It always counts one occupant and encodes reservation and
 * folio together as the reservation key.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;

class AppHitsApiLocationConverter implements LocationConverter<Map> {
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Aceita o nome do quarto tanto no campo "Room" quanto no campo "room"
	 */
	@Override
	public Location getLocation(Map source) {
		Location locationReturn = new Location();

		// "Room" wins when both spellings exist; with neither, the name is null.
		locationReturn.setName(source.get("Room") != null ? source.get("Room").toString().trim() : source.get("room") != null ? source.get("room").toString().trim() : null);
		try {
			// Date-time with seconds; an unparsable value is swallowed and the date stays unset.
			locationReturn.setInDate(source.get("checkin") == null ? null : sdfDT.parse(source.get("checkin").toString().replaceAll("T", " ")));
		} catch (ParseException e) {}
		locationReturn.setOccupantName(source.get("name") == null ? null : source.get("name").toString().trim());
		// Each entry counts as one guest; AppHitsApiOccupancyMapLoader.mergeOccupancyMap sums
		// entries that share a room.
		locationReturn.setOccupants(1);
		try {
			locationReturn.setOutDate(source.get("checkout") == null ? null : sdfDT.parse(source.get("checkout").toString().replaceAll("T", " ")));
		} catch (ParseException e) {}
		String folioId = source.get("folioId") == null ? null : source.get("folioId").toString();
		String reservationId = source.get("reservationId") == null ? null : source.get("reservationId").toString();
		// reservationId 12 and folioId 34 give "12-34", which the query adapter cuts to "12" and
		// the invoice loader cuts to "34"; with both absent the key is "0", and with one absent
		// the string "null" takes its place.
		locationReturn.setReservation((folioId == null && reservationId == null ? "0" : reservationId + "-" + folioId));

		return locationReturn;
	}
}
