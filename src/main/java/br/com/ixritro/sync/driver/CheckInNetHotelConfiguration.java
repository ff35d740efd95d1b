/*
 * Presets the Firebird JDBC driver, a local database URL and login, plus nroIntegrador "3" with
 * its label text, all in the properties inherited from DatabaseConfiguration.
 */
package br.com.ixritro.sync.driver;

public class CheckInNetHotelConfiguration extends DatabaseConfiguration {
	public CheckInNetHotelConfiguration() {
		super();
		
		getProperties().put("databaseDriver", "org.firebirdsql.jdbc.FBDriver");
		getProperties().put("databaseUrl", "jdbc:firebirdsql:localhost/3050:C:\\nethotel\\nethotel.fb");
		getProperties().put("databaseUsername", "SYSDBA");
		getProperties().put("databasePassword", "masterkey");
		
		// variaveis exclusivas
		getProperties().put("nroIntegrador", "3");
		getProperties().put("nroIntegradorLabel", "Vari\u00e1vel INTEGRADOR (NetHotel)");
	}
}
