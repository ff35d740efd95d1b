/*
 * Wires the SHC driver into the occupancy-map adapter: a database loader built from
 * SHCLocationConverter and the SHC SQL generator feeds a CSV output preparator. main builds the
 * same loader on its own against an SHCConfiguration whose URL and login are overridden. It then
 * prints the category list, followed by each loaded Location.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.config.Configuration;
import br.com.ixritro.sync.data.Location;
import br.com.ixritro.sync.driver.general.DatabaseOccupancyMapLoader;
import br.com.ixritro.sync.driver.general.ErpToNabsCsvOutputPreparator;
import br.com.ixritro.sync.driver.general.OccupancyMapErpToNabsAdapter;

import java.util.Map;

public class SHCErpToNabsAdapter extends OccupancyMapErpToNabsAdapter {
    public SHCErpToNabsAdapter () {
        super( new DatabaseOccupancyMapLoader(
                    new SHCLocationConverter(),
                    new SHCDatabaseOccupancyMapSqlGenerator()
        ),
                
                new ErpToNabsCsvOutputPreparator()
        );
    }        
        
 
    public static void main( String[] args ) {
        Configuration config = new SHCConfiguration();

        // The shc.databaseUrl system property, when set, replaces the fixed default URL.
        config.getProperties().put( "databaseUrl", System.getProperty( "shc.databaseUrl", "jdbc:sqlserver://customer-db.example:1433;databaseName=CLUBDB" ) );
        config.getProperties().put( "databaseUsername", "wifi_user" );
        config.getProperties().put( "databasePassword", "CHANGE_ME" );

        DatabaseOccupancyMapLoader loader = new DatabaseOccupancyMapLoader(
                new SHCLocationConverter(),
                new SHCDatabaseOccupancyMapSqlGenerator()
        );
        
        try {
            // Categories are printed first, then the full map. A failure in either call is caught
            // below, so the map is not printed when loading the list fails.
            for( String key : loader.loadLocationsList( config ) ) {
                System.out.println( key );
            }

            Map<String, Location> occupancyMap = loader.loadOccupancyMap( config );
            for( String key : occupancyMap.keySet() ) {
                System.out.println( occupancyMap.get(key) );
            }
        }
        catch( Exception ex ) {
            // Errors go only to standard error, and main then returns normally.
            ex.printStackTrace();
        }
    }

}
