/*
 * Puts each access charge into the urlSendAccessCharge URL in place of [DATA] and sends an empty
 * body.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.driver.general.HttpNabsToErpAdapter;

import java.util.regex.Matcher;

public class CMNetVHFCloudNabsToErpAdapter extends HttpNabsToErpAdapter {
  
  @Override
  protected String prepareUrl(String data) throws NabsToErpException {
    data = data.replaceAll(" ", "%20");
    // quoteReplacement keeps any '$' or backslash in the data literal; data "A B" becomes
    // ...BILHETE=A%20B$ID=HOTEL.
    return config.getProperties().getProperty("urlSendAccessCharge").replaceAll("\\[DATA]", Matcher.quoteReplacement(data));
  }
  
  // The data travels in the URL, so the request body stays empty.
  @Override
  protected String prepareData(String data) throws NabsToErpException {
    return "";
  }
}
