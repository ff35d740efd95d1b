/*
 * Lists in-house guests for one client code. generateSql selects 'R' reservations with status
 * 'HOS' whose CN equals the netHotelCN setting, joining room, company, guest and contract tariff,
 * ordered by room and TABRES3.CHAVE; a room can appear once per guest record.
 * generateSqlListLocations lists the rooms of that client code. The getLocation* methods map each
 * row, and the date methods share two SimpleDateFormat fields, which are not thread-safe.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckInNetHotelAlphaErpToNabsAdapter extends DatabaseErpToNabsAdapter {
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected String generateSql() {
		// netHotelCN is inserted unquoted, so it must be a numeric literal for the query to run.
		return 
			"SELECT TABAPTOS.NUMERO AS NUMERO_UH, "+
					"  TABCONTR.TARIFACAO_WEB, "+
					"  TABRESER.NUMERORESERVA, "+
					"TABRESER.F_DIARIA, "+
					"TABRESER.F_STATUS, "+
					"TABRESER.F_ENTRADA, "+
					"TABRESER.F_HENTR, "+
					"TABRESER.F_SAIDA, "+
					"TABRESER.F_HSAID, "+
					"TABRESER.F_ADULTOS, "+
					"  TABHOSPE.F_NOME AS NOME_HOSP, "+
					"  TABEMPR.F_NOME as NOME_EMPRESA, "+
					"TABEMPR.F_CGC as DOCUMENTO "+
			"FROM TABRESER "+
			"  LEFT JOIN TABAPTOS ON TABRESER.F_APTO = TABAPTOS.F_COD "+
			"  LEFT JOIN TABEMPR ON TABRESER.F_EMPRESA = TABEMPR.F_COD "+
			"  LEFT JOIN TABDIAR ON TABRESER.TABDIARIA = TABDIAR.CODIGO "+
			"  LEFT JOIN TABRES2 ON TABRESER.F_RES = TABRES2.RES "+
			"  LEFT JOIN TABRES3 ON TABRESER.F_RES = TABRES3.RESERVA "+
			"  LEFT JOIN TABHOSPE ON TABRES3.CODHOS = TABHOSPE.F_COD "+
			"  LEFT JOIN TABCONTR ON TABRES2.CONTRATO = TABCONTR.NUMERO "+
			"WHERE TABRESER.F_STATUS = 'HOS' " +
					"AND TABRESER.TIPOREG = 'R' "+
					"  AND TABRESER.CN = "+config.getProperties().getProperty("netHotelCN")+" "+
			"ORDER BY TABAPTOS.NUMERO, TABRES3.CHAVE";
	}
	
	@Override
	protected String generateSqlListLocations() {
		return
				"SELECT NUMERO AS NUMERO_UH " +
				"FROM TABAPTOS " +
				"WHERE TABAPTOS.CN = " + config.getProperties().getProperty("netHotelCN") + " " +
				"ORDER BY NUMERO";
	}

	@Override
	protected String getLocationName(ResultSet rs) throws SQLException {
		// Empty string when the reservation has no room joined.
		return rs.getString("NUMERO_UH") != null ? rs.getString("NUMERO_UH").trim() : "";
	}

	@Override
	protected String getLocationOccupantName(ResultSet rs) throws SQLException {
		String tempName = rs.getString("NOME_HOSP");
		tempName = tempName != null ? tempName : "";
		// Removes parenthesised text greedily, from the first '(' to the last ')', e.g. "A (x) B
		// (y)" becomes "A".
		tempName = tempName.replaceAll("\\(.*\\)", "");
		return tempName.trim();
	}

	@Override
	protected int getLocationOccupants(ResultSet rs) throws SQLException {
		// Each row is one guest record from TABRES3, so it counts as one occupant.
		return 1;
	}

	@Override
	protected String getLocationReservation(ResultSet rs) throws SQLException {
		return rs.getString("NUMERORESERVA");
	}

	@Override
	protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
		// There is no fallback here: a null F_ENTRADA throws NullPointerException, and an F_HENTR
		// that is not HH:mm throws ParseException.
		return sdfDT.parse(sdfD.format(rs.getDate("F_ENTRADA")) + " " + rs.getString("F_HENTR"));
	}

	@Override
	protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
		// Spaces in F_HSAID become zeros before parsing, e.g. " 9:30" becomes "09:30"; a null
		// F_HSAID throws NullPointerException.
		return sdfDT.parse(sdfD.format(rs.getDate("F_SAIDA")) + " " + rs.getString("F_HSAID").replaceAll(" ", "0"));
	}

	@Override
	protected float getLocationPrice(ResultSet rs) throws SQLException {
		return rs.getFloat("F_DIARIA");
	}

	@Override
	protected String getLocationReserverName(ResultSet rs) throws SQLException {
		// May be null when no company is joined; unlike the room name, it is not replaced by an
		// empty string.
		return rs.getString("NOME_EMPRESA");
	}

	@Override
	protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
		return rs.getString("DOCUMENTO");
	}

	@Override
	protected String getLocationGuestType(ResultSet rs) throws SQLException {
		// Any failure while reading TARIFACAO_WEB yields an empty guest type.
		try {
			return rs.getString("TARIFACAO_WEB") != null ? rs.getString("TARIFACAO_WEB") : "";
		} catch (Exception e) {
			return "";
		}
	}
}
