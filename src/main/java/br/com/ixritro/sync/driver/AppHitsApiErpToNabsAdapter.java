/*
 * Feeds the occupancy-map sync with the paginated App Hits occupancy loader and the standard CSV
 * output preparer.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.ErpToNabsCsvOutputPreparator;
import br.com.ixritro.sync.driver.general.OccupancyMapErpToNabsAdapter;

public class AppHitsApiErpToNabsAdapter extends OccupancyMapErpToNabsAdapter {
	public AppHitsApiErpToNabsAdapter() {
		super(new AppHitsApiOccupancyMapLoader(), new ErpToNabsCsvOutputPreparator());
	}
}
