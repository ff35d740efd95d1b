/*
 * Inserts each record into TELEFONEMAS_INTERNET, taking data as the last four SQL values and
 * SEQUENCIA as the current maximum plus one.
 */
package br.com.ixritro.sync.driver;

public class LexsisQueopsDBNabsToErpAdapter extends DatabaseNabsToErpAdapter {

	@Override
	protected String generateSql( String data ) {
		return "INSERT INTO TELEFONEMAS_INTERNET (SEQUENCIA, APARTAMENTO, DATA_HORA, DESCRICAO, VALOR) VALUES (" +
				"(SELECT COALESCE(MAX(SEQUENCIA),0)+1 FROM TELEFONEMAS_INTERNET),"+data+")";
	}

}
