/*
 * Answers ERP queries about one room by running SQL and returning the rows as semicolon-separated
 * CSV text. Subclasses supply the two query strings and one getter per column. This class borrows
 * a connection, writes a header line, then appends one line per result row by calling the getters
 * in a fixed order. initErpQuery must run first: it builds the number format, reads the connection
 * properties and finds or creates the connection pool. That pool is kept in ClassSingleton keyed
 * by the Configuration, so adapters given the same configuration share one pool. Failures are
 * printed to standard output and rethrown as ErpQueryException.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpQueryAdapter;
import br.com.ixritro.sync.ErpQueryException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.util.ClassSingleton;
import br.com.ixritro.sync.util.DatabaseFactory;
import br.com.ixritro.sync.util.RoundRobinPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Driver de consulta de dados para o ERP utilizando base de dados como fonte de dados
 * 
 *
 */
public abstract class DatabaseErpQueryAdapter implements ErpQueryAdapter {
    /**
     * Kept for subclasses, which can read further properties from it.
     */
    protected Configuration config;
    private String databaseUrl;
    private String databaseUsername;
    private String databasePassword;

    /**
     * Holds the connection borrowed by the current call. After an SQLException it is closed and
     * set to null, so the finally block passes null to release instead of that connection.
     */
    private Connection conn;
    /**
     * A semicolon is used because nf writes a comma as its decimal separator, and a comma
     * separator would split every number in two.
     */
    private String CSVSEP = ";"; // Separator
    private String CSVEND = "\n"; // End line

    /**
     * sdfD is used only for the out date in getCsvReservationInfo. Item dates and the in date use
     * sdfDT, which includes the time.
     */
    private SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat sdfDT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Created in initErpQuery and null until then.
     */
    private NumberFormat nf;

    private RoundRobinPool<Connection> databasePool = null;

    /**
     * Must return a query for the given room whose columns the getLocation* getters can read.
     */
    protected abstract String generateReservationInfoSql(final String locationName);

    protected abstract String getLocationName(final ResultSet rs) throws SQLException;

    protected abstract String getLocationOccupantName(final ResultSet rs) throws SQLException;

    protected abstract int getLocationOccupants(final ResultSet rs) throws SQLException;

    protected abstract int getLocationReservation(final ResultSet rs) throws SQLException;

    protected abstract Date getLocationInDate(final ResultSet rs) throws SQLException, ParseException;

    protected abstract Date getLocationOutDate(final ResultSet rs) throws SQLException, ParseException;

    protected abstract float getLocationPrice(final ResultSet rs) throws SQLException;

    protected abstract String getLocationReserverName(final ResultSet rs) throws SQLException;

    protected abstract String getLocationReserverDocument(final ResultSet rs) throws SQLException;

    /**
     * Must return a query for the given room's entries whose columns the getItem* getters can
     * read.
     */
    protected abstract String generateExtractSql(final String locationName);

    protected abstract Date getItemDate(final ResultSet rs) throws SQLException;

    protected abstract String getItemAccount(final ResultSet rs) throws SQLException;

    protected abstract String getItemClient(final ResultSet rs) throws SQLException;

    protected abstract int getItemQuantity(final ResultSet rs) throws SQLException;

    protected abstract String getItemDescription(final ResultSet rs) throws SQLException;

    protected abstract double getItemUnitValue(final ResultSet rs) throws SQLException;

    protected abstract double getItemTotalValue(final ResultSet rs) throws SQLException;

    @Override
    public boolean initErpQuery(final Configuration config) throws ErpQueryException {
        // Formats with a dot for grouping and a comma for decimals, always with two decimal
        // places, e.g. 1234.5 becomes "1.234,50" and 0 becomes "0,00".
        final DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setGroupingSeparator('.');
        decimalFormatSymbols.setDecimalSeparator(',');
        nf = new DecimalFormat("#,###,##0.00", decimalFormatSymbols);

        this.config = config;
        databaseUrl = config.getProperties().getProperty("databaseUrl");
        databaseUsername = config.getProperties().getProperty("databaseUsername");
        databasePassword = config.getProperties().getProperty("databasePassword");

        // Reuses a pool already registered for this configuration. Only when there is none is a
        // new one built and stored, so later inits with the same configuration share it.
        databasePool = (RoundRobinPool<Connection>) ClassSingleton.objects.get(config);

        if (databasePool == null) {
            System.out.println("[ErpQuery] [INFO] Criando RoundRobinPool (" + databaseUrl + ")");
            databasePool = new RoundRobinPool<Connection>(new DatabaseFactory(
                    databaseUrl, databaseUsername, databasePassword));
            ClassSingleton.objects.put(config, databasePool);
        }

        try {
            // Loads the driver class named in databaseDriver. A missing class is rethrown as
            // ErpQueryException, after the pool has already been registered.
            Class.forName(config.getProperties().getProperty("databaseDriver"));
            return true;
        } catch (final ClassNotFoundException ex) {
            throw new ErpQueryException(ex);
        }
    }

