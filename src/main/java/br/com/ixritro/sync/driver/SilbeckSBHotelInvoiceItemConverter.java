/*
 * Maps one JSON invoice line, given as a Map, to an InvoiceItem. Text fields are copied, the
 * timestamp is parsed with a yyyy-MM-dd HH:mm pattern, and amounts are parsed after decimal commas
 * become points.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.driver.general.InvoiceItemConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class SilbeckSBHotelInvoiceItemConverter implements InvoiceItemConverter<Map> {

    private final SimpleDateFormat sdfDT = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );

    @Override
    public InvoiceItem getInvoiceItem(Map source) {
        InvoiceItem invoiceItemTemp = new InvoiceItem();

        invoiceItemTemp.setAccountReference( source.get( "conta" ).toString() );
        invoiceItemTemp.setClient( source.get( "nome_ocupante" ).toString() );
        try {
            // On a parse failure the error is logged and the date is left unset. A missing
            // data_hora key instead throws NullPointerException from toString.
            invoiceItemTemp.setDate( sdfDT.parse( source.get( "data_hora" ).toString() ) );
        } catch (ParseException ex) {
            Logger.getLogger(SilbeckSBHotelErpQueryAdapter.class.getName()).log(Level.SEVERE, null, ex);
        }
        invoiceItemTemp.setDescription( source.get( "descricao" ).toString() );
        // Quantity must be an integer string; a value such as '2.0' throws NumberFormatException.
        invoiceItemTemp.setQuantity( Integer.parseInt( source.get( "quantidade" ).toString() ) );
        // A comma decimal is normalised, e.g. '12,50' becomes 12.5. A value with both a point and
        // a comma, such as '1.234,50', still fails to parse.
        invoiceItemTemp.setTotalValue( Double.parseDouble( source.get( "valor_total" ).toString().replace( ',', '.' ) ) );
        invoiceItemTemp.setUnitValue( Double.parseDouble( source.get( "valor_unitario" ).toString().replace( ',', '.' ) ) );

        return invoiceItemTemp;
    }
}
