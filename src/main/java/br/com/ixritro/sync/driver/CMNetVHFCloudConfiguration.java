/*
 * Holds the default settings for the cloud driver: a URL template and JSON root key for each HTTP
 * query, the response encoding, and a helper that turns the service's parenthesised millisecond
 * dates into Date values.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.driver.general.HttpJsonConfiguration;

import java.util.Date;

public class CMNetVHFCloudConfiguration extends HttpJsonConfiguration {
  
  public CMNetVHFCloudConfiguration() {
    super();
    super.getProperties().put("urlOccupancyMap", "http://interfaces.cmnet.com.br/api/bematech/DB/USER/QUERY/ID=HOTEL");
    super.getProperties().put("rootKeyOccupancyMap", "root");
    super.getProperties().put("urlLocationsList", "http://interfaces.cmnet.com.br/api/bematech/DB/USER/QUERY/ID=HOTEL");
    super.getProperties().put("rootKeyLocationsList", "root");
    // [KEY] and [DATA] are markers inside the URL templates; [DATA] is filled in by
    // CMNetVHFCloudNabsToErpAdapter.prepareUrl.
    super.getProperties().put("urlInvoiceItemList", "http://interfaces.cmnet.com.br/api/bematech/DB/USER/QUERY/GrupoFixo=DI$ID=HOTEL$RES=[KEY]");
    super.getProperties().put("rootKeyInvoiceItemList", "root");
    super.getProperties().put("urlReservationInfo", "http://interfaces.cmnet.com.br/api/bematech/DB/USER/QUERY/RES=[KEY]$ID=HOTEL");
    super.getProperties().put("rootKeyReservationInfo", "root");
    super.getProperties().put("urlSendAccessCharge", "http://interfaces.cmnet.com.br/api/bematech/DB/USER/QUERY/BILHETE=[DATA]$ID=HOTEL");
    super.getProperties().put("encoding", "UTF-8");
  }
  
  // Converts a date of the form "...(millis)..." into a Date; the text "null" yields null.
  public static Date cmStrDateToDate(String cmStrDate) {
    Date date = null;
    if (!"null".equals(cmStrDate)) {
      // Takes the digits between the first '(' and the first ')', so "x(1000)y" becomes 1000 ms
      // after the epoch; a missing ')' makes substring throw StringIndexOutOfBoundsException, and
      // non-digit content fails in Long.parseLong.
      cmStrDate = cmStrDate.substring(cmStrDate.indexOf("(") + 1, cmStrDate.indexOf(")"));
      date = new Date(Long.parseLong(cmStrDate));
    }
    return date;
  }
  
}
