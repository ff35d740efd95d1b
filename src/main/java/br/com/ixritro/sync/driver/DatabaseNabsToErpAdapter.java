/*
 * Runs SQL built from NABS protocol messages against an ERP database and logs the outcome.
 * initNabsToErp reads the connection properties, reuses or creates a RoundRobinPool of connections
 * stored in ClassSingleton under the Configuration object, and loads the JDBC driver class; it
 * must run before processNabsToErp. processNabsToErp borrows a pooled connection, gets the SQL
 * text from the subclass's generateSql, and runs it as a batch, a query, an insert or a plain
 * statement. Subclasses may override prepareResult to format SELECT results for the log.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.NabsToErpAdapter;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.util.ClassSingleton;
import br.com.ixritro.sync.util.DatabaseFactory;
import br.com.ixritro.sync.util.RoundRobinPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public abstract class DatabaseNabsToErpAdapter implements NabsToErpAdapter {

    protected Configuration config;
    private String databaseUrl;
    private String databaseUsername;
    private String databasePassword;
    /**
     * Connection borrowed for the current processNabsToErp call; on an SQLException it is closed
     * and set to null before the finally block hands it back to the pool.
     */
    private Connection conn;
    private RoundRobinPool<Connection> databasePool = null;

    /**
     * Retorna o SQL a ser processado no ERP.
     *
     * @param data Dados do protocolo
     * @return
     */
    protected abstract String generateSql(String data);

    /**
     * Retorna resultado no formato desejado no protocolo NABS.
     *
     * @param rs
     * @return Resultado
     * @throws SQLException
     */
    protected String prepareResult(ResultSet rs) throws SQLException {
        // Default used when a subclass does not override it; its text only reaches the log, after
        // a SELECT.
        return "Não implementado";
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean initNabsToErp(Configuration config) throws NabsToErpException {
        this.config = config;
        databaseUrl = config.getProperties().getProperty("databaseUrl");
        databaseUsername = config.getProperties().getProperty("databaseUsername");
        databasePassword = config.getProperties().getProperty("databasePassword");

        // The pool is keyed by the Configuration object, so adapters given the same Configuration
        // share one pool, possibly one created by the ERP-to-NABS adapter.
        databasePool = (RoundRobinPool<Connection>) ClassSingleton.objects.get(config);
        if (databasePool == null) {
            System.out.println("[NabsToErp] [INFO] Criando RoundRobinPool (" + databaseUrl + ")");
            databasePool = new RoundRobinPool<Connection>(new DatabaseFactory(databaseUrl, databaseUsername, databasePassword));
            ClassSingleton.objects.put(config, databasePool);
        }

        try {
            // The pool is already registered before this line, so a missing driver class still
            // leaves the pool stored when NabsToErpException is thrown.
            Class.forName(config.getProperties().getProperty("databaseDriver"));
            return true;
        } catch (ClassNotFoundException ex) {
            throw new NabsToErpException(ex);
        }
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public boolean processNabsToErp(String data) throws NabsToErpException {
        // Empty input does nothing and still returns true.
        if (!data.equals("")) {
            Statement stmt = null;
            String sql = "";
            try {
                conn = databasePool.borrow();
                if (conn == null) {
                    throw new Exception("Problema ao tentar conectar no BD");
                }

                sql = generateSql(data);

                stmt = conn.createStatement();
                stmt.setQueryTimeout(30); // 30 segundos para executar.

                System.out.println("[NabsToErp] [INFO] Executar: " + sql);
                // Multi-statement text is split on ";\n" and each piece runs in one batch; pieces
                // of five characters or fewer are dropped. Example: "INSERT a;\nUPDATE b;\n" gives
                // two batch entries.
                if (sql.contains(";\n")) {
                    for (String sqlTemp : sql.split(";\n")) {
                        if (sqlTemp.length() > 5) {
                            stmt.addBatch(sqlTemp);
                        }
                    }
                    // Per-statement counts are summed and joined with "/", e.g. {1,0} logs
                    // "Inserido (1/0)", while {0,0} logs "Não inserido".
                    int[] countBatch = stmt.executeBatch();
                    int countTotal = 0;
                    String countString = "";
                    for (int count : countBatch) {
                        countTotal += count;
                        countString += "/" + count;
                    }
                    countString = countString.substring(1);
                    System.out.println("[NabsToErp] [INFO] Resultado: " + (countTotal >= 1 ? "Inserido (" + countString + ")" : "Não inserido"));
                } else if (sql.trim().toUpperCase().startsWith("SELECT")) {
                    ResultSet rs = stmt.executeQuery(sql);
                    System.out.println("[NabsToErp] [INFO] Resultado: " + prepareResult(rs));
                } else if (sql.trim().toUpperCase().startsWith("INSERT")) {
                    // Only an update count of exactly 1 is logged as inserted.
                    System.out.println("[NabsToErp] [INFO] Resultado: " + (stmt.executeUpdate(sql) == 1 ? "Inserido" : "Não inserido"));
                } else if (sql.trim().length() > 0) {
                    // The logged word reflects execute's return value, which is true only when the
                    // first result is a ResultSet.
                    System.out.println("[NabsToErp] [INFO] Resultado: " + (stmt.execute(sql) ? "Sucesso" : "Erro"));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                System.out.println("[NabsToErp] [ERROR] processNabsToErp: Problema com a base de dados (" + e.getMessage() + ")");
                try {
                    conn.close();
                } catch (Exception e1) {
                } finally {
                    conn = null;
                }
                throw new NabsToErpException(e);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("[NabsToErp] [ERROR] processNabsToErp: (" + sql + " - " + e.getMessage() + ")");
                throw new NabsToErpException(e);
            } finally {
                // Runs on every path, including after the SQL error path has set conn to null.
                databasePool.release(conn);
                if (stmt != null) {
                    try {
                        stmt.close();
                        stmt = null;
                    } catch (Exception e1) {
                        stmt = null;
                    }
                }
            }
        }

        return true;
    }
}
