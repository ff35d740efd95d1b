/*
 * Answers ERP queries for this API by wiring an invoice-item loader and a reservation-based
 * location loader into the generic CSV query adapter.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpQueryException;
import br.com.ixritro.sync.driver.general.GeneralCsvErpQueryAdapter;

public class AppHitsApiErpQueryAdapter extends GeneralCsvErpQueryAdapter {
	public AppHitsApiErpQueryAdapter() {
		super(
				new AppHitsApiHttpJsonInvoiceItemListLoader(new AppHitsApiInvoiceItemConverter()),
				new AppHitsApiHttpJsonLocationLoader(new AppHitsApiLocationFromReservationConverter())
		);
	}

	/**
	 * A combined key such as "12-34" becomes "12", because the regex drops everything from the
	 * first hyphen.
	 */
	@Override
	public String getCsvReservationInfo(String key) throws ErpQueryException {
		// Mantém o ID da reserva e elimina o ID do recibo
		return super.getCsvReservationInfo(key.replaceAll("-.*", ""));
	}
}
