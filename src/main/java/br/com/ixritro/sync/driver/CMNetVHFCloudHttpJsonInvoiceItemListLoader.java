package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.HttpJsonInvoiceItemListLoader;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.util.Map;

class CMNetVHFCloudHttpJsonInvoiceItemListLoader extends HttpJsonInvoiceItemListLoader {
  
  public CMNetVHFCloudHttpJsonInvoiceItemListLoader(InvoiceItemConverter<Map> invoiceItemConverter) {
    super(invoiceItemConverter);
  }
  
  // The response is JSON wrapped in a string: drop the backslashes and the surrounding quotes.
  @Override
  protected String prepareJsonResponse(String response) {
    // Every backslash is removed, even inside values. Then the first and last characters go, so
    // "{\"a\":1}" becomes {"a":1}.
    response = response.replaceAll("\\\\", "");
    return response.substring(1, response.length() - 1);
  }
  
}
