/*
 * Fetches one reservation's details from urlReservationInfo, with [KEY] replaced by the key's
 * toString. It parses the body as a JSON object and converts the resulting map into a Location
 * through the injected converter. Headers are built the same way as in the invoice loader: entries
 * from the optional propertiesReservationInfo JSON, plus Basic auth when configured.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.util.URLReader;

import java.io.IOException;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class HttpJsonLocationLoader implements LocationLoader
{
	private final LocationConverter<Map> locationConverter;

	public HttpJsonLocationLoader(LocationConverter<Map> locationConverter)
	{
		this.locationConverter = locationConverter;
	}

	@Override
	public Location getLocation(Configuration config, Object key)
	{
		// Starts as an empty Location, so an IOException returns that blank object instead of
		// null.
		Location locationTemp = new Location();
		try
		{
			Map<String, String> properties = new TreeMap<String, String>();

			if (config.getProperties().getProperty("propertiesReservationInfo") != null)
			{
				JSONObject propertiesJson = new JSONObject(config.getProperties().getProperty("propertiesReservationInfo"));
				Map<String, Object> propertiesJsonMap = propertiesJson.toMap();

				for (String key2 : propertiesJsonMap.keySet())
				{
					properties.put(key2, propertiesJsonMap.get(key2).toString());
				}
			}

			if ("basic".equals(config.getProperties().getProperty("authType"))
				&& config.getProperties().getProperty("authUser") != null
				&& config.getProperties().getProperty("authPassword") != null)
			{
				String auth = config.getProperties().getProperty("authUser") + ":" + config.getProperties().getProperty("authPassword");
				// Added after the configured headers, so it replaces any Authorization entry given
				// there.
				properties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
			}

			String resp = URLReader.getURLContent(config.getProperties().getProperty("urlReservationInfo").replaceAll("\\[KEY]", key.toString()), properties, config.getProperties().getProperty("encoding"));
			resp = prepareJsonResponse(resp);

			JSONObject jsonObj = new JSONObject(resp);
			locationTemp = locationConverter.getLocation(jsonObj.toMap());
		}
		catch (IOException ex)
		{
			Logger.getLogger(HttpJsonLocationLoader.class.getName()).log(Level.SEVERE, null, ex);
		}

		return locationTemp;
	}

	/**
	 * Overridable hook to adjust the response before JSON parsing; here it returns it unchanged.
	 */
	protected String prepareJsonResponse(String response)
	{
		return response;
	}

}
