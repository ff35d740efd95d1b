/*
 * Defines four formatters, each turning one or two Location objects into an output record for a
 * CKI, CKO, MUD or ANP change.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.data.Location;

public interface ErpToNabsOutputPreparator
{
	public String prepareCKI(Location locationActual, Location locationNew);
	
	public String prepareCKO(Location locationActual, Location locationNew);
	
	public String prepareMUD(Location locationSource, Location locationDestination);

	public String prepareANP(Location location);
}
