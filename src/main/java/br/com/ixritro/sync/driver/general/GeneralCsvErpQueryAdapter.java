/*
 * Answers per-key queries with semicolon-separated CSV text built from the injected loaders: an
 * invoice item extract from the InvoiceItemListLoader and a single reservation row from the
 * LocationLoader. initErpQuery must run first, because it stores the Configuration that both
 * queries pass to their loaders. Semicolons inside text fields become pipes, and amounts use dot
 * grouping with comma decimals. A null or empty key yields an empty string with no header, and any
 * loader or formatting failure is logged and rethrown as ErpQueryException.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.ErpQueryAdapter;
import br.com.ixritro.sync.ErpQueryException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.InvoiceItem;
import br.com.ixritro.sync.data.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class GeneralCsvErpQueryAdapter implements ErpQueryAdapter
{
	private final InvoiceItemListLoader invoiceLoader;
	private final LocationLoader locationLoader;

	/**
	 * With pattern #,###,##0.00 and these symbols, 1234.5 prints as 1.234,50 and 0 prints as 0,00.
	 */
	private final NumberFormat nf;
        
	/**
	 * The separator also serves as the replaceAll regular expression; a semicolon has no special
	 * meaning there, so it matches literally.
	 */
	private final String CSVSEP = ";";
	private final String CSVSEP_REPLACE = "|";
	private final String CSVEND = "\n";

	protected Configuration config;

	protected final SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
	protected final SimpleDateFormat sdfDT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

	public GeneralCsvErpQueryAdapter(InvoiceItemListLoader invoiceLoader, LocationLoader locationLoader)
	{
		this.invoiceLoader = invoiceLoader;
		this.locationLoader = locationLoader;

		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setGroupingSeparator('.');
		decimalFormatSymbols.setDecimalSeparator(',');
		nf = new DecimalFormat("#,###,##0.00", decimalFormatSymbols);
	}

	@Override
	public boolean initErpQuery(Configuration config) throws ErpQueryException
	{
		this.config = config;
		return true;
	}

	@Override
	public String getCsvExtract(String key) throws ErpQueryException
	{
		String resp = "";

		if (key != null && !key.equals(""))
		{
			try
			{
				// The header is written before loading, so a key with no items returns just this
				// line.
				resp = resp + "ItemDate" + CSVSEP +
						"ItemAccount" + CSVSEP +
						"ItemClient" + CSVSEP +
						"ItemQuantity" + CSVSEP +
						"ItemDescription" + CSVSEP +
						"ItemUnitValue" + CSVSEP +
						"ItemTotalValue" + CSVEND;

				List<InvoiceItem> listInvoiceItems = invoiceLoader.getInvoiceItemList(config, key);
				for (InvoiceItem invoiceItem: listInvoiceItems)
				{
					// Item timestamps use day/month/year with time.
					resp = resp + sdfDT.format(invoiceItem.getDate());
					resp = resp + CSVSEP;
					// A null account, client or description makes replaceAll throw, and the catch
					// turns that into ErpQueryException.
					resp = resp + invoiceItem.getAccountReference().replaceAll(CSVSEP, CSVSEP_REPLACE);
					resp = resp + CSVSEP;
					resp = resp + invoiceItem.getClient().replaceAll(CSVSEP, CSVSEP_REPLACE);
					resp = resp + CSVSEP;
					resp = resp + invoiceItem.getQuantity();
					resp = resp + CSVSEP;
					resp = resp + invoiceItem.getDescription().replaceAll(CSVSEP, CSVSEP_REPLACE);
					resp = resp + CSVSEP;
					resp = resp + nf.format(invoiceItem.getUnitValue());
					resp = resp + CSVSEP;
					resp = resp + nf.format(invoiceItem.getTotalValue());
					resp = resp + CSVEND;
				}
			}
			catch (Exception e)
			{
				System.out.println("[ErpQuery] [ERROR] [getCsvExtract] (" + e.getMessage() + ")");
                                throw new ErpQueryException(e);
			}
		}

		return resp;
	}

	@Override
	public String getCsvReservationInfo(String key) throws ErpQueryException
	{
		String resp = "";

		if (key != null && !key.equals(""))
		{
			try
			{
				resp = resp + "LocationName" + CSVSEP +
						"LocationReservation" + CSVSEP +
						"LocationOccupantName" + CSVSEP +
						"LocationInDate" + CSVSEP +
						"LocationOutDate" + CSVSEP +
						"LocationOccupants" + CSVSEP +
						"LocationPrice" + CSVSEP +
						"LocationReserverName" + CSVSEP +
						"LocationReserverDocument" + CSVEND;

				// Builds exactly one data row from the Location the loader returns. Null text
				// fields and dates become empty columns, the in-date keeps its time, and the
				// out-date is date only.
				Location location = locationLoader.getLocation(config, key);

				resp = resp + (location.getName()!=null ? location.getName().replaceAll(CSVSEP, CSVSEP_REPLACE) : "");
				resp = resp + CSVSEP;
				resp = resp + location.getReservation();
				resp = resp + CSVSEP;
				resp = resp + (location.getOccupantName()!=null ? location.getOccupantName().replaceAll(CSVSEP, CSVSEP_REPLACE) : "");
				resp = resp + CSVSEP;
				resp = resp + (location.getInDate()!=null ? sdfDT.format(location.getInDate()) : "");
				resp = resp + CSVSEP;
				resp = resp + (location.getOutDate()!=null ? sdfD.format(location.getOutDate()): "");
				resp = resp + CSVSEP;
				resp = resp + location.getOccupants();
				resp = resp + CSVSEP;
				resp = resp + nf.format(location.getPrice());
				resp = resp + CSVSEP;
				resp = resp + (location.getReserverName()!=null ? location.getReserverName().replaceAll(CSVSEP, CSVSEP_REPLACE) : "");
				resp = resp + CSVSEP;
				resp = resp + (location.getReserverDocument()!=null ? location.getReserverDocument().replaceAll(CSVSEP, CSVSEP_REPLACE) : "");
				resp = resp + CSVEND;
			}
			catch (Exception e)
			{
				System.out.println("[ErpQuery] [ERROR] [getCsvReservationInfo] (" + e.getMessage() + ")");
                                throw new ErpQueryException(e);
			}
		}

		return resp;
	}
}
