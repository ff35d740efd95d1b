/*
 * Maps one JSON record, already parsed into a Map, onto an InvoiceItem by reading each field's
 * text and parsing numbers and dates from it.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class CMNetVHFCloudInvoiceItemConverter implements InvoiceItemConverter<Map> {
  
  private final SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
  private final SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm:ss");
  private final SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  @Override
  public InvoiceItem getInvoiceItem(Map source) {
    InvoiceItem invoiceItemTemp = new InvoiceItem();
    
    invoiceItemTemp.setAccountReference(source.get("IDCONTA").toString());
    invoiceItemTemp.setClient(source.get("DESIGNACAO").toString());
    try {
      // Joins the day of DATALANCAMENTO with the time of day of HORALANCAMENTO into one timestamp,
      // by formatting each half and parsing the joined text with sdfDT.
      invoiceItemTemp.setDate(sdfDT.parse(sdfD.format(CMNetVHFCloudConfiguration.cmStrDateToDate(source.get("DATALANCAMENTO").toString())) + " " + sdfT.format(CMNetVHFCloudConfiguration.cmStrDateToDate(source.get("HORALANCAMENTO").toString()))));
    } catch (ParseException ex) {
      // A parse failure is only logged, and the item is returned without a date.
      Logger.getLogger(CMNetVHFCloudErpQueryAdapter.class.getName()).log(Level.SEVERE, null, ex);
    }
    invoiceItemTemp.setDescription(source.get("DESCRICAOOK").toString());
    // A missing key makes toString throw NullPointerException; QUANTIDADE must be integer text.
    invoiceItemTemp.setQuantity(Integer.parseInt(source.get("QUANTIDADE").toString()));
    invoiceItemTemp.setTotalValue(Double.parseDouble(source.get("VALORTOTAL").toString()));
    invoiceItemTemp.setUnitValue(Double.parseDouble(source.get("VALORUNITARIO").toString()));
    
    return invoiceItemTemp;
  }
}
