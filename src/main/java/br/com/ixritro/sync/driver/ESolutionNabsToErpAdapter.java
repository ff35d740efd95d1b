/*
 * Builds an INSERT that stores each outbound text as an unprocessed type-T IntegracaoInternet row
 * for the configured sigla and hotel.
 */
package br.com.ixritro.sync.driver;

public class ESolutionNabsToErpAdapter extends DatabaseNabsToErpAdapter {

	@Override
	protected String generateSql( String data ) {
		// escapa aspas simples do conteudo para o literal SQL
		String escapedData = String.valueOf( data ).replace( "'", "''" );
		return "INSERT INTO IntegracaoInternet (Sigla, Conteudo, Tipo, Processado, Hotel) VALUES ('" + config.getProperties().getProperty( "esSigla" ) + "', '" + escapedData + "', 'T', 'N', " + config.getProperties().getProperty( "esHotel" ) + ")";
	}

}
