/*
 * Supplies the queries and column readers that DatabaseErpToNabsAdapter uses to list occupied
 * locations. A stay qualifies when checked in, not checked out, not flagged AVULSA='S', and
 * charged a daily rate recently enough to pass the HAVING test. There is one row per stay,
 * occupant and company. Each getter reads one column of that row, trimming strings and turning
 * null into an empty string where it checks.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;

public class LexsisQueopsDBErpToNabsAdapter extends DatabaseErpToNabsAdapter {

	@Override
	protected String generateSql() {
		String lastBillingDate;
		// A driver class name ending in SQLServerDriver gets GETDATE()-2, any other gets 'now'-2,
		// and the HAVING clause compares the latest daily date with it.
		if(config.getProperties().getProperty( "databaseDriver" ).endsWith("SQLServerDriver"))
		{
			lastBillingDate = "GETDATE()-2";
		}
		else
		{
			lastBillingDate = "'now'-2";
		}
		// EMPRESAS is matched on the client's company when that is positive, otherwise on the text
		// of CLIENTE_FATURA before its first space; LEFT JOINs keep stays without a match, whose
		// columns then read as null.
		return  "SELECT ESTADIAS.ESTADIA, ESTADIAS.APARTAMENTO, ESTADIAS.DTHR_CHECKIN, ESTADIAS.CLIENTE_FATURA, ESTADIAS.SAIDA_PREVISTA,\n" +
			"   MAX(DIARIAS.VALOR_DIARIA) AS VALOR_DIARIA, MAX(DIARIAS.DATA) AS ULTIMA_DIARIA,\n" +
			"   MEMBROS.CLIENTE, MEMBROS.NOME,\n" +
			"   EMPRESAS.EMPRESA, EMPRESAS.NOME_FANTASIA, EMPRESAS.CGC\n" +
			" FROM ESTADIAS\n" +
			"   LEFT JOIN DIARIAS ON ESTADIAS.ESTADIA = DIARIAS.ESTADIA\n" +
			"   LEFT JOIN MEMBROS ON ESTADIAS.ESTADIA = MEMBROS.ESTADIA AND MEMBROS.CLIENTE IS NOT NULL\n" +
			"   LEFT JOIN CLIENTES ON ESTADIAS.CLIENTE = CLIENTES.CLIENTE\n" +
			"   LEFT JOIN EMPRESAS ON CONCAT(EMPRESAS.EMPRESA,'') = IIF(ISNULL(CLIENTES.EMPRESA,0) > 0, CLIENTES.EMPRESA, SUBSTRING(ESTADIAS.CLIENTE_FATURA, 0, CHARINDEX(' ',ESTADIAS.CLIENTE_FATURA)))\n" +
			" WHERE ESTADIAS.STATUS_GERAL = 'A' AND ESTADIAS.DTHR_CHECKIN IS NOT NULL AND ESTADIAS.DTHR_CHECKOUT IS NULL AND (ESTADIAS.AVULSA IS NULL OR ESTADIAS.AVULSA <> 'S')\n" +
			" GROUP BY ESTADIAS.ESTADIA, ESTADIAS.APARTAMENTO, ESTADIAS.DTHR_CHECKIN, ESTADIAS.CLIENTE_FATURA, ESTADIAS.SAIDA_PREVISTA, ESTADIAS.AVULSA,\n" +
			"   MEMBROS.CLIENTE, MEMBROS.NOME,\n" +
			"   EMPRESAS.EMPRESA, EMPRESAS.NOME_FANTASIA, EMPRESAS.CGC\n" +
			" HAVING MAX(DIARIAS.DATA) >= " + lastBillingDate
            + "\n ORDER BY ESTADIAS.APARTAMENTO";
	}

	@Override
	protected String generateSqlListLocations() {
		// Lists every apartment, occupied or not, as the set of locations.
		return "SELECT APARTAMENTOS.APARTAMENTO FROM APARTAMENTOS;";
	}

	@Override
	protected String getLocationName(ResultSet rs) throws SQLException {
		return rs.getString( "APARTAMENTO" )!=null ? rs.getString( "APARTAMENTO" ).trim() : "";
	}

	@Override
	protected String getLocationOccupantName(ResultSet rs) throws SQLException {
		return rs.getString( "NOME" )!=null ? rs.getString( "NOME" ).trim() : "";
	}

	@Override
	protected int getLocationOccupants(ResultSet rs) throws SQLException {
		// Each row counts as a single occupant, whatever the stay holds.
		return 1;
	}

	@Override
	protected String getLocationReservation(ResultSet rs) throws SQLException {
		return rs.getString( "ESTADIA" );
	}

	@Override
	protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
		// getTimestamp gives a java.sql.Timestamp, which is a Date, or null for a null column.
		return rs.getTimestamp( "DTHR_CHECKIN" );
	}

	@Override
	protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
		return rs.getTimestamp( "SAIDA_PREVISTA" );
	}

	@Override
	protected float getLocationPrice(ResultSet rs) throws SQLException {
		// getFloat returns 0 for a null VALOR_DIARIA.
		return rs.getFloat( "VALOR_DIARIA" );
	}

	@Override
	protected String getLocationReserverName(ResultSet rs) throws SQLException {
		return rs.getString( "NOME_FANTASIA" )!=null ? rs.getString( "NOME_FANTASIA" ).trim() : "";
	}

	@Override
	protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
		return rs.getString( "CGC" )!=null ? rs.getString( "CGC" ).trim() : "";
	}

	@Override
	protected String getLocationGuestType(ResultSet rs) throws SQLException {
		return "";
	}

}
