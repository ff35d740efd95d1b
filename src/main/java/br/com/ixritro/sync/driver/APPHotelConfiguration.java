/*
 * Supplies the file-based setup for this hotel system by adding default file names and their
 * labels for both sync directions to the inherited configuration properties.
 */
package br.com.ixritro.sync.driver;

public class APPHotelConfiguration extends FileConfiguration {
	public APPHotelConfiguration() {
		super.getProperties().put("nabsToErpFile", "intfront.txt");
		super.getProperties().put("nabsToErpFileLabel", "Arquivo de sincronização NABS para ERP (intfront)");
		super.getProperties().put("erpToNabsFile", "frontint.txt");
		super.getProperties().put("erpToNabsFileLabel", "Arquivo de sincronização ERP para NABS (frontint)");
	}
}
