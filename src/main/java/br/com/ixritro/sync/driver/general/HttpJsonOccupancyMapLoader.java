/*
 * Fetches location data over HTTP as JSON and turns it into either a sorted list of location names
 * or a map from name to Location, with an injected LocationConverter reading each JSON object.
 * Both public methods build headers the same way. Extra headers come from the JSON in the
 * "propertiesLocationsList" property, plus a Basic Authorization header when configured. Each
 * method then calls URLReader, passes the body through prepareJsonResponse, and takes the item
 * array either from the top level or from under a configured root key.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.util.URLReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonOccupancyMapLoader implements OccupancyMapLoader {

    /**
     * Turns one decoded JSON object (the Map produced by org.json's toMap) into a Location; this
     * loader never reads item fields itself.
     */
    private final LocationConverter<Map> converter;

    public HttpJsonOccupancyMapLoader(LocationConverter<Map> converter) {
        this.converter = converter;
    }

    @Override
    public List<String> loadLocationsList(Configuration config) throws ErpToNabsException {
        // A TreeSet drops duplicate names and sorts them, so items named "102", "101", "102" yield
        // ["101", "102"].
        Set locationsList = new TreeSet<>();

        try {

            Map<String, String> properties = new TreeMap<>();
            // The property must hold a JSON object; each value is stored through toString, so a
            // number 5 becomes the header value "5".
            if (config.getProperties().getProperty("propertiesLocationsList") != null) {
                JSONObject propertiesJson = new JSONObject(config.getProperties().getProperty("propertiesLocationsList"));
                Map<String, Object> propertiesJsonMap = propertiesJson.toMap();
                for (String key : propertiesJsonMap.keySet()) {
                    properties.put(key, propertiesJsonMap.get(key).toString());
                }
            }
            // The Basic header is put after the configured headers, so it replaces any
            // "Authorization" entry from the JSON property; user and password are joined with ":"
            // and encoded from getBytes() in the platform default charset.
            if ("basic".equals(config.getProperties().getProperty("authType"))
                    && config.getProperties().getProperty("authUser") != null
                    && config.getProperties().getProperty("authPassword") != null) {
                String auth = config.getProperties().getProperty("authUser") + ":" + config.getProperties().getProperty("authPassword");
                properties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
            }
            String resp = URLReader.getURLContent(config.getProperties().getProperty("urlLocationsList"), properties,
                    config.getProperties().getProperty("encoding"));
            // Subclasses can override this hook to reshape the raw body before it is parsed.
            resp = prepareJsonResponse(resp);
            String rootKey = config.getProperties().getProperty("rootKeyLocationsList");
            ArrayList<Map> itens = null;
            // A missing or empty root key means the body itself must be a JSON array; otherwise it
            // must be a JSON object holding the array under that key.
            if ((rootKey == null) || (rootKey.equals(""))) {
                JSONArray jsonArray = new JSONArray(resp);
                itens = (ArrayList) jsonArray.toList();
            } else {
                JSONObject jsonObj = new JSONObject(resp);
                Map jsonData = jsonObj.toMap();
                // If the key is absent or its value is not exactly an ArrayList, itens stays null
                // and the method returns an empty list rather than failing.
                if ((jsonData.get(rootKey) != null)
                        && (jsonData.get(rootKey).getClass() == ArrayList.class)) {
                    itens = (ArrayList) jsonData.get(rootKey);
                }
            }
            if (itens != null) {
                String locationName;
                for (Map item : itens) {
                    // Items whose converted Location has a null name are skipped.
                    locationName = converter.getLocation(item).getName();
                    if (locationName != null) {
                        locationsList.add(locationName);
                    }
                }
            }
        } catch (MalformedURLException ex) {
            // Only I/O failures are wrapped; a body that org.json cannot parse raises its
            // unchecked JSONException, which passes through unwrapped.
            throw new ErpToNabsException(ex);
        } catch (IOException ex) {
            throw new ErpToNabsException(ex);
        }
        // The result is a new list copied from the sorted set.
        return new ArrayList(locationsList);
    }

    @Override
    public Map<String, Location> loadOccupancyMap(Configuration config) throws ErpToNabsException {
        // The TreeMap is keyed by location name, so callers iterate locations in name order.
        Map<String, Location> occupancyMap = new TreeMap<>();
        try {
            Map<String, String> properties = new TreeMap<>();
            // Headers are read from the same "propertiesLocationsList" property that
            // loadLocationsList uses; only the URL and root key come from the OccupancyMap
            // properties.
            if (config.getProperties().getProperty("propertiesLocationsList") != null) {
                JSONObject propertiesJson = new JSONObject(config.getProperties().getProperty("propertiesLocationsList"));
                Map<String, Object> propertiesJsonMap = propertiesJson.toMap();
                for (String key : propertiesJsonMap.keySet()) {
                    properties.put(key, propertiesJsonMap.get(key).toString());
                }
            }
            if ("basic".equals(config.getProperties().getProperty("authType"))
                    && config.getProperties().getProperty("authUser") != null
                    && config.getProperties().getProperty("authPassword") != null) {
                String auth = config.getProperties().getProperty("authUser") + ":" + config.getProperties().getProperty("authPassword");
                properties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
            }
            String resp = URLReader.getURLContent(config.getProperties().getProperty("urlOccupancyMap"), properties,
                    config.getProperties().getProperty("encoding"));
            resp = prepareJsonResponse(resp);
            String rootKey = config.getProperties().getProperty("rootKeyOccupancyMap");
            ArrayList<Map> itens = null;
            // The same root-key rules apply as in loadLocationsList; a missing key or non-array
            // value yields an empty map.
            if ((rootKey == null) || (rootKey.equals(""))) {
                JSONArray jsonArray = new JSONArray(resp);
                itens = (ArrayList) jsonArray.toList();
            } else {
                JSONObject jsonObj = new JSONObject(resp);
                Map jsonData = jsonObj.toMap();
                if ((jsonData.get(rootKey) != null)
                        && (jsonData.get(rootKey).getClass() == ArrayList.class)) {
                    itens = (ArrayList) jsonData.get(rootKey);
                }
            }

            if (itens != null) {
                Location locationNew;
                Location locationCurrent;
                for (Map item : itens) {
                    locationNew = converter.getLocation(item);
                    // Items with no Location, or with a null or empty name, are dropped.
                    if ((locationNew != null) && (locationNew.getName() != null) && (locationNew.getName().length() != 0)) {
                        // Several items with the same name merge into the latest one. Occupant
                        // counts add up, and the earlier occupant name is passed to
                        // appendOccupantName. For example, two "101" items with 2 and 1 occupants
                        // give one Location with 3. All other fields come from the latest item.
                        locationCurrent = occupancyMap.get(locationNew.getName());
                        if (locationCurrent != null) {
                            locationNew.setOccupants(locationNew.getOccupants() + locationCurrent.getOccupants());
                            locationNew.appendOccupantName(locationCurrent.getOccupantName());
                        }
                        occupancyMap.put(locationNew.getName(), locationNew);
                    }
                }
            }
            return occupancyMap;
        } catch (MalformedURLException ex) {
            throw new ErpToNabsException(ex);
        } catch (IOException ex) {
            throw new ErpToNabsException(ex);
        }
    }

    /**
     * Extension hook; by default the response is returned unchanged.
     */
    protected String prepareJsonResponse(String response) {
        return response;
    }

}
