/*
 * Sends one data string to the ERP as an HTTP POST and reports the outcome. initNabsToErp must run
 * first because processNabsToErp reads the Configuration it stores. Headers are built from the
 * JSON in "propertiesSendAccessCharge", plus a Basic Authorization header when authType is "basic"
 * and both credentials are set. Subclasses override prepareUrl, prepareData and processResponse to
 * shape the request and read the reply. By default the data goes unchanged to
 * "urlSendAccessCharge", and the result is true after the response is printed.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.util.URLReader;

import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpNabsToErpAdapter implements NabsToErpAdapter {

    /**
     * Set by initNabsToErp; processNabsToErp and the default prepareUrl read it.
     */
    protected Configuration config;

    @Override
    public boolean initNabsToErp(Configuration config) throws NabsToErpException {
        this.config = config;
        return true;
    }

    @Override
    public boolean processNabsToErp(String data) throws NabsToErpException {
        try {
            Map<String, String> properties = new TreeMap<>();
            if (config.getProperties().getProperty("propertiesSendAccessCharge") != null) {
                JSONObject propertiesJson = new JSONObject(config.getProperties().getProperty("propertiesSendAccessCharge"));
                Map<String, Object> propertiesJsonMap = propertiesJson.toMap();
                for (String key : propertiesJsonMap.keySet()) {
                    properties.put(key, propertiesJsonMap.get(key).toString());
                }
            }
            if ("basic".equals(config.getProperties().getProperty("authType"))
                    && config.getProperties().getProperty("authUser") != null
                    && config.getProperties().getProperty("authPassword") != null) {
                String auth = config.getProperties().getProperty("authUser") + ":" + config.getProperties().getProperty("authPassword");
                // Put after the configured headers, so it replaces any "Authorization" entry from
                // the JSON property.
                properties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
            }
            String url = prepareUrl(data);
            String postData = prepareData(data);

            // Any exception here, including ones from the overridable hooks, is wrapped in
            // NabsToErpException.
            return processResponse(URLReader.getURLContentPost(url, postData, properties, config.getProperties().getProperty("encoding")));

        } catch (Exception ex) {
            throw new NabsToErpException(ex);
        }
    }
    
    protected String prepareUrl(String data) throws NabsToErpException {
        return config.getProperties().getProperty("urlSendAccessCharge");
    }

    protected String prepareData(String data) throws NabsToErpException {
        return data;
    }

    /**
     * The default returns true whatever the response holds, so failures show only through
     * exceptions.
     */
    protected boolean processResponse(String response) throws NabsToErpException {
        System.out.println("[NabsToErp] [DEBUG] [processResponse] [" + response + "]");
        return true;
    }

}
