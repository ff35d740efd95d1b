/*
 * Supplies the SQL text that the database loader runs for occupancy and location names.
 */
package br.com.ixritro.sync.driver.general;

import br.com.ixritro.sync.config.Configuration;

public interface DatabaseOccupancyMapSqlGenerator
{
	public String generateSqlOccupancyMap(Configuration config);

	public String generateSqlLocationsList(Configuration config);
}
