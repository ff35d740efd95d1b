/*
 * Exercises the CMNetVHS driver against one Firebird database shared by all tests and seeded once
 * in database(). The seed holds apartments 101 and 102, reservation 500 for guest Ana Souza with
 * company 7 as reserver, account 9 and three charge types. Each test builds a configuration with
 * its own client id and folder, starts driver threads and waits on the client's NABS lines
 * (delivered, received, locations) or on answers from the query port. Because the rows are shared,
 * the test that moves reservation 500 writes its original state back in its finally block.
 */
package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** CMNetVHS against the Firebird stand-in database (stubs/firebird/cmnetvhs.sql). */
class CMNetVHSTest {

    /**
     * Set once by database() and used by every config, so all tests here reach the same Firebird
     * database.
     */
    private static String url;

    @BeforeAll
    static void database() throws Exception {
        url = StandIns.firebird("cmnetvhs");
        // 'setup' is only the client id of the configuration used to reach the database. IH's 5
        // and 10 match the ISS (0.50) and service tax (1.00) that the charge test expects on
        // 10.00, that is 5% and 10%.
        StandIns.sql(config("setup"),
                "INSERT INTO UHVHL VALUES (101, 'L', 'Luxo', 'S')",
                "INSERT INTO UHVHL VALUES (102, 'L', 'Luxo', 'S')",
                "INSERT INTO EMPRESA VALUES (7, 'Empresa, Ltda', '12.345.678/0001-90')",
                "INSERT INTO HOSPEDEVHL VALUES (1, 'Ana', 'Souza', '12345678901', NULL, NULL, NULL)",
                "INSERT INTO RESERVA VALUES (500, 101, 2, 1, 250.00, '2026-12-15', '2026-12-15 14:30:00', '2026-12-20', 'VIP', NULL)",
                "INSERT INTO HEFAZRES VALUES (500, 1, 'Ana', 'Souza', 'True', 7)",
                "INSERT INTO CONTACOR VALUES (9, 500, 1, 1)",
                "INSERT INTO TIPODC VALUES ('IH', 'Internet', 'S', 5, 'True', 10)",
                "INSERT INTO TIPODC VALUES ('IS', 'ISS', 'N', 0, 'False', 0)",
                "INSERT INTO TIPODC VALUES ('TS', 'Taxa de servico', 'N', 0, 'False', 0)");
    }

    /**
     * Fixed Firebird credentials; the client id only names the folder under target.
     */
    private static Configuration config(String clientId, String... keyValues) {
        Configuration conf = StandIns.config(new CMNetVHSConfiguration(), new File("target/cmnetvhs-" + clientId), clientId, keyValues);
        conf.getProperties().setProperty("databaseUrl", url);
        conf.getProperties().setProperty("databaseUsername", "SYSDBA");
        conf.getProperties().setProperty("databasePassword", "masterkey");
        return conf;
    }

