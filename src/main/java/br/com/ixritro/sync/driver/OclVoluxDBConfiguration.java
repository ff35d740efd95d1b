/*
 * Sets database connection defaults plus codEmpresaHotel, the hotel's company code, and
 * filtroEspaco, whose label lists N for rooms, S for other spaces such as events, and empty for no
 * filter. It also sets nabsToErpFile to intfront.txt alongside the database keys.
 */
package br.com.ixritro.sync.driver;

public class OclVoluxDBConfiguration extends DatabaseConfiguration {
	
	public OclVoluxDBConfiguration() {
		super();
		super.getProperties().put( "databaseDriver", "com.microsoft.sqlserver.jdbc.SQLServerDriver" );
		super.getProperties().put( "databaseUrl", "jdbc:sqlserver://localhost:1433;databaseName=operacional" );
		super.getProperties().put( "databaseUsername", "tdm" );
		super.getProperties().put( "databasePassword", "CHANGE_ME" );
		super.getProperties().put( "codEmpresaHotel", "1" );
		super.getProperties().put( "codEmpresaHotelLabel", "Identificador do hotel no OCL Volux (Empresa)" );
		super.getProperties().put( "filtroEspaco", "" );
		super.getProperties().put( "filtroEspacoLabel", "Filtrar localizações conforme tipo (N = Habitacao/Quartos, S = Demais/Eventos, '' = Sem filtro)" );
		super.getProperties().put( "nabsToErpFile", "intfront.txt" );
		super.getProperties().put( "nabsToErpFileLabel", "Arquivo de sincronização NABS para ERP (intfront)" );
	}

}
