/*
 * Contract for turning one source record of type T into an InvoiceItem.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.data.InvoiceItem;

public interface InvoiceItemConverter<T> {
    InvoiceItem getInvoiceItem(T data);
}
