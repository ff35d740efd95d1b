/*
 * Formats occupancy changes as separator-delimited text lines, each starting with a three-letter
 * record type: CKI, CKO, MUD or ANP. Free-text fields have their commas replaced so they cannot
 * split a comma-separated line. Missing dates fall back to the current time.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.data.Location;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ErpToNabsCsvOutputPreparator implements ErpToNabsOutputPreparator
{
	private final SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
	private final SimpleDateFormat sdfDTF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String separator;
	private String endLine;
	
	public ErpToNabsCsvOutputPreparator()
	{
		this(",", "\n");
	}

	/**
	 * Comma replacement in free-text fields is fixed and does not follow a custom separator.
	 */
	public ErpToNabsCsvOutputPreparator(String separator, String endLine)
	{
		this.separator = separator;
		this.endLine = endLine;
	}

	@Override
	public String prepareCKI(Location locationActual, Location locationNew)
	{
		// The occupant column carries the difference from the current state: 3 new against 1
		// actual writes 2. Commas in the document become dots, while commas in names and guest
		// type become spaces.
		return "CKI" + 
				separator + locationNew.getName() +
				separator + (locationNew.getOccupantName() != null ? locationNew.getOccupantName().replaceAll(",", " ").trim() : "") +
				separator + (locationNew.getOccupants() - locationActual.getOccupants()) +
				separator + sdfDTF.format((locationNew.getInDate()!=null) ? locationNew.getInDate() : new Date()) +
				separator + sdfDTF.format((locationNew.getOutDate()!=null) ? locationNew.getOutDate() : new Date()) +
				separator + locationNew.getReservation() + 
				separator + (locationNew.getReserverDocument() != null ? locationNew.getReserverDocument().replaceAll(",", ".") : "") +
				separator + (locationNew.getReserverName() != null ? locationNew.getReserverName().replaceAll(",", " ").trim() : "") +
				separator + (locationNew.getGuestType() != null ? locationNew.getGuestType().replaceAll(",", " ").trim() : "") +
				separator + locationNew.getPrice() +
				endLine;
	}

	@Override
	public String prepareCKO(Location locationActual, Location locationNew)
	{
		// Writes how many occupants left: 3 actual and 1 new gives 2.
		return "CKO" +
				separator + locationNew.getName() +
				separator + (locationActual.getOccupants() - locationNew.getOccupants()) +
				endLine;
	}

	@Override
	public String prepareMUD(Location locationSource, Location locationDestination)
	{
		return "MUD" +
				separator + locationSource.getName() +
				separator + locationDestination.getName() +
				endLine;
	}

	@Override
	public String prepareANP(Location location)
	{
		// The out date is written without time, and defaults to today. The occupant name is
		// written as in prepareCKI.
		return "ANP" +
				separator + location.getName() +
				separator + (location.getOccupantName() != null ? location.getOccupantName().replaceAll(",", " ").trim() : "") +
				separator + sdfD.format((location.getOutDate()!=null) ? location.getOutDate() : new Date()) +
				endLine;
	}
	
}