    @Test
    void chargeFromNabsIsPostedWithIssAndServiceTax() throws Exception {
        // The NABS record uses key=value pairs separated by ';': reservation, value and
        // description.
        StandIns.client("vhs-n", "CMNetVHS", "reserve_number=500;value=10.00;description=Internet 1h");
        Configuration conf = config("vhs-n");
        SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHS", "NabsToErp");
        try {
            StandIns.await("confirmado", () -> StandIns.lines("vhs-n", "delivered").size() == 1);
            // One charge becomes three LANCAMENVHL rows in posting order: IH 10.00 on account 9,
            // then ISS at 5% (0.50) and service tax at 10% (1.00). Only the two tax rows carry 1
            // in NUMLANCPAI.
            assertEquals(Arrays.asList("IH|10.00|Internet 1h|9|1|", "IS|0.50|Internet 1h|9|1|1", "TS|1.00|Internet 1h|9|1|1"),
                    StandIns.rows(conf, "SELECT COD_TIPO_DC, VALOR_LANCAMENTO, DOCUMENTO, IDCONTACOR, FLGSINAL, NUMLANCPAI FROM LANCAMENVHL ORDER BY NUMERO_LANCAMENTO"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void arrivalRoomChangeAndDepartureReachNabs() throws Exception {
        StandIns.client("vhs-e", "CMNetVHS");
        StandIns.locations("vhs-e", "101\t0\t\t\t\t\t", "102\t0\t\t\t\t\t");
        Configuration conf = config("vhs-e");
        // Puts reservation 500 in 101 with status 2, the state the arrival is read from; the
        // finally block writes the same values back.
        StandIns.sql(conf, "UPDATE RESERVA SET NUMERO_UH = 101, COD_STATUS_RESERVA = 2 WHERE NUM_RESERVA = 500");
        SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHS", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("vhs-e", "locations").get(0).startsWith("101\t1\tAna Souza;12345678901\t500\t"));
            // 'Empresa, Ltda' arrives as 'Empresa  Ltda' because its comma becomes a space that
            // cannot split this comma-separated line. The departure, given as a date only, gains
            // 00:00:00.
            assertEquals("CKI,101,Ana Souza;12345678901,1,2026-12-15 14:30:00,2026-12-20 00:00:00,500,12.345.678/0001-90,Empresa  Ltda,VIP,250.0",
                    StandIns.lines("vhs-e", "received").get(0));
            // A second guest on the same reservation makes the driver resend the CKI with both
            // names joined by ' | '.
            StandIns.sql(conf, "INSERT INTO HEFAZRES VALUES (500, 2, 'Beto', 'Souza', 'False', 7)");
            StandIns.await("mais um hóspede", () -> StandIns.lines("vhs-e", "received").size() == 2);
            assertTrue(StandIns.lines("vhs-e", "received").get(1).startsWith("CKI,101,Ana Souza;12345678901 | Beto Souza,1,"));
            // Removing that guest gives a CKO for one occupant of 101 and an ANP that carries the
            // remaining guest.
            StandIns.sql(conf, "DELETE FROM HEFAZRES WHERE COD_HOSPEDE = 2");
            StandIns.await("saída de um", () -> StandIns.lines("vhs-e", "received").contains("CKO,101,1"));
            assertTrue(StandIns.lines("vhs-e", "received").contains("ANP,101,Ana Souza;12345678901,2026-12-20"));
            StandIns.sql(conf, "UPDATE RESERVA SET NUMERO_UH = 102 WHERE NUM_RESERVA = 500");
            StandIns.await("MUD", () -> StandIns.lines("vhs-e", "received").contains("MUD,101,102"));
            // The second locations line, for 102, must now show the moved guest.
            StandIns.await("local", () -> StandIns.lines("vhs-e", "locations").get(1).startsWith("102\t1\tAna Souza"));
            // Status 3 ends the stay, which clears both locations.
            StandIns.sql(conf, "UPDATE RESERVA SET COD_STATUS_RESERVA = 3 WHERE NUM_RESERVA = 500");
            StandIns.await("CKO", () -> StandIns.lines("vhs-e", "received").contains("CKO,102,1"));
            assertEquals(Arrays.asList("101\t0\t\t\t\t\t", "102\t0\t\t\t\t\t"), StandIns.lines("vhs-e", "locations"));
        } finally {
            stg.interrupt();
            // The rows are shared with the other tests, so reservation 500 goes back to 101 with
            // status 2 even when an assertion fails.
            StandIns.sql(conf, "UPDATE RESERVA SET NUMERO_UH = 101, COD_STATUS_RESERVA = 2 WHERE NUM_RESERVA = 500");
        }
    }

    @Test
    void extractAndReservationInfoAnswerFromTheDatabase() throws Exception {
        Configuration conf = config("vhs-q", "erpQueryPort", "24011");
        StandIns.sql(conf, "INSERT INTO LANCAMENVHL VALUES (900, 'IH', '2026-12-16', '2026-12-16 09:15:00', 0, 12.50, 'False', 'Wi-Fi', 'False', 'False', 9, 1, NULL)");
        SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHS", "ErpQuery");
        try {
            // An unknown command is answered with 'unknown' rather than an error.
            assertEquals("unknown\n", StandIns.query(24011, "Outro 500"));
            String extract = StandIns.query(24011, "CsvExtract 500");
            assertTrue(extract.startsWith("ItemDate;ItemAccount;ItemClient;ItemQuantity;ItemDescription;ItemUnitValue;ItemTotalValue\n"), extract);
            // The description joins the charge type's name with the posting's document in
            // parentheses; the line shows the posting time and 12,50 with a decimal comma.
            assertTrue(extract.contains("16/12/2026 09:15:00;9;Ana Souza;1;Internet (Wi-Fi);12,50;12,50\n"), extract);
            // Fields here are separated by ';', so the comma in 'Empresa, Ltda' stays as it is.
            assertEquals("LocationName;LocationReservation;LocationOccupantName;LocationInDate;LocationOutDate;LocationOccupants;LocationPrice;LocationReserverName;LocationReserverDocument\n"
                    + "101;500;Ana Souza;15/12/2026 14:30:00;20/12/2026;1;250,00;Empresa, Ltda;12.345.678/0001-90\n",
                    StandIns.query(24011, "CsvReservationInfo 500"));
        } finally {
            stg.interrupt();
        }
    }
}
