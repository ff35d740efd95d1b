/*
 * Plugs this package's location converter into the generic HTTP JSON loader. Each load converts
 * the configuration with the same config converter first, so both calls see the translated
 * settings.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.HttpJsonOccupancyMapLoader;

import java.util.List;
import java.util.Map;

class SilbeckSBHotelOccupancyMapLoader extends HttpJsonOccupancyMapLoader {
    public SilbeckSBHotelOccupancyMapLoader() {
        super(new SilbeckSBHotelLocationConverter());
    }
    
    @Override public List<String> loadLocationsList(Configuration config) throws ErpToNabsException
    {
        return super.loadLocationsList(SilbeckSBHotelConfigConverter.convertConfig(config));
    }
    
    @Override public Map<String, Location> loadOccupancyMap(Configuration config) throws ErpToNabsException
    {
        return super.loadOccupancyMap(SilbeckSBHotelConfigConverter.convertConfig(config));
    }
}
