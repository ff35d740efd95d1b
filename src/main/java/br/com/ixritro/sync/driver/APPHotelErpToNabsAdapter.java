/*
 * Reuses the file-based ERP to NABS adapter, switching it to read the input file line by line.
 */
package br.com.ixritro.sync.driver;

public class APPHotelErpToNabsAdapter extends FileErpToNabsAdapter {
	public APPHotelErpToNabsAdapter() {
		super.readLineByLine = true;
	}
}
