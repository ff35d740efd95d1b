/*
 * Sets defaults for the file adapters: the two exchange file names, their character encodings and
 * a size limit for the outbound file, each paired with a Label key holding display text.
 */
package br.com.ixritro.sync.driver;

public class FileConfiguration extends BaseConfiguration {
	
	public FileConfiguration() {
		super();

		super.getProperties().put( "nabsToErpFile", "nabsToErpFile.txt" );
		super.getProperties().put( "nabsToErpFileLabel", "Arquivo de sincronização NABS para ERP" );
		super.getProperties().put( "nabsToErpFileEncoding", "ISO-8859-1" );
		super.getProperties().put( "nabsToErpFileEncodingLabel", "Codificação de caracteres do arquivo de sincronização NABS para ERP" );
		
		super.getProperties().put( "erpToNabsFile", "erpToNabsFile.txt" );
		super.getProperties().put( "erpToNabsFileLabel", "Arquivo de sincronização ERP para NABS" );
		super.getProperties().put( "erpToNabsFileEncoding", "ISO-8859-1" );
		super.getProperties().put( "erpToNabsFileEncodingLabel", "Codificação de caracteres do arquivo de sincronização ERP para NABS" );
		
		// A limit of 0 turns the size check off, because FileNabsToErpAdapter only enforces
		// positive values.
		super.getProperties().put( "nabsToErpFileSizeLimit", "0" );
		super.getProperties().put( "nabsToErpFileSizeLimitLabel", "Limite de tamanho de arquivo NABS para ERP" );
		
	}

}
