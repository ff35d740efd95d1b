/*
 * Fetches a key's invoice items from an HTTP endpoint that returns a JSON array, and converts each
 * element map into an InvoiceItem with the injected converter. Request headers come from an
 * optional JSON object in propertiesInvoiceItemList, plus a Basic Authorization header when
 * configured. The key replaces the [KEY] placeholder in urlInvoiceItemList. Subclasses can
 * override prepareJsonResponse to reshape the body before parsing.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.util.URLReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpJsonInvoiceItemListLoader implements InvoiceItemListLoader
{
	private final InvoiceItemConverter<Map> invoiceItemConverter;

	public HttpJsonInvoiceItemListLoader(InvoiceItemConverter<Map> invoiceItemConverter)
	{
		this.invoiceItemConverter = invoiceItemConverter;
	}

	@Override
	public List<InvoiceItem> getInvoiceItemList(Configuration config, String key)
	{
		List<InvoiceItem> invoiceItemList = new ArrayList();
		try
		{
			Map<String, String> properties = new TreeMap<String, String>();

			if (config.getProperties().getProperty("propertiesInvoiceItemList") != null)
			{
				JSONObject propertiesJson = new JSONObject(config.getProperties().getProperty("propertiesInvoiceItemList"));
				Map<String, Object> propertiesJsonMap = propertiesJson.toMap();

				for (String key2 : propertiesJsonMap.keySet())
				{
					// Header values are stringified, so a JSON number 5 becomes the header value
					// 5.
					properties.put(key2, propertiesJsonMap.get(key2).toString());
				}
			}

			if ("basic".equals(config.getProperties().getProperty("authType"))
				&& config.getProperties().getProperty("authUser") != null
				&& config.getProperties().getProperty("authPassword") != null)
			{
				String auth = config.getProperties().getProperty("authUser") + ":" + config.getProperties().getProperty("authPassword");
				// Encodes user:password in Base64 using the platform default charset, so user a
				// and password b give Basic YTpi. Because it is put after the configured headers,
				// it replaces any Authorization entry given there.
				properties.put("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes()));
			}

			String resp = URLReader.getURLContent(config.getProperties().getProperty("urlInvoiceItemList").replaceAll("\\[KEY]", key), properties, config.getProperties().getProperty("encoding"));
			resp = prepareJsonResponse(resp);

			JSONArray jsonArray = new JSONArray(resp);

			ArrayList<Map> itens = (ArrayList) jsonArray.toList();
			for (Map item: itens)
			{
				invoiceItemList.add(invoiceItemConverter.getInvoiceItem(item));
			}
		}
		catch (IOException ex)
		{
			Logger.getLogger(HttpJsonInvoiceItemListLoader.class.getName()).log(Level.SEVERE, null, ex);
		}

		return invoiceItemList;
	}

	/**
	 * Hook for subclasses to adjust the body before parsing; here it returns it unchanged.
	 */
	protected String prepareJsonResponse(String response)
	{
		return response;
	}

}
