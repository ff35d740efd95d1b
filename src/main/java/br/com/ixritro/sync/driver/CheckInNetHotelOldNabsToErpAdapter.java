/*
 * Writes a charge into the older CheckInNet Hotel database as a direct INSERT into TABLANCA. The
 * incoming data is split on commas: the first field is the room key, the second becomes F_OBS and
 * the third becomes F_VALOR. The room is looked up in the locations map that
 * CheckInNetHotelOldErpToNabsAdapter placed in the shared configuration, and that location's
 * reservation fills F_RES. The date and time come from the current clock, and the integrator
 * number comes from the nroIntegrador property.
 */
package br.com.ixritro.sync.driver;

import br.com.ixritro.sync.data.Location;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Driver que escreve (grava) os lançamentos em um banco CheckInNet Hotel antigo
 */
public class CheckInNetHotelOldNabsToErpAdapter extends DatabaseNabsToErpAdapter {

    private SimpleDateFormat sdfD = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat sdfT = new SimpleDateFormat("HH:mm");

    @SuppressWarnings("unchecked")
    protected Map<String, Location> locationsActual = null;

    @Override
    protected String generateSql(String data) {
        String[] dataArray = data.split(",");

        // This relies on the reader adapter's init having stored the map under "locationsActual"
        // first.
        if (locationsActual == null) {
            locationsActual = (Map<String, Location>) config.getMap().get("locationsActual");
        }

        // An empty room key becomes "0", the same name the reader gives a null room code. The key
        // must be present in the map for getReservation to have a location.
        Location location = locationsActual.get(dataArray[0].equals("") ? "0" : dataArray[0]);

        // Aspas simples duplicadas para não quebrar o literal SQL
        return ""
                + "INSERT INTO TABLANCA ("
                + " F_RES,"
                + " F_DATA,"
                + " F_HORA,"
                + " F_CODHISTOR,"
                + " F_TIPO,"
                + " F_CONTA,"
                + " F_USUARIO,"
                + " F_OBS,"
                + " F_VALOR"
                + ") VALUES ("
                + "" + location.getReservation() + "," + "'" + sdfD.format(new Date()) + "','" + sdfT.format(new Date()) + "'," + config.getProperties().getProperty("nroIntegrador")
                + ",'D','1','0','" + dataArray[1].replace("'", "''") + "'," + toSqlNumber(dataArray[2]) + ")";
    }

    private static String toSqlNumber(String value) {
        // Trims the value and prints it without exponent notation, e.g. " 1.5E2 " becomes "150".
        // Text that is not numeric throws NumberFormatException.
        return new BigDecimal(value.trim()).toPlainString();
    }
}
