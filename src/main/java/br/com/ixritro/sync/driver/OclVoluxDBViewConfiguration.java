/*
 * Presets the connection settings and the hotel and sync-file settings for the view-based variant.
 * The hotel and file settings are each paired with a key ending in Label that holds display text.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxDBViewConfiguration extends DatabaseConfiguration {
    public OclVoluxDBViewConfiguration () {
        super.getProperties().put( "databaseDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver");
        super.getProperties().put( "databaseUrl", "jdbc:sqlserver://localhost:1433;databaseName=Voluxinterf");
        super.getProperties().put( "databaseUsername", "sync_user" );
        super.getProperties().put( "databasePassword", "CHANGE_ME" );
        
        //Configuracoes especificas
        super.getProperties().put( "codEmpresaHotel", "1");
        // The value stored under codEmpresaHotel is what the view adapter's queries compare with
        // HOTEL in TDM_HOSPEDE and TDM_LOCAL.
        super.getProperties().put( "codEmpresaHotelLabel", "Identificador do hotel no OCL Volux (Hotel)");

        super.getProperties().put("nabsToErpFile", "intfront.txt" );
        super.getProperties().put("nabsToErpFileLabel", "Arquivo de sincronização NABS para ERP (intfront)" );        
    }
}
