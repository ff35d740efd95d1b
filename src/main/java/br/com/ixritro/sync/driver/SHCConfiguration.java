/*
 * Presets the SQL Server JDBC driver, the CLUBDB database and the login for the SHC database
 * loaders. Callers may overwrite any of these afterwards, as SHCErpToNabsAdapter.main does.
 */
package br.com.ixritro.sync.driver;

public class SHCConfiguration extends DatabaseConfiguration {
    public SHCConfiguration () {
        super.getProperties().put( "databaseDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        super.getProperties().put( "databaseUrl", "jdbc:sqlserver://localhost:1433;databaseName=CLUBDB");
        super.getProperties().put( "databaseUsername", "sync_user" );
        super.getProperties().put( "databasePassword", "CHANGE_ME" );     
    }
}
