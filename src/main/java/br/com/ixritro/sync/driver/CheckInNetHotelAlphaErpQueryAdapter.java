/*
 * Reads a reservation's account statement and its stay details from the hotel database.
 * generateExtractSql feeds procedure PRO00012 with the F_RES of the reservation's 'C' record and
 * joins guest and company names from its 'R' record; the getItem* methods map each resulting row.
 * generateReservationInfoSql fetches the 'R' record with room, guest and company for the
 * getLocation* methods. Keys pass through sqlNumber before being spliced into SQL.
 */
package br.com.ixritro.sync.driver;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckInNetHotelAlphaErpQueryAdapter extends DatabaseErpQueryAdapter {
	/**
	 * sdfD renders a timestamp's date part and sdfDT parses it back joined to an HH:mm time
	 * column. Both are shared by every date method, and SimpleDateFormat is not thread-safe.
	 */
	private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected String generateExtractSql(String key) {
		// The same numeric literal goes into the subquery and the join; FIRST 1 picks a single 'C'
		// record if several share the number.
		key = sqlNumber(key);
		return
			"SELECT PRO00012.*, TABHOSPE.F_NOME as NOME, TABEMPR.F_NOME as EMPRESA"+"\n"+
			"FROM PRO00012("+
				"(SELECT FIRST 1 TABRESER.F_RES FROM TABRESER "+
					"WHERE TABRESER.NUMERORESERVA = "+key+" AND TABRESER.TIPOREG = 'C')"+
				", 'S', 0, 0, 0, 1)"+"\n"+
			"LEFT JOIN TABRESER ON TABRESER.NUMERORESERVA = "+key+" AND TABRESER.TIPOREG = 'R'"+"\n"+
			"LEFT JOIN TABHOSPE ON TABRESER.F_HOSPEDE = TABHOSPE.F_COD"+"\n"+
			"LEFT JOIN TABEMPR ON TABRESER.F_EMPRESA = TABEMPR.F_COD"+"\n"+
			"ORDER BY ZCONTA,ZDATA,ZHORA";
	}

	@Override
	protected String getItemClient(ResultSet rs) throws SQLException {
		return rs.getString("NOME");
	}
	
	@Override
	protected String getItemAccount(ResultSet rs) throws SQLException {
		return rs.getString("ZCONTA");
	}
	
	@Override
	protected Date getItemDate(ResultSet rs) throws SQLException {
		Date temp;
		try {
			// Joins the ZDATA day with the ZHORA text, e.g. a day plus "14:30" gives that day at
			// 14:30. A null ZDATA, or a ZHORA that is null or not HH:mm, falls back to ZDATA
			// alone, which is null when ZDATA is null.
			temp = sdfDT.parse(sdfD.format(rs.getTimestamp("ZDATA")) + " " + rs.getString("ZHORA"));
		} catch (Exception ex) {
			temp = rs.getDate("ZDATA");
		}
		return temp;
	}

	@Override
	protected int getItemQuantity(ResultSet rs) throws SQLException {
		// Each statement row counts as one unit, so the unit value and the total value are both
		// ZBRUTO.
		return 1;
	}

	@Override
	protected String getItemDescription(ResultSet rs) throws SQLException {
		// ZOBS is appended in parentheses only when it is non-null, e.g. "X" and "Y" give "X (Y)";
		// a null ZHISTOR yields the text "null".
		return rs.getString("ZHISTOR") + (rs.getString("ZOBS") != null ? " (" + rs.getString("ZOBS") + ")" : "");
	}

	@Override
	protected double getItemUnitValue(ResultSet rs) throws SQLException {
		return rs.getDouble("ZBRUTO");
	}

	@Override
	protected double getItemTotalValue(ResultSet rs) throws SQLException {
		return rs.getDouble("ZBRUTO");
	}

	@Override
	protected String generateReservationInfoSql(String key) {
		// Only the 'R' record matches; the left joins keep the row when room, guest or company is
		// missing, leaving those columns null.
		key = sqlNumber(key);
		return
		"SELECT TABAPTOS.NUMERO, \n"+
		"TABRESER.F_RES, TABRESER.F_EMPRESA, TABRESER.F_ADULTOS, TABRESER.F_CRIANCAS, TABRESER.F_ENTRADA, TABRESER.F_HENTR, TABRESER.F_SAIDA, TABRESER.F_HSAID, TABRESER.F_DIARIA, \n"+
		"TABHOSPE.F_NOME as NOME, \n"+
		"TABEMPR.F_NOME as EMPRESA, TABEMPR.F_CGC as DOCUMENTO \n"+
		"FROM TABRESER \n"+
		"LEFT JOIN TABAPTOS ON TABRESER.F_APTO = TABAPTOS.F_COD \n"+
		"LEFT JOIN TABHOSPE ON TABRESER.F_HOSPEDE = TABHOSPE.F_COD \n"+
		"LEFT JOIN TABEMPR ON TABRESER.F_EMPRESA = TABEMPR.F_COD \n"+
		"WHERE TABRESER.TIPOREG = 'R' AND TABRESER.NUMERORESERVA = "+key;
	}

	/**
	 * Trims the text and renders it again through BigDecimal, so non-numeric keys throw
	 * NumberFormatException and null becomes the SQL literal null.
	 */
	private static String sqlNumber(String value) {
		return value == null ? "null" : new BigDecimal(value.trim()).toPlainString();
	}

	@Override
	protected String getLocationName(ResultSet rs) throws SQLException {
		return rs.getString("NUMERO").trim();
	}

	@Override
	protected String getLocationOccupantName(ResultSet rs) throws SQLException {
		// Returns an empty string when no guest is joined.
		return rs.getString("NOME") == null?"":rs.getString("NOME").trim();
	}

	@Override
	protected int getLocationOccupants(ResultSet rs) throws SQLException {
		return rs.getInt("F_ADULTOS");
	}

	@Override
	protected int getLocationReservation(ResultSet rs) throws SQLException {
		return rs.getInt("F_RES");
	}

	@Override
	protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
		Date temp;
		try {
			// Same date-plus-time merge as getItemDate, using F_ENTRADA and F_HENTR.
			temp = sdfDT.parse(sdfD.format(rs.getTimestamp("F_ENTRADA")) + " " + rs.getString("F_HENTR"));
		} catch (Exception ex) {
			temp = rs.getDate("F_ENTRADA");
		}
		return temp;
	}

	@Override
	protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
		Date temp;
		try {
			// Same merge using F_SAIDA and F_HSAID, falling back to the bare date.
			temp = sdfDT.parse(sdfD.format(rs.getTimestamp("F_SAIDA")) + " " + rs.getString("F_HSAID"));
		} catch (Exception ex) {
			temp = rs.getDate("F_SAIDA");
		}
		return temp;
	}

	@Override
	protected float getLocationPrice(ResultSet rs) throws SQLException {
		return rs.getFloat("F_DIARIA");
	}

	@Override
	protected String getLocationReserverName(ResultSet rs) throws SQLException {
		// The reserver is the company, not the guest; an empty string is returned when no company
		// is joined.
		return rs.getString("EMPRESA") == null?"":rs.getString("EMPRESA").trim();
	}

	@Override
	protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
		// DOCUMENTO is the company's F_CGC column, and is empty when no company is joined.
		return rs.getString("DOCUMENTO") == null?"":rs.getString("DOCUMENTO").trim();
	}

}
