/*
 * Reads locations from a JDBC database and turns each row into a Location through the injected
 * converter, taking the SQL text from the injected generator. Both public methods set up a
 * connection pool on first use, borrow one connection, run a single query with a 30-second timeout
 * and hand the connection back in finally. The pool is shared between loader instances through
 * ClassSingleton, keyed by the Configuration object. loadLocationsList returns distinct location
 * names and only logs its errors, while loadOccupancyMap merges rows that share a name and wraps
 * its errors in ErpToNabsException.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.ErpToNabsException;
import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.util.ClassSingleton;
import br.com.ixritro.sync.util.DatabaseFactory;
import br.com.ixritro.sync.util.RoundRobinPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DatabaseOccupancyMapLoader implements OccupancyMapLoader
{
	protected Configuration config;
	
	private String databaseUrl;
	private String databaseUsername;
	private String databasePassword;
	/**
	 * Set to the connection borrowed by the most recent query; loadOccupancyMap sets it to null
	 * after closing it on a SQL error, so its finally block skips the release.
	 */
	private java.sql.Connection conn;

	/**
	 * Stays null until the first query; a null value is what makes either method call
	 * initDatabasePool.
	 */
	private RoundRobinPool<Connection> databasePool = null;
        
	private final LocationConverter<ResultSet> converter;
	private final DatabaseOccupancyMapSqlGenerator sqlGenerator;

	public DatabaseOccupancyMapLoader(LocationConverter<ResultSet> converter, DatabaseOccupancyMapSqlGenerator sqlGenerator)
	{
		this.converter = converter;
		this.sqlGenerator = sqlGenerator;
	}

	/**
	 * Reads URL, user and password from the configuration properties, then reuses the pool already
	 * registered in ClassSingleton.objects for this exact Configuration key, or creates and
	 * registers a new one, so loaders given the same configuration share connections. It then
	 * loads the JDBC driver class named by databaseDriver; a missing or wrong class name surfaces
	 * as ErpToNabsException.
	 */
	private void initDatabasePool(Configuration config) throws ErpToNabsException
	{
		this.config = config;

		databaseUrl = config.getProperties().getProperty("databaseUrl");
		databaseUsername = config.getProperties().getProperty("databaseUsername");
		databasePassword = config.getProperties().getProperty("databasePassword");

		databasePool = (RoundRobinPool<Connection>) ClassSingleton.objects.get(config);
		if (databasePool == null)
		{
			System.out.println("[ErpToNabs] [INFO] Criando RoundRobinPool (" + databaseUrl + ")");
			databasePool = new RoundRobinPool<Connection>(new DatabaseFactory(databaseUrl, databaseUsername, databasePassword));
			ClassSingleton.objects.put(config, databasePool);
		}

		try
		{
			Class.forName(config.getProperties().getProperty("databaseDriver"));
		}
		catch (Exception e)
		{
			throw new ErpToNabsException(e);
		}
	}

	@Override
	public List<String> loadLocationsList(Configuration config)
	{
		Set<String> locationsErp = new HashSet<String>();

		// A null SQL means the generator has no locations query for this configuration; the method
		// then returns an empty list without touching the database.
		if (sqlGenerator.generateSqlLocationsList(config) != null)
		{
			Statement stmt = null;
			try
			{
				if (databasePool == null)
					initDatabasePool(config);

				conn = databasePool.borrow();
				if (conn == null)
					throw new Exception("Problema ao tentar conectar no BD");

				stmt = conn.createStatement();
				stmt.setQueryTimeout(30); // set timeout to 30 sec.

				ResultSet rs = stmt.executeQuery(sqlGenerator.generateSqlLocationsList(config));

				while (rs.next())
				{
					// The set drops duplicate names, so each location appears once; list order
					// follows HashSet iteration, not the query order.
					locationsErp.add(converter.getLocation(rs).getName());
				}
			}
			catch (Exception ee)
			{
				// Errors are only logged, so the caller gets whatever names were collected before
				// the failure, possibly none.
				System.out.println("[ALERT] Não foi possível carregar a lista de locais do ERP (" + ee.getMessage() + ")");
			}
			finally
			{
				if (conn != null)
				{
					databasePool.release(conn);
				}

				// Closing the statement closes its result set too.
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (Exception e)
					{
						//ignora erro
					}
				}
			}
		}

		return new ArrayList(locationsErp);
	}

	@Override
	public Map<String, Location> loadOccupancyMap(Configuration config) throws ErpToNabsException
	{
		Location locationCurrent = null;
		Statement stmt = null;
		// TreeMap keeps the result sorted by location name.
		Map<String, Location> locationsNew = new TreeMap<String, Location>();

		Location locationNew;
		try
		{
			if (databasePool == null)
				initDatabasePool(config);

			conn = databasePool.borrow();
			if (conn == null)
				throw new Exception("Problema ao tentar conectar no BD");

			stmt = conn.createStatement();
			stmt.setQueryTimeout(30); // set timeout to 30 sec.

			ResultSet rs = stmt.executeQuery(sqlGenerator.generateSqlOccupancyMap(config));

			while (rs.next())
			{
				locationNew = converter.getLocation(rs);
				
				// Rows sharing a name are folded together: the newer row's object replaces the
				// stored one after taking on its occupant count and name. For example, a row A
				// with 2 occupants followed by a row A with 1 leaves one entry A with 3 occupants
				// that holds both occupant names.
				locationCurrent = locationsNew.get(locationNew.getName());
				if (locationCurrent != null)
				{
					locationNew.setOccupants(locationNew.getOccupants() + locationCurrent.getOccupants());
					locationNew.appendOccupantName(locationCurrent.getOccupantName());
				}
				locationsNew.put(locationNew.getName(), locationNew);
			}
		}
		catch (SQLException e)
		{
			// On a SQL error the connection is closed rather than returned to the pool, and conn
			// is nulled so the finally block does not release it.
			System.out.println("[ErpToNabs] [ERROR] processErpToNabs: Não foi possivel conectar na base (" + e.getMessage() + ")");
			try
			{
				conn.close();
			}
			catch (Exception e2)
			{
				//ignora o erro
			}
			finally
			{
				conn = null;
			}
			throw new ErpToNabsException(e);
		}
		catch (Exception e)
		{
			System.out.println("[ErpToNabs] [ERROR] processErpToNabs: " + e.getMessage());
			e.printStackTrace();
			throw new ErpToNabsException(e);
		}
		finally
		{
			if (conn != null)
				databasePool.release(conn);

			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (Exception e)
				{
					//ignora erro
				}
			}
		}
		
		return locationsNew;
	}

}
