/*
 * Supplies the database side of an ERP-to-NABS sync by building the SQL text returned to the
 * DatabaseErpToNabsAdapter base class and mapping each result row to location fields through the
 * getter overrides. The guest query joins guests to their occupancy, space, space type and client
 * records. A second query lists the spaces. Both queries keep only the configured hotel code and
 * drop the configured space type. The getters read columns by the aliases the guest query defines,
 * so renaming an alias in the SQL means changing the matching getter.
 */
package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OclVoluxDBErpToNabsAdapter extends DatabaseErpToNabsAdapter {

    private SimpleDateFormat sdfD = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat sdfDT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    @Override
    protected String generateSql() {
        // Hospede drives the query, so each row is one guest. Espaco, TipoEspaco and the reserving
        // client CliTar are LEFT JOINed, but the WHERE test on TipoEspaco.Habitacao still drops
        // rows with no space type, because a comparison with NULL is not true. codEmpresaHotel and
        // filtroEspaco are pasted into the text exactly as read from the properties, and a null
        // property appears as the word null.
        return "SELECT Espaco.Numero as LocationName, Ocupacao.Sequencial as Reservation, Ocupacao.Identificacao, Ocupacao.DH_Ocupacao, "
                + "Ocupacao.Qtde_Hospedes, Ocupacao.Cod_Tarifa, Ocupacao.Tipo_Hospedagem as GuestType, Ocupacao.Num_Reserva, "
                + "Ocupacao.Valor_Diaria as Price, Ocupacao.Codigo_Acesso,\n"
                + "Ocupacao.Cod_ClienteTar, CliTar.RazaoSocial_Nome as ReserverName, CliTar.CGC_CPF as ReserverDocument,\n"
                + "Cliente.Codigo, Cliente.RazaoSocial_Nome as OccupantName, Cliente.Nome_Fantasia as OccupantLastName, Cliente.Sexo, Cliente.Data_Nasc,\n"
                + "Hospede.Idade, Hospede.DH_Entrada as InDate, Hospede.DH_Saida as OutDate, \n"
                + "Cliente.Identidade, Cliente.Tipo_Doc, Cliente.Num_Doc, Cliente.Expedidor, Cliente.CGC_CPF, \n"
                + "Cliente.DDI, Cliente.DDD, Cliente.Telefone, Cliente.DDD_Celular, Cliente.Celular, Cliente.EMail\n"
                + "FROM Hospede\n"
                + "JOIN Ocupacao ON Hospede.Seq_Ocupacao = Ocupacao.Sequencial\n"
                + "LEFT JOIN Espaco ON Espaco.Numero = Ocupacao.Num_Espaco AND Espaco.Cod_Empresa = Ocupacao.Cod_Empresa\n"
                + "LEFT JOIN TipoEspaco ON Espaco.Cod_TipoEsp = TipoEspaco.Codigo AND Espaco.Cod_Empresa = TipoEspaco.Cod_Empresa\n"
                + "JOIN Cliente ON Cliente.Codigo = Hospede.Cod_Cliente\n"
                + "LEFT JOIN Cliente CliTar ON CliTar.Codigo = Ocupacao.Cod_ClienteTar\n"
                + "WHERE Ocupacao.Cod_Empresa = " + config.getProperties().getProperty("codEmpresaHotel") + " AND TipoEspaco.Habitacao != '" + config.getProperties().getProperty("filtroEspaco") + "'\n"
                + "ORDER BY Ocupacao.Num_Espaco";
    }

    @Override
    protected String generateSqlListLocations() {
        // Lists spaces rather than guests, so a vacant room still yields a row. It applies the
        // same hotel and space-type filters as generateSql, so both queries are limited to the
        // same rooms.
        return "SELECT Espaco.Numero as LocationName, Espaco.Descricao FROM Espaco\n"
                + "LEFT JOIN TipoEspaco ON Espaco.Cod_TipoEsp = TipoEspaco.Codigo AND Espaco.Cod_Empresa = TipoEspaco.Cod_Empresa\n"
                + "WHERE Espaco.Cod_Empresa = " + config.getProperties().getProperty("codEmpresaHotel") + " AND TipoEspaco.Habitacao != '" + config.getProperties().getProperty("filtroEspaco") + "'\n"
                + "ORDER BY Espaco.Numero;";

    }

    @Override
    protected String getLocationName(ResultSet rs) throws SQLException {
        // LocationName is an alias in both queries, so this works on rows from either one. A null
        // becomes an empty string and padding is trimmed, e.g. '101   ' yields '101'.
        return (rs.getString("LocationName") != null) ? rs.getString("LocationName").trim() : "";
    }

    @Override
    protected String getLocationOccupantName(ResultSet rs) throws SQLException {
        // The single space is added only when the last name is non-null. So first plus null gives
        // 'first', and null plus last gives ' last' with a leading space.
        return ((rs.getString("OccupantName") != null) ? rs.getString("OccupantName").trim() : "") + ((rs.getString("OccupantLastName") != null) ? " " + rs.getString("OccupantLastName").trim() : "");
    }

    @Override
    protected int getLocationOccupants(ResultSet rs) throws SQLException {
        // Each row is one Hospede record, so the count per row is fixed at 1.
        return 1;
    }

    @Override
    protected String getLocationReservation(ResultSet rs) throws SQLException {
        // Returned untrimmed, in the driver's string form of Ocupacao.Sequencial.
        return rs.getString("Reservation");
    }

    @Override
    protected Date getLocationInDate(ResultSet rs) throws SQLException, ParseException {
        // getTimestamp yields a java.sql.Timestamp, which is a Date subclass, or null when the
        // column is NULL. No text parsing takes place.
        return rs.getTimestamp("InDate");
    }

    @Override
    protected Date getLocationOutDate(ResultSet rs) throws SQLException, ParseException {
        return rs.getTimestamp("OutDate");
    }

    @Override
    protected float getLocationPrice(ResultSet rs) throws SQLException {
        // getFloat returns 0 for a SQL NULL, so a missing daily rate cannot be told apart from a
        // zero one.
        return rs.getFloat("Price");
    }

    @Override
    protected String getLocationReserverName(ResultSet rs) throws SQLException {
        // Comes from the LEFT JOIN on Cod_ClienteTar, so it is null when there is no reserving
        // client; that null becomes an empty string here.
        return (rs.getString("ReserverName") != null) ? rs.getString("ReserverName").trim() : "";
    }

    @Override
    protected String getLocationReserverDocument(ResultSet rs) throws SQLException {
        return (rs.getString("ReserverDocument") != null) ? rs.getString("ReserverDocument").trim() : "";
    }

    @Override
    protected String getLocationGuestType(ResultSet rs) throws SQLException {
        // Returned untrimmed, and null when Tipo_Hospedagem is NULL.
        return rs.getString("GuestType");
    }
}
