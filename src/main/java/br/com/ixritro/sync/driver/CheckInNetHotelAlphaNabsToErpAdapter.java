/*
 * Calls procedure PR_LANDESP3 with three comma-separated fields plus netHotelCN, then maps its
 * ZRETORNO code to a status message.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Driver para o sistema NetHotel
 * 
 */
public class CheckInNetHotelAlphaNabsToErpAdapter extends DatabaseNabsToErpAdapter {

	@Override
	protected String generateSql(String data) {
		// An empty first field is sent as '0'. Trailing empty fields are dropped by split, so
		// "a,b," has only two fields and index 2 throws.
		String[] dataArray = data.split(",");
		
		return "SELECT * FROM PR_LANDESP3 ('" + (dataArray[0].equals("") ? "0" : sqlString(dataArray[0])) + "'," +
				"'" + sqlString(dataArray[1]) + "'," +
				"'" + sqlString(dataArray[2]) + "'," +
				"'" + sqlString(config.getProperties().getProperty("netHotelCN")) + "')";
	}

	private static String sqlString(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	protected String prepareResult(ResultSet rs) throws SQLException {
		// Indexed by ZRETORNO: 0 is success, 1 a missing apartment, 2 missing history, 3 a missing
		// reservation.
		String zRetorno[] = {
			"Lan\u00e7amento efetuado com sucesso",
			"Apartamento inexistente",
			"Hist\u00f3rico para lan\u00e7amento inexistente",
			"Reserva inexistente"
		};
		rs.next();
		return zRetorno[rs.getInt("ZRETORNO")];
	}
}
