/*
 * Keeps the file configuration defaults but renames the outbound and inbound exchange files to
 * intfront.txt and frontint.txt, with matching labels.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxConfiguration extends FileConfiguration {
	
	public OclVoluxConfiguration() {
		super();
		super.getProperties().put( "nabsToErpFile", "intfront.txt" );
		super.getProperties().put( "nabsToErpFileLabel", "Arquivo de sincronização NABS para ERP (intfront)" );
		super.getProperties().put( "erpToNabsFile", "frontint.txt" );
		super.getProperties().put( "erpToNabsFileLabel", "Arquivo de sincronização ERP para NABS (frontint)" );
	}

}
