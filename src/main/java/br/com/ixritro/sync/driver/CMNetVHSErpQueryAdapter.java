/*
 * Queries a CMNet VHS database about one reservation. generateExtractSql lists the postings on
 * that reservation's account, and generateReservationInfoSql fetches the room, stay and company
 * data of its main guest. Both embed the reservation through reservationLiteral, and the item and
 * location getters read the columns those queries return.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class CMNetVHSErpQueryAdapter extends DatabaseErpQueryAdapter {
    @Override
    protected String generateExtractSql(String reservation) {
        // Joins postings to account, reservation, posting type and guest through conditions in
        // WHERE, and reads only account number 1 of the reservation. VALOR is the posted amount
        // times FLGSINAL, so a sign of -1 turns 50 into -50. Rows come in posting-time order, then
        // by posting number.
        return "SELECT L.IDCONTACOR, L.NUMERO_LANCAMENTO, H.NOME_HOSPEDE, H.SOBRE_NOME, L.COD_TIPO_DC, T.DESC_DC, L.DATA_LANCAMENTO, L.HORA_LANCAMENTO, L.VALOR_LANCAMENTO * L.FLGSINAL AS VALOR, L.DOCUMENTO\n" +
                "FROM LANCAMENVHL L, RESERVA R, CONTACOR C, TIPODC T, HOSPEDEVHL H\n" +
                "WHERE L.IDCONTACOR=C.IDCONTACOR AND R.NUM_RESERVA="+reservationLiteral(reservation)+" AND R.NUM_RESERVA=C.NUM_RESERVA AND C.NUM_CONTA=1 AND L.COD_TIPO_DC = T.COD_TIPO_DC AND C.COD_HOSPEDE = H.COD_HOSPEDE\n" +
                "ORDER BY L.HORA_LANCAMENTO, L.NUMERO_LANCAMENTO;";
    }

    @Override
    protected String getItemClient(ResultSet rs) throws SQLException {
        return rs.getString("NOME_HOSPEDE").trim()+" "+rs.getString("SOBRE_NOME").trim();
    }

    @Override
    protected String getItemAccount(ResultSet rs) throws SQLException {
        return String.valueOf(rs.getInt("IDCONTACOR"));
    }

    @Override
    protected Date getItemDate(ResultSet rs) throws SQLException {
        return rs.getDate("HORA_LANCAMENTO");
    }

    @Override
    protected int getItemQuantity(ResultSet rs) throws SQLException {
        return 1;
    }

    @Override
    protected String getItemDescription(ResultSet rs) throws SQLException {
        // The description is the posting type text, with the document in parentheses when present,
        // e.g. "Bar (123)".
        return rs.getString("DESC_DC") + (rs.getString("DOCUMENTO")!=null ? " ("+rs.getString("DOCUMENTO")+")" : "");
    }

    @Override
    protected double getItemUnitValue(ResultSet rs) throws SQLException {
        // Unit and total value are the same signed amount, matching the fixed quantity of one.
        return rs.getDouble("VALOR");
    }

    @Override
    protected double getItemTotalValue(ResultSet rs) throws SQLException {
        return rs.getDouble("VALOR");
    }

    @Override
    protected String generateReservationInfoSql(String reservation) {
        // Requires a main guest flagged with the text 'True' and a matching company, because these
        // are inner joins; a reservation lacking either yields no row.
        return "SELECT R.NUMERO_UH, R.NUM_RESERVA, R.NUM_ADULTO, R.VALOR_DIARIO, R.DATA_CHEGADA, R.HORACHEGADA, R.DATA_PARTIDA_PREV, R.COD_TIPO_HOSP, R.COD_CONTRATO,\n" +
                "  HR.COD_HOSPEDE, HR.NOME_HOSP, HR.SOBRENOME_HOSP, HR.PRINCIPAL,\n" +
                "  E.RAZAO_SOCIAL, E.CGC\n" +
                "FROM RESERVA R, HEFAZRES HR, EMPRESA E\n" +
                "WHERE R.NUM_RESERVA = "+reservationLiteral(reservation)+" AND HR.NUM_RESERVA = R.NUM_RESERVA AND HR.PRINCIPAL = 'True' AND E.COD_EMPRESA = HR.COD_EMPRESA\n" +
                "ORDER BY R.NUMERO_UH;";
    }

    /**
     * Trims the number, doubles each single quote and wraps it in quotes, e.g. " 12'3 " becomes
     * '12''3'. A null reservation becomes an unquoted NULL, which matches no row under equality.
     */
    private static String reservationLiteral(String reservation) {
        // Quote the reservation number so it stays inside a single SQL literal
        return reservation == null ? "NULL" : "'" + reservation.trim().replace("'", "''") + "'";
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        return rs.getString("NUMERO_UH").trim();
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        return rs.getString("NOME_HOSP").trim()+" "+rs.getString("SOBRENOME_HOSP").trim();
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        return rs.getInt("NUM_ADULTO");
    }

    @Override
    protected int getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getInt("NUM_RESERVA");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getDate("HORACHEGADA");
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getDate("DATA_PARTIDA_PREV");
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        return rs.getFloat("VALOR_DIARIO");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        // Missing company data gives empty strings rather than null for the name and the tax
        // document.
        return rs.getString("RAZAO_SOCIAL") == null ? "" : rs.getString("RAZAO_SOCIAL").trim();
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return rs.getString("CGC") == null ? "" : rs.getString("CGC").trim();
    }
}
