/*
 * Fetches one location by key through the generic HTTP JSON loader, after expanding the
 * configuration with SilbeckSBHotelConfigConverter. It reduces the service's wrapped response to a
 * single JSON object.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.HttpJsonLocationLoader;
import br.com.ixritro.sync.driver.general.LocationConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class SilbeckSBHotelHttpJsonLocationLoader extends HttpJsonLocationLoader {
    public SilbeckSBHotelHttpJsonLocationLoader(LocationConverter<Map> locationConverter) {
        super(locationConverter);
    }

    @Override
    public Location getLocation(Configuration config, Object key) {
        return super.getLocation(SilbeckSBHotelConfigConverter.convertConfig( config), key);
    }

    @Override
    protected String prepareJsonResponse( String response ) {
        JSONObject jsonObj = new JSONObject( response );

        // toMap converts nested JSON arrays into ArrayList instances, which is what the class
        // check below relies on.
        Map jsonData = jsonObj.toMap();
        String rootKey = "dados";
        // Only the first entry of the wrapped array is used
        if (jsonData.get(rootKey) != null && jsonData.get(rootKey).getClass() == ArrayList.class) {
            ArrayList<Map> itens = (ArrayList) jsonData.get(rootKey);

            // The loop stops after its first item, so {"dados":[{a},{b}]} becomes {a}. An empty
            // array, or a missing or non-array dados, keeps the original text.
            for (Iterator iterator = itens.iterator(); iterator.hasNext();) {
                Map item = (Map) iterator.next();

                jsonObj = new JSONObject(item);

                response = jsonObj.toString();
                break;
            }
        }

        return response;

    }
}
