/*
 * Lists guests of reservations with status 2 from a CMNet VHS database and maps each row to
 * location fields. The three date formats serve only getLocationInDate, which joins the arrival
 * date from one column to the arrival time from another. Guest documents and company data come
 * from left joins, so the getters allow for missing values.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CMNetVHSErpToNabsAdapter extends DatabaseErpToNabsAdapter {
    /**
     * Date-only, time-only and combined patterns; the combined pattern parses what the other two
     * produce when joined with a space.
     */
    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected String generateSql() {
        return "SELECT R.NUMERO_UH, R.NUM_RESERVA, R.NUM_ADULTO, R.VALOR_DIARIO, R.DATA_CHEGADA, R.HORACHEGADA, R.DATA_PARTIDA_PREV, R.COD_TIPO_HOSP, R.COD_CONTRATO,\n" +
                "  HR.COD_HOSPEDE, HR.NOME_HOSP, HR.SOBRENOME_HOSP, HR.PRINCIPAL,\n" +
                "  H.CPF, H.DATA_NASCIMENTO, H.NUMERO_IDENTIDADE, H.TIPO_IDENTIDADE,\n" +
                "  E.RAZAO_SOCIAL, E.CGC\n" +
                "FROM RESERVA R\n" +
                "  JOIN HEFAZRES HR ON HR.NUM_RESERVA = R.NUM_RESERVA\n" +
                "  LEFT JOIN HOSPEDEVHL H ON HR.COD_HOSPEDE = H.COD_HOSPEDE\n" +
                "  LEFT OUTER JOIN EMPRESA E ON E.COD_EMPRESA = HR.COD_EMPRESA\n" +
                "WHERE R.COD_STATUS_RESERVA = 2\n" +
                "ORDER BY R.NUMERO_UH";
    }

    @Override
    protected String generateSqlListLocations() {
        // Units offered for listing are those with STDISP = 'S'.
        return "SELECT NUMERO_UH, COD_STATUS_UH, DESCRICAO_UH\n" +
                "FROM UHVHL\n" +
                "WHERE STDISP = 'S'\n" +
                "ORDER BY NUMERO_UH";
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        // The unit number is read as a float and printed without decimals, so 101.0 becomes "101".
        return new DecimalFormat("#").format(rs.getFloat("NUMERO_UH"));
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        String documento;
        // Appends the CPF, or else the identity number, after a semicolon when it has more than
        // three trimmed characters. With neither, only the guest name is returned.
        if(rs.getString("CPF")!=null && rs.getString("CPF").trim().length()>3) {
            documento = ";"+rs.getString("CPF").trim();
        } else if (rs.getString("NUMERO_IDENTIDADE")!=null && rs.getString("NUMERO_IDENTIDADE").trim().length()>3) {
            documento = ";"+rs.getString("NUMERO_IDENTIDADE").trim();
        } else {
            documento = "";
        }

        return rs.getString("NOME_HOSP").trim()+" "+rs.getString("SOBRENOME_HOSP").trim()+documento;
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString("NUM_RESERVA");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        Date temp;
        try {
            // Takes the date part of DATA_CHEGADA and the time part of HORACHEGADA. For example, a
            // day at midnight plus 14:30:00 on any other day gives that day at 14:30:00. If the
            // joined text fails to parse, the raw HORACHEGADA timestamp is used.
            temp = sdfDT.parse(sdfD.format(rs.getTimestamp("DATA_CHEGADA"))+" "+sdfT.format(rs.getTimestamp("HORACHEGADA")));
        } catch (ParseException ex) {
            temp = rs.getTimestamp("HORACHEGADA");
        }
        return temp;
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp("DATA_PARTIDA_PREV");
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        return rs.getFloat("VALOR_DIARIO");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        return rs.getString("RAZAO_SOCIAL") == null ? "" : rs.getString("RAZAO_SOCIAL").trim();
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return rs.getString("CGC") == null ? "" : rs.getString("CGC").trim();
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        return rs.getString("COD_TIPO_HOSP").trim();
    }
}
