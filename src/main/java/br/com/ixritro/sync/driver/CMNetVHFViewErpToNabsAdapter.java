/*
 * Reads checked-in guests from the NP_CHECKINS view, sorted by unit code, and maps each row to
 * location fields. Unlike the table-based adapter, it builds no table prefix and returns no SQL
 * for listing locations. Each row counts as one occupant and has no guest type.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class CMNetVHFViewErpToNabsAdapter extends DatabaseErpToNabsAdapter {
    @Override
    protected String generateSql() {
        return "SELECT * FROM NP_CHECKINS ORDER BY CODUH";
    }

    @Override
    protected String generateSqlListLocations() {
        return null;
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        return rs.getString("CODUH").trim();
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        String name = rs.getString("NOMEHOSPEDE").trim();
        // A name stored as "Surname,Given" becomes "Given Surname", e.g. "SILVA,ANA" turns into
        // "ANA SILVA". Anything after a second comma is dropped, and "SILVA," gives "SILVA".
        if(name.contains(","))
            name = name.split(",", -1)[1]+" "+name.split(",")[0];
        return name.trim();
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString("NUMRESERVA");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp("DATACHEGADA");
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        // Departure is the planned departure timestamp, not an actual one.
        return rs.getTimestamp("DATAPARTPREVISTA");
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        return rs.getFloat("VLRDIARIA");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        // Reserver name and reserver document both come from the TIPO_COBRADO column, so the two
        // values are always the same text.
        return rs.getString("TIPO_COBRADO").trim();
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return rs.getString("TIPO_COBRADO").trim();
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        // Guest type is always empty for this source.
        return "";
    }
}
