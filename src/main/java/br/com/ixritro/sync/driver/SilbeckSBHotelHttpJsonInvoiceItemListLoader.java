/*
 * Fetches invoice items by reservation key through the generic HTTP JSON loader. It first expands
 * the configuration with SilbeckSBHotelConfigConverter, then strips the response envelope before
 * the items are parsed.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.driver.general.HttpJsonInvoiceItemListLoader;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SilbeckSBHotelHttpJsonInvoiceItemListLoader extends HttpJsonInvoiceItemListLoader {
    public SilbeckSBHotelHttpJsonInvoiceItemListLoader(InvoiceItemConverter<Map> invoiceItemConverter) {
        super(invoiceItemConverter);
    }

    @Override
    public List<InvoiceItem> getInvoiceItemList(Configuration config, String key) {
        // The expanded configuration supplies urlInvoiceItemList and the credentials on top of the
        // caller's own keys.
        return super.getInvoiceItemList(SilbeckSBHotelConfigConverter.convertConfig(config), key);
    }

    @Override
    protected String prepareJsonResponse(String response) {
        JSONObject jsonObj = new JSONObject(response);

        // Unwrap the item array from the response envelope
        String rootKey = "dados";
        // org.json's get throws JSONException when the dados key is missing. If dados is present
        // but not an array, the whole response is passed on unchanged.
        if (jsonObj.get(rootKey) != null && jsonObj.get(rootKey).getClass() == JSONArray.class) {
            response = jsonObj.getJSONArray(rootKey).toString();
        }

        return response;
    }
}
