/*
 * Builds the HTTP/JSON configuration that the App Hits API loaders and adapters pass to their
 * generic superclasses. It copies the stored settings, adds token authentication, and builds one
 * header set as a JSON string. It then derives five endpoint URL and header property pairs from
 * the base endpoint.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.driver.general.HttpJsonConfiguration;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

class AppHitsApiConfigConverter {
	public static Configuration convertConfig(Configuration config) {
		Configuration configTemp = new HttpJsonConfiguration();
		// Read before anything else is copied, so a missing baseEndpoint fails here with a
		// NullPointerException rather than producing broken URLs.
		String baseEndpoint = config.getProperties().get("baseEndpoint").toString();

		// Copying first lets the two fixed puts below override any authType or apiSsoKey already
		// present in the stored settings.
		configTemp.getProperties().putAll(config.getProperties());
		configTemp.getProperties().put("authType", "token");
		configTemp.getProperties().put("apiSsoKey", "API_SSO_KEY_PLACEHOLDER");

		Map<String, String> properties = new TreeMap<>();
		properties.put("Content-Type", "application/json");
		properties.put("X-API-APPLICATION-CODE", "1");
		properties.put("X-API-LANGUAGE-CODE", "pt-br");
		properties.put("X-API-SSO-KEY", configTemp.getProperties().getProperty("apiSsoKey"));
		// Property code and tenant name come from the stored settings; for example,
		// apiPropertyCode "7" is sent as header X-API-PROPERTY-CODE: 7.
		properties.put("X-API-PROPERTY-CODE", configTemp.getProperties().getProperty("apiPropertyCode"));
		properties.put("X-API-TENANT-NAME", configTemp.getProperties().getProperty("apiTenantName"));
		// One JSON string of headers is shared by every endpoint below.
		JSONObject propertiesJson = new JSONObject(properties);

		configTemp.getProperties().put("urlLocationsList", baseEndpoint + "/Datashare/v1/Rooms");
		configTemp.getProperties().put("propertiesLocationsList", propertiesJson.toString());

		configTemp.getProperties().put("urlOccupancyMap", baseEndpoint + "/Datashare/v1/RoomingList");
		configTemp.getProperties().put("propertiesOccupancyMap", propertiesJson.toString());

		// The folio and reservation URLs carry a [KEY] token for the per-query identifier, and
		// void items are requested on folios.
		configTemp.getProperties().put("urlInvoiceItemList", baseEndpoint + "/Datashare/v1/Folios/[KEY]?showVoidedItems=true");
		configTemp.getProperties().put("propertiesInvoiceItemList", propertiesJson.toString());

		configTemp.getProperties().put("urlReservationInfo", baseEndpoint + "/Datashare/v1/Reservations/[KEY]");
		configTemp.getProperties().put("propertiesReservationInfo", propertiesJson.toString());

		configTemp.getProperties().put("urlSendAccessCharge", baseEndpoint + "/Datashare/v1/IntegrationPartnerFolios/IntegrationPartnerFolio");
		configTemp.getProperties().put("propertiesSendAccessCharge", propertiesJson.toString());

		return configTemp;
	}
}
