package br.com.ixritro.sync.driver;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CMNetVHFNabsToErpAdapter extends DatabaseNabsToErpAdapter {
    private SimpleDateFormat sdfDTFOracle = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdfDTFSQLServer = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    @Override
    protected String generateSql(String data) {
        // IDBILHETE follows the highest one in the table, so no two tickets share it.
        String idBilhete = "COALESCE(MAX(IDBILHETE), 0) + 1";
        String date;
        // SQL Server accepts a plain 'yyyyMMdd HH:mm:ss' literal. Other databases get the time
        // through to_date with the matching mask.
        if(this.config.getProperties().getProperty("databaseDriver").endsWith("SQLServerDriver"))
            date = "'"+ sdfDTFSQLServer.format(new Date()) +"'";
        else
            date = "to_date('"+ sdfDTFOracle.format(new Date()) +"', 'yyyy-mm-dd hh24:mi:ss')";

        // Escape single quotes so the ticket data stays inside the SQL literal
        String escapedData = data == null ? null : data.replace("'", "''");

        return "INSERT INTO CM.BILHETE (IDBILHETE, IDHOTEL, DATACAPTURA, BILHETE) "+
                "SELECT "+idBilhete+", "+this.config.getProperties().getProperty("cmId")+", "+date+", '"+escapedData+"' FROM CM.BILHETE";
    }
}
