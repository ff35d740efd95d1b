package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.driver.general.HttpJsonInvoiceItemListLoader;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <b>Desvio de GeneralCsvErpQueryAdapter para prover a compatibilidade com o
 * formato MAP usado pelo carregador HttpJsonInvoiceItemListLoader</b>
 *
 */
class AppHitsApiHttpJsonInvoiceItemListLoader extends HttpJsonInvoiceItemListLoader {
	public AppHitsApiHttpJsonInvoiceItemListLoader(InvoiceItemConverter<Map> invoiceItemConverter) {
		super(invoiceItemConverter);
	}

	/**
	 * Método sobrecarregado para converter a configuração e remover o ID da reserva da consulta
	 */
	@Override
	public List<InvoiceItem> getInvoiceItemList(Configuration config, String key) {
		// The greedy ".+-" keeps only the text after the last dash, so "123-456" becomes "456" and
		// "1-2-3" becomes "3".
		return super.getInvoiceItemList(AppHitsApiConfigConverter.convertConfig(config), key.replaceAll(".+-", ""));
	}

	/**
	 * Only the first entry of "Windows" is read. Its FolioId and Name are copied onto each item,
	 * because the converter reads them per item. A missing or empty "Windows" throws a
	 * JSONException.
	 */
	@Override
	protected String prepareJsonResponse(String response) {
		JSONObject jsonObj = new JSONObject(response);
		String folioId = jsonObj.get("FolioId").toString();
		String name = jsonObj.getJSONArray("Windows").getJSONObject(0).getString("Name");

		JSONArray items = jsonObj.getJSONArray("Windows").getJSONObject(0).getJSONArray("Items");
		for (int i = 0; i < items.length(); i++) {
			items.getJSONObject(i).put("FolioId", folioId);
			items.getJSONObject(i).put("Name", name);
		}

		// The loader then receives a bare array of items instead of the folio object.
		return items.toString();
	}
}
