/*
 * Supplies the IntegracaoInternet queries: each poll takes the oldest unprocessed type-A row, and
 * confirmation marks it processed by Id.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ESolutionErpToNabsAdapter extends DatabaseTicketErpToNabsAdapter {

	@Override
	protected String generateSql() {
		return  "SELECT TOP 1 * FROM IntegracaoInternet" +
				" WHERE Sigla='" + config.getProperties().getProperty( "esSigla" ) + "'" +
				" AND Tipo='A'" +
				" AND Processado='N'" +
				" AND Hotel=" + config.getProperties().getProperty( "esHotel" ) +
				" ORDER BY Id";
	}

	@Override
	protected String generateSqlConfirmation( String identifier ) {
		return "UPDATE IntegracaoInternet SET Processado='S' WHERE Id=" + identifier;
	}

	@Override
	protected String getTicketContent( ResultSet rs ) throws SQLException {
		// Carriage returns and newlines become spaces, so one ticket stays one line in the sync
		// text and matches its confirmed line.
		return rs.getString( "Conteudo" ).replaceAll( "\r", " " ).replaceAll( "\n", " " );
	}

	@Override
	protected String getTicketIdentifier( ResultSet rs ) throws SQLException {
		return rs.getString( "Id" );
	}

}
