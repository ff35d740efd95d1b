/*
 * Appends each record to the configured file in the configured encoding, followed by the
 * delimiter. initNabsToErp reads the size limit and encoding; processNabsToErp refuses to write
 * once the file has grown past a positive limit.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileNabsToErpAdapter implements NabsToErpAdapter {
	
	private Configuration config;
	private String delimiter="\n";
	private int nabsToErpFileSizeLimit = 0;
	private String encoding = "ISO-8859-1";
	
	@Override
	public boolean initNabsToErp( Configuration config ) throws NabsToErpException {
		this.config = config;
		if( config.getProperties().getProperty( "nabsToErpFileSizeLimit" )!=null ) {
			try {
				// A non-numeric limit is ignored and the previous value, 0 by default, stays,
				// which leaves the check off.
				nabsToErpFileSizeLimit = Integer.parseInt( config.getProperties().getProperty( "nabsToErpFileSizeLimit" ) );
			}
			catch( Exception e ) { }
		}
		if( config.getProperties().getProperty( "nabsToErpFileEncoding" )!=null ) {
			encoding = config.getProperties().getProperty( "nabsToErpFileEncoding" );
		}
		return true;
	}
	
	@Override
	public boolean processNabsToErp( String data ) throws NabsToErpException {
		try {
			// For a limit of 1000 and a 1200-byte file the write is refused; a missing file has
			// length 0 and passes.
			if( nabsToErpFileSizeLimit>0 && nabsToErpFileSizeLimit<new File( config.getProperties().getProperty("nabsToErpFile") ).length()  ) {
				throw new Exception( "Limite de tamanho de arquivo NabsToErp excedido. Provavelmente não está sendo processado." );
			}
			// Empty data writes nothing, not even the delimiter, yet still returns true.
			if( !data.equals("") ) {
				OutputStreamWriter fw = new OutputStreamWriter( new FileOutputStream( config.getProperties().getProperty( "nabsToErpFile" ), true ), encoding );
				fw.write( data );
				if( delimiter!=null ) fw.write( delimiter );
				fw.close();
			}
			return true;
		}
		catch( Exception ex ) {
			throw new NabsToErpException( ex );
		}
		
	}

	public String getDelimiter() {
		return delimiter;
	}

	/**
	 * Setting null omits the delimiter, so records are written back to back.
	 */
	public void setDelimiter( String delimiter ) {
		this.delimiter = delimiter;
	}
	
}
