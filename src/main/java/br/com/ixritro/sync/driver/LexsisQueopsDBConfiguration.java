/*
 * Sets default JDBC driver class, connection URL and credentials for the database adapters, adding
 * no other keys.
 */
package br.com.ixritro.sync.driver;

public class LexsisQueopsDBConfiguration extends DatabaseConfiguration {
	
	public LexsisQueopsDBConfiguration() {
		super();
		super.getProperties().put( "databaseDriver", "org.firebirdsql.jdbc.FBDriver" );
		super.getProperties().put( "databaseUrl", "jdbc:firebirdsql:localhost/3050:C:\\cosmos\\dados\\hotel.fb" );
		super.getProperties().put( "databaseUsername", "SYSDBA" );
		super.getProperties().put( "databasePassword", "masterkey" );
	}

}
