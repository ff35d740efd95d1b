/*
 * Creates JDBC connections from a fixed URL and credentials, and decides whether an existing
 * connection can still be used, for a generic pool through the ElementFactory contract. Driver
 * failures during creation surface as CreateElementException, keeping only the SQL message.
 */
package br.com.ixritro.sync.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.firebirdsql.jdbc.FBConnection;

public class DatabaseFactory implements ElementFactory<Connection> {

    private String url;
    private String username;
    private String password;

    public DatabaseFactory(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    @Override
    public Connection createElement() throws CreateElementException {
        try {
            // This sets the global DriverManager login timeout, so it affects every connection
            // attempt in the JVM.
            DriverManager.setLoginTimeout(30);
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException ex) {
            throw new CreateElementException(ex.getMessage());
        }
    }

    @Override
    public boolean checkElement(Connection conn) {
        try {
            if (conn == null || conn.isClosed()) {
                return false;
            } else {
                // Exact class match: an open FBConnection is accepted without the isValid round
                // trip, while subclasses still go through isValid.
                if (conn.getClass() == FBConnection.class) {
                    return true;
                } else if (conn.isValid(30)) {
                    return true;
                } else {
                    // A connection that fails validation is closed here, so the caller must
                    // discard it.
                    conn.close();
                    return false;
                }
            }
        } catch (SQLException ex) {
            // Any SQL error while checking counts as unusable.
            return false;
        }
    }
}
