/*
 * Contract for ERP-side location sources. loadLocationsList gives the names used to filter and
 * cross-check locations. loadOccupancyMap gives each location's current state keyed by name.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;

import java.util.List;
import java.util.Map;

public interface OccupancyMapLoader {

    List<String> loadLocationsList(Configuration config) throws ErpToNabsException;

    Map<String, Location> loadOccupancyMap(Configuration config) throws ErpToNabsException;
}
