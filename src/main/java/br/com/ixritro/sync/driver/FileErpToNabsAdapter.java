/*
 * Reads ERP data from the configured file and, once it is confirmed, removes that text from the
 * front of the file. processErpToNabs returns the whole file or, when a subclass sets
 * readLineByLine, only the first line with its trailing CR/LF characters. confirmErpToNabs deletes
 * the file if the confirmed text is at least as long in bytes, otherwise rewrites it with what
 * follows. initErpToNabs must be called first to set the configuration and encoding.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileErpToNabsAdapter implements ErpToNabsAdapter {
	
	private Configuration config;
	protected boolean readLineByLine = false;
	private String encoding = "ISO-8859-1";

	@Override
	public boolean initErpToNabs( Configuration config ) throws ErpToNabsException {
		this.config = config;
		if( config.getProperties().getProperty( "erpToNabsFileEncoding" )!=null ) {
			encoding = config.getProperties().getProperty( "erpToNabsFileEncoding" );
		}
		return true;
	}

	@Override
	public String processErpToNabs() throws ErpToNabsException {

		try {

			File f = new File( config.getProperties().getProperty( "erpToNabsFile" ) );
			
			// A missing or unreadable file gives null, meaning nothing to sync.
			if( !f.canRead() ) {
				f.getCanonicalPath();
				return null;
			}
			
			InputStreamReader isr = new InputStreamReader( new FileInputStream( config.getProperties().getProperty( "erpToNabsFile" ) ), encoding );
			
			String resp;
			
			if( readLineByLine ) {
				StringBuilder sb = new StringBuilder();
				int c = isr.read();
				while( c!=13 && c!=10 && c!=-1 ) {
					sb.append( (char)c );
					c = isr.read();
				}
				// Every CR and LF right after the line is kept, so confirming the result strips
				// them too; for A, CR, LF, B the result is A followed by CR and LF.
				while( c==13 || c==10 ) {
					sb.append( (char)c );
					c = isr.read();
				}
				resp = sb.toString();
			}
			else {
				char buffer[] = new char[ (int)f.length() ];
				isr.read( buffer );
				resp = new String( buffer );
			}
			
			isr.close();

			return resp;

		}
		catch( Exception ex ) {
			throw new ErpToNabsException( ex );
		}

	}

	@Override
	public boolean confirmErpToNabs( String data ) throws ErpToNabsException {

		try {

			File f = new File( config.getProperties().getProperty( "erpToNabsFile" ) );

			if( !f.exists() ) {
				return false;
			}
			else if( f.length() <= data.getBytes( encoding ).length ) {

				// When the confirmed text covers the whole file, the file is deleted and the
				// result of delete is returned.
				return f.delete();

			}
			else {

				char buffer[] = new char[ (int)f.length() ];

				InputStreamReader isr = new InputStreamReader( new FileInputStream( config.getProperties().getProperty( "erpToNabsFile" ) ), encoding );
				// The confirmed text's character count is skipped, and the rest is read and
				// written back over the file, truncating it to that remainder.
				isr.skip( data.length() );
				int length = isr.read( buffer );
				isr.close();
				
				OutputStreamWriter osw = new OutputStreamWriter( new FileOutputStream( config.getProperties().getProperty( "erpToNabsFile" ) ), encoding );
				osw.write( buffer, 0, length );
				osw.close();
				
			}

			return true;
		}
		catch( Exception ex ) {
			throw new ErpToNabsException( ex );
		}

	}

}
