package br.com.ixritro.sync.driver;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Driver que escreve (grava) os lançamentos em um banco CheckInNet Hotel
 */
public class CheckInNetHotelNabsToErpAdapter extends DatabaseNabsToErpAdapter {

    @Override
    protected String generateSql(String data) {
        String[] dataArray = data.split(",");

        // Aspas simples duplicadas para não quebrar os literais SQL
        return ""
                + "SELECT * FROM PR_LANDESP ('"
                + (dataArray[0].equals("") ? "0" : dataArray[0].replace("'", "''")) + "',"
                + "'" + dataArray[1].replace("'", "''") + "','" + dataArray[2].replace("'", "''") + "'," + "'" + config.getProperties().getProperty("nroIntegrador") + "')";
    }

    @Override
    protected String prepareResult(ResultSet rs) throws SQLException {
        String[] zRetorno = {
            "Lançamento efetuado com sucesso", "Apartamento não existe",
            "Apartamento não está ocupado"};
        rs.next();
        return zRetorno[rs.getInt("ZRETORNO")];
    }
}
