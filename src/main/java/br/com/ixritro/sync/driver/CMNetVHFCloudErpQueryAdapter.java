/*
 * Assembles the cloud ERP query adapter: the general CSV base gets an invoice-item loader and a
 * location loader, each with its cloud converter.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.GeneralCsvErpQueryAdapter;

public class CMNetVHFCloudErpQueryAdapter extends GeneralCsvErpQueryAdapter {
  
  public CMNetVHFCloudErpQueryAdapter() {
    super(new CMNetVHFCloudHttpJsonInvoiceItemListLoader(new CMNetVHFCloudInvoiceItemConverter()), new CMNetVHFCloudHttpJsonLocationLoader(new CMNetVHFCloudLocationConverter()));
  }
  
}