    @Override
    public String getCsvExtract(final String locationName) throws ErpQueryException {
        String resp = "";
        // A null or empty room gives an empty string, with no header and no query.
        if ((locationName == null) || locationName.equals("")) {
            return resp;
        }

        Statement stmt = null;
        String sql = "";

        try {
            // A null from borrow goes to the general Exception branch below, which logs it and
            // wraps it.
            conn = databasePool.borrow();
            if (conn == null) throw new Exception("Problema ao tentar conectar no BD");

            sql = generateExtractSql(locationName);

            stmt = conn.createStatement();
            // Each query is limited to 30 seconds.
            stmt.setQueryTimeout(30);

            // The header is always written first, so a query with no rows returns only this line.
            resp += "ItemDate" + CSVSEP
                    + "ItemAccount" + CSVSEP
                    + "ItemClient" + CSVSEP
                    + "ItemQuantity" + CSVSEP
                    + "ItemDescription" + CSVSEP
                    + "ItemUnitValue" + CSVSEP
                    + "ItemTotalValue" + CSVEND;
            final ResultSet resultSet = stmt.executeQuery(sql);
            while (resultSet.next()) {
                // Fields are joined by string concatenation, so a getter that returns null is
                // written as the text "null".
                resp += sdfDT.format(this.getItemDate(resultSet));
                resp += CSVSEP;
                resp += this.getItemAccount(resultSet);
                resp += CSVSEP;
                resp += this.getItemClient(resultSet);
                resp += CSVSEP;
                resp += this.getItemQuantity(resultSet);
                resp += CSVSEP;
                resp += this.getItemDescription(resultSet);
                resp += CSVSEP;
                // Both values go through nf and are written with two decimals, e.g. 2.5 becomes
                // "2,50".
                resp += nf.format(this.getItemUnitValue(resultSet));
                resp += CSVSEP;
                resp += nf.format(this.getItemTotalValue(resultSet));
                resp += CSVEND;
            }
        } catch (final SQLException e) {
            // On an SQL error the connection is closed and the reference dropped, so that
            // connection is not passed back to release.
            System.out.println("[ErpQuery] [ERROR] [getCsvExtract] Não foi possivel conectar na base (" + e.getMessage() + ")");
            try {
                conn.close();
            } catch (final Exception e1) {
                // Não faz nada
            } finally {
                conn = null;
            }
            throw new ErpQueryException(e);
        } catch (final Exception e) {
            // Other failures, such as the null connection case, keep conn as it is and log the SQL
            // text for diagnosis.
            System.out.println("[ErpQuery] [ERROR] [getCsvExtract] (" + sql + " - " + e.getMessage() + ")");
            throw new ErpQueryException(e);
        } finally {
            // Runs on every path, including after a return value has been built. It hands back
            // either the borrowed connection or null, then closes the statement.
            databasePool.release(conn);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (final Exception e) {
                    // Não faz nada
                }
            }
        }
        return resp;
    }

    @Override
    public String getCsvReservationInfo(final String locationName) throws ErpQueryException {
        String resp = "";
        // Same guard as getCsvExtract: no room gives an empty string.
        if ((locationName == null) || locationName.equals("")) {
            return resp;
        }

        Statement stmt = null;
        String sql = "";

        try {
            conn = databasePool.borrow();
            if (conn == null) throw new Exception("Problema ao tentar conectar no BD");

            sql = generateReservationInfoSql(locationName);

            stmt = conn.createStatement();
            stmt.setQueryTimeout(30);

            // There are nine columns, and the loop below must append its fields in exactly this
            // order.
            resp += "LocationName" + CSVSEP

                    + "LocationReservation" + CSVSEP
                    + "LocationOccupantName" + CSVSEP

                    + "LocationInDate" + CSVSEP
                    + "LocationOutDate" + CSVSEP

                    + "LocationOccupants" + CSVSEP
                    + "LocationPrice" + CSVSEP

                    + "LocationReserverName" + CSVSEP
                    + "LocationReserverDocument" + CSVEND;

            final ResultSet resultSet = stmt.executeQuery(sql);
            while (resultSet.next()) {

                resp += this.getLocationName(resultSet);
                resp += CSVSEP;

                resp += this.getLocationReservation(resultSet);
                resp += CSVSEP;
                resp += this.getLocationOccupantName(resultSet);
                resp += CSVSEP;

                // The in date is written with its time, but the out date uses sdfD and has no
                // time, e.g. "dd/MM/yyyy".
                resp += sdfDT.format(this.getLocationInDate(resultSet));
                resp += CSVSEP;
                resp += sdfD.format(this.getLocationOutDate(resultSet));
                resp += CSVSEP;

                resp += this.getLocationOccupants(resultSet);
                resp += CSVSEP;

                // nf formats the float price, e.g. 150 becomes "150,00".
                resp += nf.format(this.getLocationPrice(resultSet));
                resp += CSVSEP;
                resp += this.getLocationReserverName(resultSet);
                resp += CSVSEP;
                resp += this.getLocationReserverDocument(resultSet);
                resp += CSVEND;
            }
        } catch (final SQLException e) {
            System.out.println("[ErpQuery] [ERROR] [getCsvReservationInfo] Não foi possivel conectar na base (" + e.getMessage() + ")");
            try {
                conn.close();
            } catch (final Exception e1) {
                // Não faz nada
            } finally {
                conn = null;
            }
            throw new ErpQueryException(e);
        } catch (final Exception e) {
            // A ParseException thrown by the date getters ends up here, and is logged together
            // with the SQL that was run.
            System.out.println("[ErpQuery] [ERROR] [getCsvReservationInfo] (" + sql + " - " + e.getMessage() + ")");
            throw new ErpQueryException(e);
        } finally {
            // As in getCsvExtract, release and statement close run on every path.
            databasePool.release(conn);
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (final Exception e) {
                    // Não faz nada
                }
            }
        }
        return resp;
    }
}
