/*
 * Turns one folio item map, already tagged with FolioId and Name by the invoice loader, into an
 * InvoiceItem. It parses the operation date, quantity and amounts, accepting commas as decimal
 * separators.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class AppHitsApiInvoiceItemConverter implements InvoiceItemConverter<Map> {
	/**
	 * Minute precision, so the API's "T" separator is replaced by a space before parsing.
	 */
	private final SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public InvoiceItem getInvoiceItem(Map source) {
		InvoiceItem invoiceItemTemp = new InvoiceItem();
		invoiceItemTemp.setAccountReference(source.get("FolioId").toString());
		invoiceItemTemp.setClient(source.get("Name").toString());
		try {
			// On a parse failure the error is logged and the item keeps no date, but conversion
			// continues.
			invoiceItemTemp.setDate(sdfDT.parse(source.get("DateOp").toString().replaceAll("T", " ")));
		} catch (ParseException ex) {
			Logger.getLogger(AppHitsApiErpQueryAdapter.class.getName()).log(Level.SEVERE, null, ex);
		}
		invoiceItemTemp.setDescription(source.get("ItemName").toString());
		invoiceItemTemp.setQuantity(Double.parseDouble(source.get("Qty").toString()));
		// The comma is swapped for a dot so that "12,50" parses as 12.5.
		invoiceItemTemp.setTotalValue(Double.parseDouble(source.get("Amount").toString().replace(',', '.')));

		// A taxa do item é rateada pela quantidade e somada ao valor unitário
		double unitValue = (Double.parseDouble(source.get("Unit").toString().replace(',', '.')) + (Double.parseDouble(source.get("Tax").toString().replace(',', '.')) / invoiceItemTemp.getQuantity()));
		// Example: Unit "10,00", Tax "3,00" and Qty 2 give 10 + 3/2 = 11.5 per unit.
		invoiceItemTemp.setUnitValue(unitValue);

		return invoiceItemTemp;
	}
}
