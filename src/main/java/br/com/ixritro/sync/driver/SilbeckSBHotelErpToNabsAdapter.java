/*
 * Connects SilbeckSBHotelOccupancyMapLoader to the occupancy-map adapter, with CSV output for
 * NABS.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.ErpToNabsCsvOutputPreparator;
import br.com.ixritro.sync.driver.general.OccupancyMapErpToNabsAdapter;

public class SilbeckSBHotelErpToNabsAdapter extends OccupancyMapErpToNabsAdapter {

    public SilbeckSBHotelErpToNabsAdapter() {
        super( new SilbeckSBHotelOccupancyMapLoader(), new ErpToNabsCsvOutputPreparator() );
    }

}
