/*
 * Presets the Firebird JDBC driver class, a local database URL and login in the shared properties.
 */
package br.com.ixritro.sync.driver;

public class CheckInNetHotelAlphaConfiguration extends DatabaseConfiguration {
	public CheckInNetHotelAlphaConfiguration() {
		super();
		
		getProperties().put("databaseDriver", "org.firebirdsql.jdbc.FBDriver");
		getProperties().put("databaseUrl", "jdbc:firebirdsql:localhost/3050:C:\\nethotel\\nethotel.fb");
		getProperties().put("databaseUsername", "SYSDBA");
		getProperties().put("databasePassword", "masterkey");
		
		// variaveis exclusivas
		getProperties().put("netHotelCN", "1");
		getProperties().put("netHotelCNLabel", "C\u00f3digo do cliente no sistema hoteleiro (CN NetHotel)");
	}
}
