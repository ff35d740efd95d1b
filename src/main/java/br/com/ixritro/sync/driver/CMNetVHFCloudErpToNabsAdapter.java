/*
 * Wires the occupancy-map base adapter with a cloud occupancy-map loader, using the cloud location
 * converter, and the CSV output preparator.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.ErpToNabsCsvOutputPreparator;
import br.com.ixritro.sync.driver.general.OccupancyMapErpToNabsAdapter;

public class CMNetVHFCloudErpToNabsAdapter extends OccupancyMapErpToNabsAdapter {
  
  public CMNetVHFCloudErpToNabsAdapter() {
    super(new CMNetVHFCloudHttpJsonOccupancyMapLoader(new CMNetVHFCloudLocationConverter()), new ErpToNabsCsvOutputPreparator());
  }
  
}
