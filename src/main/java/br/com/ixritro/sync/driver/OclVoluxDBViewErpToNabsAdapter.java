/*
 * Maps rows from the ERP views TDM_HOSPEDE and TDM_LOCAL to NABS location data for the
 * DatabaseErpToNabsAdapter base class. generateSql selects guest rows and generateSqlListLocations
 * selects rooms; both are limited to the configured hotel and ordered by CODUH. The getters read
 * fixed view columns from each row, trimming and null-guarding the text used for names and
 * documents.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OclVoluxDBViewErpToNabsAdapter extends DatabaseErpToNabsAdapter {

    private SimpleDateFormat sdfD = new SimpleDateFormat( "dd/MM/yyyy" );
    private SimpleDateFormat sdfT = new SimpleDateFormat( "HH:mm:ss" );
    private SimpleDateFormat sdfDT = new SimpleDateFormat( "dd/MM/yyyy HH:mm:ss" );
    
    @Override
    protected String generateSql() {
        // SELECT * passes every view column to the getters. A column renamed in the view only
        // fails when its getter reads it, with an SQLException.
        return "SELECT *\n"
               + "FROM TDM_HOSPEDE\n"
               + "WHERE TDM_HOSPEDE.HOTEL=" + config.getProperties().getProperty("codEmpresaHotel" ) + "\n" + 
                   "ORDER BY CODUH";                                    
    }    
    
    @Override
    protected String generateSqlListLocations() {
        // The room list is keyed by the same CODUH column as the guest query, so getLocationName
        // works on rows from either query.
        return "SELECT *\n"
               + "FROM TDM_LOCAL\n"
               + "WHERE TDM_LOCAL.HOTEL=" + config.getProperties().getProperty("codEmpresaHotel" ) + "\n" + 
                   "ORDER BY CODUH";   
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        return (rs.getString( "CODUH" ) != null) ? rs.getString( "CODUH" ).trim() : "";
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        // The space is added only when SOBRENOME is non-null, so a null NOME with a present
        // SOBRENOME leaves a leading space.
        return ((rs.getString( "NOME" ) != null) ? rs.getString( "NOME" ).trim() : "") + ((rs.getString( "SOBRENOME" ) != null) ? " " + rs.getString("SOBRENOME").trim() : "");
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString( "IDENTIFICADOR" );
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        // Arrival and departure come straight from DATAHORACHEGADA and DATAHORAPARTIDA as
        // timestamps, and are null when the column is NULL.
        return rs.getTimestamp( "DATAHORACHEGADA" );
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp( "DATAHORAPARTIDA" );
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        // getFloat turns a NULL VLRDIARIA into 0.
        return rs.getFloat("VLRDIARIA");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        return (rs.getString( "RESERVANTE" ) != null) ? rs.getString( "RESERVANTE" ).trim() : "";
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return (rs.getString( "CNPJRESERVANTE" ) != null) ? rs.getString( "CNPJRESERVANTE" ).trim() : "";
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        return rs.getString( "TIPOHOSPEDE" );
    }
}
