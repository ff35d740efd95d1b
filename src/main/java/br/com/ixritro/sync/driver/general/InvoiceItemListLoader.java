/*
 * Contract for fetching the InvoiceItems of one reservation, using settings from the
 * Configuration.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.InvoiceItem;

import java.util.List;

public interface InvoiceItemListLoader {
    List<InvoiceItem> getInvoiceItemList(Configuration config, String reservation);
}
