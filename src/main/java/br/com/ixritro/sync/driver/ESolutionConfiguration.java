/*
 * Sets database connection defaults for the ticket adapters plus two extra keys: esHotel, placed
 * unquoted into the SQL as a numeric hotel filter, and esSigla, compared and inserted as a quoted
 * string.
 */
package br.com.ixritro.sync.driver;

public class ESolutionConfiguration extends DatabaseConfiguration {
	
	public ESolutionConfiguration() {
		super();
		super.getProperties().put( "databaseDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
		super.getProperties().put( "databaseUrl", "jdbc:sqlserver://localhost:1433;databaseName=esolution" );
		super.getProperties().put( "databaseUsername", "tdm" );
		super.getProperties().put( "databasePassword", "CHANGE_ME" );
		super.getProperties().put( "esHotel", "1" );
		super.getProperties().put( "esHotelLabel", "Identificador do hotel no eSolution (Hotel)" );
		super.getProperties().put( "esSigla", "WEB" );
		super.getProperties().put( "esSiglaLabel", "Sigla para lançamento do bilhete na tabela IntegracaoInternet" );
	}

}
