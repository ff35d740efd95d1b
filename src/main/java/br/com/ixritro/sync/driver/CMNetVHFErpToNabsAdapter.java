/*
 * Builds the SQL that lists in-house guests of one hotel, chosen by the cmId property, and maps
 * each result row to the location fields the base adapter asks for. initErpToNabs sets a table
 * prefix and a null-replacement function from the configured driver, then hands off to the base
 * initialization. generateSql and generateSqlListLocations splice both values into their text, so
 * initialization must run before either query is built. Each row is one guest of a checked-in
 * reservation, and every getter reads that same row.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class CMNetVHFErpToNabsAdapter extends DatabaseErpToNabsAdapter {
    /**
     * Schema qualifier put before each table name; it is empty unless the driver is SQL Server.
     */
    private String tablePrefix;
    /**
     * SQL function that replaces NULL with a default, since SQL Server and the other dialect spell
     * it differently.
     */
    private String isNullFunction;

    @Override
    public boolean initErpToNabs(Configuration config) throws ErpToNabsException {
        // For a SQL Server URL ending in databaseName=CM, the text after the last equals sign
        // gives the prefix "CM.".
        if(config.getProperties().getProperty("databaseDriver").endsWith("SQLServerDriver")) {
            this.tablePrefix = config.getProperties().getProperty("databaseUrl").substring(config.getProperties().getProperty("databaseUrl").lastIndexOf("=")+1)+".";
            this.isNullFunction = "ISNULL";
        } else {
            this.tablePrefix = "";
            this.isNullFunction = "NVL";
        }

        return super.initErpToNabs(config);
    }

    @Override
    protected String generateSql() {
        // Keeps reservations with status 2 whose guest movement has an actual arrival and no
        // actual departure, one row per guest. Document rows are joined three times, with
        // IDDOCUMENTO -2, 8 and 7, to fill CPF, PASSAPORTE and DOC3, which stay NULL when the
        // guest lacks that document.
        return "SELECT " +
               " R.CODUH, R.NUMRESERVA, R.IDRESERVASFRONT, R.ADULTOS, R.VLRDIARIA, " +
               "  P.NOME as RESERVANTE, P.NumDocumento, R.ContratoInicial, " +
               "  TH.CODREDUZIDO, " +
               "  R.DATACHEGADAREAL AS DATACHEGADA, " +
               "  R.HORACHEGADAREAL AS HORACHEGADA, " +
               "  R.DATAPARTPREVISTA AS DATAPARTIDA, " +
               "  R.HORAPARTPREVISTA AS HORAPARTIDA, " +
               "  H.IDHOSPEDE, H.NOME, H.SOBRENOME, H.DATANASCIMENTO, " +
               "  HCPF.NUMDOCUMENTO AS CPF, HPASS.NUMDOCUMENTO AS PASSAPORTE, HDOC3.NUMDOCUMENTO AS DOC3 " +
               "FROM  " +
               tablePrefix+"RESERVASFRONT R " +
               "  JOIN "+tablePrefix+"MOVIMENTOHOSPEDES M ON R.IDRESERVASFRONT = M.IDRESERVASFRONT " +
               "  JOIN "+tablePrefix+"HOSPEDE H ON H.IDHOSPEDE = M.IDHOSPEDE " +
               "  LEFT OUTER JOIN "+tablePrefix+"TIPOHOSPEDE TH ON "+this.isNullFunction+"(M.IDTIPOHOSPEDE,0) = TH.IDTIPOHOSPEDE AND R.IDHOTEL = TH.IDHOTEL " +
               "  LEFT OUTER JOIN "+tablePrefix+"DOCPESSOA HCPF ON H.IDHOSPEDE = HCPF.IDPESSOA AND HCPF.IDDOCUMENTO=-2 " +
               "  LEFT OUTER JOIN "+tablePrefix+"DOCPESSOA HPASS ON H.IDHOSPEDE = HPASS.IDPESSOA AND HPASS.IDDOCUMENTO=8 " +
               "  LEFT OUTER JOIN "+tablePrefix+"DOCPESSOA HDOC3 ON H.IDHOSPEDE = HDOC3.IDPESSOA AND HDOC3.IDDOCUMENTO=7 " +
               "  LEFT OUTER JOIN "+tablePrefix+"PESSOA P ON "+this.isNullFunction+"(R.ClienteReservante,0) = P.IdPessoa " +
               "WHERE " +
               "R.IDHOTEL = "+this.config.getProperties().getProperty("cmId")+ " " +
               " AND R.STATUSRESERVA = 2 " +                                                              // Reserva em status de CheckIn
               "  AND M.DATACHEGREAL IS NOT NULL " +
               "  AND M.DATAPARTREAL IS NULL ORDER BY R.CODUH";
    }

    @Override
    protected String generateSqlListLocations() {
        return "SELECT CODUH, DESCRICAO FROM "+this.tablePrefix+"UH WHERE IDHOTEL = "+this.config.getProperties().getProperty("cmId") + " ORDER BY CODUH";
    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        return getStringTrim(rs, "CODUH");
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        String documento;
        // Takes the first usable document in the order CPF, passport, DOC3 and appends it after a
        // semicolon. CPF and passport need more than three trimmed characters, DOC3 at least
        // three; with CPF NULL and passport " AB12 " the result is "NOME SOBRENOME;AB12".
        if(rs.getString("CPF")!=null && rs.getString("CPF").trim().length()>3) {
            documento = ";"+rs.getString("CPF").trim();
        } else if(rs.getString("PASSAPORTE")!=null && rs.getString("PASSAPORTE").trim().length()>3) {
            documento = ";"+rs.getString("PASSAPORTE").trim();
        } else if (rs.getString("DOC3")!=null && rs.getString("DOC3").trim().length()>=3) {
            documento = ";"+rs.getString("DOC3").trim();
        } else {
            documento = "";
        }

        return getStringTrim(rs, "NOME")+" "+getStringTrim(rs, "SOBRENOME")+documento;
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        // Always one, because the query yields a separate row for every guest.
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        return rs.getString("NUMRESERVA");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp("HORACHEGADA");
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp("DATAPARTIDA");
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        return rs.getFloat("VLRDIARIA");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        return getStringTrim(rs, "RESERVANTE");
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        // A NULL document gives an empty string; otherwise the document and contract are joined
        // with a dash, e.g. "123" and 45 give "123-45", and a NULL contract reads as 0, giving
        // "123-0".
        return rs.getString("NumDocumento") == null ? "" : getStringTrim(rs, "NumDocumento") + "-" + rs.getInt("ContratoInicial");
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        return getStringTrim(rs, "CODREDUZIDO");
    }
}
