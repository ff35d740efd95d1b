/*
 * Reads pending ticket rows from a database and hands them on as newline-separated text, then
 * marks each confirmed row as processed. initErpToNabs must run first: it reads the connection
 * properties, reuses or creates a connection pool shared through ClassSingleton under the same
 * Configuration key, and loads the driver class. processErpToNabs records each row's content
 * against its identifier, and confirmErpToNabs looks each confirmed line up there to run the
 * subclass update.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.ErpToNabsAdapter;
import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.NabsToErpException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.util.ClassSingleton;
import br.com.ixritro.sync.util.DatabaseFactory;
import br.com.ixritro.sync.util.RoundRobinPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseTicketErpToNabsAdapter implements ErpToNabsAdapter {

	protected Configuration config;
	
	private String databaseUrl;
	private String databaseUsername;
	private String databasePassword;
	private Connection conn;
	/**
	 * Holds content-to-identifier pairs from one process call until they are confirmed; rows with
	 * identical content share one key, so only the later identifier is kept.
	 */
	private Map<String,String> mapDataToIdentifier = new HashMap<String,String>();
	private RoundRobinPool<Connection> databasePool = null;
	
	protected abstract String generateSql();
	
	protected abstract String generateSqlConfirmation( String identifier );
	
	protected abstract String getTicketContent( ResultSet rs ) throws SQLException;
	
	protected abstract String getTicketIdentifier( ResultSet rs ) throws SQLException;
	
	@Override
	public boolean initErpToNabs( Configuration config ) throws ErpToNabsException {

		this.config = config;

		databaseUrl = config.getProperties().getProperty( "databaseUrl" );
		databaseUsername = config.getProperties().getProperty( "databaseUsername" );
		databasePassword = config.getProperties().getProperty( "databasePassword" );

		// verifica se o RoundRobinPool ja foi criado para essa config
		databasePool = (RoundRobinPool<Connection>)ClassSingleton.objects.get( config );
		// Only the first adapter built with a given Configuration creates and registers the pool;
		// later ones reuse it.
		if( databasePool == null ) {
			System.out.println( "[ErpToNabs] [INFO] Criando RoundRobinPool (" + databaseUrl + ")" );
			databasePool = new RoundRobinPool<Connection>( new DatabaseFactory( databaseUrl, databaseUsername, databasePassword ) );
			ClassSingleton.objects.put( config, databasePool );
		}

		try {
			Class.forName( config.getProperties().getProperty( "databaseDriver" ) );
			return true;
		}
		catch( Exception e ) {
			throw new ErpToNabsException( e );
		}

	}

	@Override
	public String processErpToNabs() throws ErpToNabsException {

		Statement stmt = null;

		try {

			// The connection is kept in the conn field so the finally block can return it to the
			// pool even after an exception.
			conn = databasePool.borrow();
			if( conn == null ) {
				throw new Exception( "Problema ao tentar conectar no BD" );
			}

			stmt = conn.createStatement();
			stmt.setQueryTimeout( 30 );

			ResultSet rs = stmt.executeQuery( generateSql() );

			String syncData = "";
			while( rs.next() ) {
				// Content is read a second time for the map key, so getTicketContent must return
				// the same text on repeated calls for one row.
				syncData += getTicketContent(rs) + "\n";
				mapDataToIdentifier.put( getTicketContent(rs), getTicketIdentifier(rs) );
			}
			// An empty result gives null rather than an empty string.
			if( syncData.length()>0 ) {
				return syncData;
			}
			else {
				return null;
			}

		}
		catch( SQLException e ) {
			System.out.println( "[ErpToNabs] [ERROR] processErpToNabs: Não foi possivel conectar na base (" + e.getMessage() + ")" );
			// On a SQL error the connection is closed and conn set to null, so the finally block
			// passes null to release instead of the broken connection.
			try { conn.close(); } catch( Exception e1 ) { }
			finally { conn = null; }
			throw new ErpToNabsException( e );
		}
		catch( Exception e ) {
			System.out.println( "[ErpToNabs] [ERROR] processErpToNabs: " + e.getMessage() );
			e.printStackTrace();
			throw new ErpToNabsException( e );
		}
		finally {

			// devolve a conexao ao pool
			databasePool.release( conn );

			try { if( stmt != null ) { stmt.close(); } } catch( Exception e ) { }

		}

	}

	@Override
	public boolean confirmErpToNabs( String data ) throws ErpToNabsException {

		try {

			Statement stmt = null;
			String sql = "";
			String identifier = "";

			// dividi o conteúdo em linhas, para executar o update uma a uma
			for( String singleData : data.split( "\n" ) ) {

				// Empty pieces from consecutive newlines are skipped; each other line gets its own
				// borrowed connection and statement.
				if( singleData.equals("") ) {
					continue;
				}

				try {

					conn = databasePool.borrow();
					if( conn == null ) {
						throw new Exception( "Problema ao tentar conectar no BD" );
					}

					// remove consumes the pair, so confirming the same line twice fails the second
					// time with identifier==null.
					identifier = mapDataToIdentifier.remove( singleData );

					if( identifier == null ) {
						throw new Exception("identifier==null");
					}

					sql = generateSqlConfirmation( identifier );

					stmt = conn.createStatement();
					stmt.setQueryTimeout( 30 ); // set timeout to 30 sec.

					// Only an update count of exactly 1 logs OK; any other count logs FAIL and the
					// loop goes on.
					System.out.println( "[ErpToNabs] [INFO] Resultado: " + ( stmt.executeUpdate( sql )==1 ? "OK" : "FAIL" ) );

				}
				catch( SQLException e ) {
					System.out.println( "[ErpToNabs] [ERROR] processNabsToErp: Não foi possivel conectar na base (" + e.getMessage() + ")" );
					try { conn.close(); } catch( Exception e1 ) { }
					finally { conn = null; }
					throw new NabsToErpException( e );
				}
				catch( Exception e ) {
					System.out.println( "[ErpToNabs] [ERROR] processNabsToErp: (" + sql + " - " + e.getMessage() + ")" );
					throw new NabsToErpException( e );
				}
				finally {

					// devolve a conexao ao pool
					databasePool.release( conn );

					try { if( stmt != null ) { stmt.close(); } } catch( Exception e ) { }
				}

			}

			return true;
		}
		catch( Exception ex ) {
			// A failure on any line stops the loop and reaches the caller as ErpToNabsException,
			// while lines already updated stay updated.
			throw new ErpToNabsException( ex );
		}

	}

}
