/*
 * Builds the CSV query adapter from the HTTP JSON invoice-item loader and location loader, each
 * given the matching converter.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.GeneralCsvErpQueryAdapter;

public class SilbeckSBHotelErpQueryAdapter extends GeneralCsvErpQueryAdapter {

    public SilbeckSBHotelErpQueryAdapter() {
        super(new SilbeckSBHotelHttpJsonInvoiceItemListLoader(new SilbeckSBHotelInvoiceItemConverter()),
                new SilbeckSBHotelHttpJsonLocationLoader( new SilbeckSBHotelLocationConverter() ) );
    }

}
