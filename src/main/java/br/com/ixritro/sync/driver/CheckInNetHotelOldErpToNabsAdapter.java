/*
 * Reads occupied rooms from an older CheckInNet Hotel schema that has fewer joins and several
 * fields fixed to constants. initErpToNabs puts the inherited locationsActual map into the shared
 * configuration map under "locationsActual" before the base initialisation runs.
 * CheckInNetHotelOldNabsToErpAdapter later takes that map to find a room's reservation when it
 * writes a charge, so this init has to run before the writer builds its first statement. The room
 * code F_COD serves as the location name, and the guest is taken through TABRESER's own guest
 * link.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Driver de leitura de dados do CheckInNet Hotel antigo
 */
public class CheckInNetHotelOldErpToNabsAdapter extends DatabaseErpToNabsAdapter {

    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfDT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @SuppressWarnings("unchecked")
    @Override
    public boolean initErpToNabs(Configuration config) throws ErpToNabsException {
        // Puts a reference to the map object itself into the configuration map, so the writer
        // adapter reads the same instance that this adapter holds.
        config.getMap().put("locationsActual", locationsActual);
        return super.initErpToNabs(config);
    }

    @Override
    protected String generateSql() {
        // Keeps only 'HOS' reservations, identifies rooms by TABAPTOS.F_COD and takes the guest
        // name from TABHOSPE through TABRESER.F_HOSPEDE.
        return ""
                + "SELECT TABAPTOS.F_COD, TABRESER.F_RES, TABRESER.F_STATUS, TABRESER.F_ENTRADA,"
                + " TABRESER.F_HENTR, TABRESER.F_SAIDA, TABRESER.F_HSAID, TABHOSPE.F_NOME"
                + " FROM TABRESER LEFT JOIN TABAPTOS ON TABRESER.F_APTO = TABAPTOS.F_COD"
                + " LEFT JOIN TABHOSPE ON TABRESER.F_HOSPEDE = TABHOSPE.F_COD"
                + " WHERE TABRESER.F_STATUS = 'HOS'"
                + " ORDER BY TABAPTOS.F_COD";
    }

    @Override
    protected String generateSqlListLocations() {
        // This schema has no separate query for listing rooms.
        return null;
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        // getInt turns a null room code from the left join into 0, giving the name "0".
        return String.valueOf(rs.getInt("F_COD"));
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        return rs.getString("F_NOME");
    }

    /**
     * The reserver name, the reserver document and the guest type are always empty strings here,
     * because this query selects no matching columns.
     */
    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        return "";
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return "";
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        return "";
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        // Returns one occupant for every row.
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString("F_RES");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        // Joins the F_ENTRADA date with the F_HENTR time text, e.g. "yyyy-MM-dd 14:00", and parses
        // the result.
        return sdfDT.parse(sdfD.format(rs.getDate("F_ENTRADA")) + " " + rs.getString("F_HENTR"));
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        // F_HSAID is appended as stored, so it must already be HH:mm text, or parse throws
        // ParseException.
        return sdfDT.parse(sdfD.format(rs.getDate("F_SAIDA")) + " " + rs.getString("F_HSAID"));

    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        // Price is always zero, because the query selects no rate column.
        return 0f;
    }
}
