/*
 * Reads occupied rooms (reservations with status 'HOS') from a CheckInNet Hotel database and maps
 * each result row to location fields for the base adapter. generateSql joins the reservation table
 * with the room, company, contract and guest tables, and each getLocation* method reads columns of
 * the current row of that query. generateSqlListLocations lists every room on its own. Dates and
 * times are stored in separate columns, so the in and out getters join them into one timestamp
 * using the two shared formats. The aliases NUMERO_UH, NOME_HOSP, NOME_EMPRESA and DOCUMENTO link
 * the query to the getters, so renaming one means changing the other.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Driver de leitura de dados do CheckInNet hotel
 */
public class CheckInNetHotelErpToNabsAdapter extends DatabaseErpToNabsAdapter {

    /**
     * Writes only the date part of a column as year-month-day, so a time string can be appended
     * and the whole text parsed by sdfDT.
     */
    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Parses the joined "date time" text. The time part must be hours and minutes separated by a
     * colon, or parse throws ParseException.
     */
    private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        // A null TARIFACAO_WEB gives an empty string, and so does any error while reading it, such
        // as the column being absent.
        try {
            return rs.getString("TARIFACAO_WEB") == null ? "" : rs.getString("TARIFACAO_WEB");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected String generateSql() {

        // Only 'HOS' rows are kept. Because of the left join with TABRES3, a reservation can
        // appear once for each matching TABRES3 row, and the ordering keeps each room's rows
        // together.
        return "SELECT TABAPTOS.NUMERO AS NUMERO_UH, "
                + "  TABCONTR.*, "
                + "  TABRESER.F_RES, TABRESER.F_DIARIA, TABRESER.F_STATUS, TABRESER.F_ENTRADA, TABRESER.F_HENTR, TABRESER.F_SAIDA, TABRESER.F_HSAID, TABRESER.F_ADULTOS, "
                + "  TABHOSPE.F_NOME AS NOME_HOSP, "
                + "  TABEMPR.F_NOME as NOME_EMPRESA, TABEMPR.F_CGC as DOCUMENTO "
                + "FROM TABRESER "
                + "  LEFT JOIN TABAPTOS ON TABRESER.F_APTO = TABAPTOS.F_COD "
                + "  LEFT JOIN TABEMPR ON TABRESER.F_EMPRESA = TABEMPR.F_COD "
                + "  LEFT JOIN TABDIAR ON TABRESER.TABDIARIA = TABDIAR.CODIGO "
                + "  LEFT JOIN TABRES2 ON TABRESER.F_RES = TABRES2.RES "
                + "  LEFT JOIN TABRES3 ON TABRESER.F_RES = TABRES3.RESERVA "
                + "  LEFT JOIN TABHOSPE ON TABRES3.CODHOS = TABHOSPE.F_COD "
                + "  LEFT JOIN TABCONTR ON TABRES2.CONTRATO = TABCONTR.NUMERO "
                + "WHERE TABRESER.F_STATUS = 'HOS' "
            + "ORDER BY TABAPTOS.NUMERO, TABRES3.CHAVE";
    }

    @Override
    protected String generateSqlListLocations() {
        // Lists every room whether occupied or not, under the same NUMERO_UH alias that
        // getLocationName reads.
        return "SELECT NUMERO AS NUMERO_UH FROM TABAPTOS ORDER BY NUMERO";
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        // getInt returns 0 for a null room number from the left join, so the name becomes "0".
        return String.valueOf(rs.getInt("NUMERO_UH"));
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        String tempName = rs.getString("NOME_HOSP");
        tempName = tempName != null ? tempName : "";
        // The greedy pattern removes everything from the first "(" to the last ")", e.g. "GUEST
        // (VIP)" becomes "GUEST " and trim then gives "GUEST".
        tempName = tempName.replaceAll("\\(.*\\)", "");

        return tempName.trim();
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        // Returns one occupant for every row without reading any column.
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString("F_RES");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        // The F_ENTRADA date and an F_HENTR value such as "14:00" are joined into "yyyy-MM-dd
        // 14:00" and parsed into a single Date.
        return sdfDT.parse(sdfD.format(rs.getDate("F_ENTRADA")) + " " + rs.getString("F_HENTR"));
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        // Spaces in F_HSAID are turned into zeros before parsing, so a stored " 9:30" becomes
        // "09:30".
        return sdfDT.parse(sdfD.format(rs.getDate("F_SAIDA")) + " " + rs.getString("F_HSAID").replaceAll(" ", "0"));

    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        // getFloat returns 0 when F_DIARIA is SQL NULL.
        return rs.getFloat("F_DIARIA");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        return rs.getString("NOME_EMPRESA");
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return rs.getString("DOCUMENTO");
    }
}
