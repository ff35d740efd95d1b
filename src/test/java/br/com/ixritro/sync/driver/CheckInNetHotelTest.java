/*
 * Exercises three CheckInNetHotel driver variants against one Firebird database seeded once. The
 * seed holds apartment codes 1 and 2, numbered 101 and 102, guest 1, company Acme, contract 4
 * named WEB, history code 3 and reservation 60. The helpers run one scenario per variant.
 * postedAndConfirmed sends charges from NABS and waits for every confirmation. movesThrough drives
 * arrival, room change and departure by editing TABRESER. answersFromTheDatabase checks the
 * CsvExtract and CsvReservationInfo answers. The variants differ in the key they use (F_RES 600 or
 * reservation number 60), the row a charge lands on and the location names sent to NABS.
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

/**
 * CheckInNetHotel, CheckInNetHotelAlpha and CheckInNetHotelOld against the Firebird stand-in
 * database (stubs/firebird/nethotel.sql). Reservation 60 stays in apartment 101 (F_COD 1): its
 * 'R' row is F_RES 600 and its account ('C' row) F_RES 601.
 */
class CheckInNetHotelTest {

    /**
     * Set once in database() and read by config for every configuration.
     */
    private static String url;

    @BeforeAll
    static void database() throws Exception {
        url = StandIns.firebird("nethotel");
        // Guest 1's name holds '(VIP)', which some variants strip, and history code 3 ('Internet')
        // is the code the posted charges are expected to carry.
        StandIns.sql(config(new CheckInNetHotelConfiguration(), "setup"),
                "INSERT INTO TABAPTOS VALUES (1, 101, 1)",
                "INSERT INTO TABAPTOS VALUES (2, 102, 1)",
                "INSERT INTO TABHOSPE VALUES (1, 'Bruno (VIP) Lima')",
                "INSERT INTO TABEMPR VALUES (3, 'Acme', '11.222.333/0001-44')",
                "INSERT INTO TABCONTR VALUES (4, 'WEB')",
                "INSERT INTO TABRESER VALUES (600, 60, 'R', 1, 1, 3, 1, NULL, 'HOS', 2, 0, '2026-12-15', '14:00', '2026-12-20', '12:00', 300)",
                "INSERT INTO TABRESER VALUES (601, 60, 'C', 1, NULL, NULL, NULL, NULL, NULL, 0, 0, NULL, NULL, NULL, NULL, 0)",
                "INSERT INTO TABRES2 VALUES (600, 4)",
                "INSERT INTO TABRES3 VALUES (1, 600, 1)",
                "INSERT INTO TABHISTOR VALUES (3, 'Internet', 1)");
    }

    private static Configuration config(Configuration defaults, String clientId, String... keyValues) {
        Configuration conf = StandIns.config(defaults, new File("target/nethotel-" + clientId), clientId, keyValues);
        conf.getProperties().setProperty("databaseUrl", url);
        return conf;
    }

    /** The charges with this description, with the reservation row they went to. */
    private static java.util.List<String> charges(Configuration conf, String description) throws Exception {
        // Each row is pipe-joined, e.g. '600|3|D|1|8.00': the reservation row charged, the history
        // code, then F_TIPO, F_CONTA and F_VALOR.
        return StandIns.rows(conf, "SELECT F_RES, F_CODHISTOR, F_TIPO, F_CONTA, F_VALOR FROM TABLANCA WHERE F_OBS = '" + description + "'");
    }

    /**
     * Waits for as many confirmations as records sent, so a record that posts nothing must still
     * be confirmed for this to return.
     */
    private static void postedAndConfirmed(String system, String clientId, Configuration conf, String... records) throws Exception {
        StandIns.client(clientId, system, records);
        SyncThreadGroup stg = StandIns.threads(conf, system, "NabsToErp");
        try {
            StandIns.await("confirmados", () -> StandIns.lines(clientId, "delivered").size() == records.length);
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void netHotelChargeIsPostedByPrLandespToTheOccupiedApartment() throws Exception {
        Configuration conf = config(new CheckInNetHotelConfiguration(), "nh-n");
        // 101 is occupied, 102 has no stay and 109 is not a known apartment; all three are
        // confirmed but only the first is posted.
        postedAndConfirmed("CheckInNetHotel", "nh-n", conf, "101,Internet 1h,8.00", "102,Vazio,1.00", "109,Inexistente,1.00");
        // CheckInNetHotel charges the 'R' row, F_RES 600.
        assertEquals(Arrays.asList("600|3|D|1|8.00"), charges(conf, "Internet 1h"));
        assertTrue(charges(conf, "Vazio").isEmpty() && charges(conf, "Inexistente").isEmpty());
    }

    @Test
    void alphaChargeIsPostedByPrLandesp3ToTheReservationsAccount() throws Exception {
        Configuration conf = config(new CheckInNetHotelAlphaConfiguration(), "nha-n");
        postedAndConfirmed("CheckInNetHotelAlpha", "nha-n", conf, "101,Internet Alpha,4.50");
        // Alpha charges the account's 'C' row, F_RES 601.
        assertEquals(Arrays.asList("601|3|D|1|4.50"), charges(conf, "Internet Alpha"));
    }

    @Test
    void oldChargeIsInsertedForTheReservationOfTheErpToNabsLocations() throws Exception {
        // The Old driver names locations by apartment code, so '1' here is apartment 101.
        StandIns.client("nho", "CheckInNetHotelOld", "1,Internet Old,5.00");
        // The occupied location line carries reservation 600 in its fourth field, and the charge
        // is expected on that reservation, so both threads run below.
        StandIns.locations("nho", "1\t2\tBruno  Lima\t600\t\t2026-12-15 14:00:00\t", "2\t0\t\t\t\t\t");
        Configuration conf = config(new CheckInNetHotelOldConfiguration(), "nho");
        SyncThreadGroup stg = StandIns.threads(conf, "CheckInNetHotelOld", "ErpToNabs", "NabsToErp");
        try {
            StandIns.await("confirmado", () -> StandIns.lines("nho", "delivered").size() == 1);
            assertEquals(Arrays.asList("600|3|D|1|5.00"), charges(conf, "Internet Old"));
        } finally {
            stg.interrupt();
        }
    }

    /**
     * The first location becomes occupied by the seeded stay, a change to apartment code 2 gives a
     * MUD, and status 'SAI' gives a CKO and empties both locations.
     */
    private static void movesThrough(String system, String clientId, Configuration conf, String first, String second, String cki) throws Exception {
        StandIns.client(clientId, system);
        StandIns.locations(clientId, first + "\t0\t\t\t\t\t", second + "\t0\t\t\t\t\t");
        SyncThreadGroup stg = StandIns.threads(conf, system, "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines(clientId, "received").size() == 1);
            assertEquals(cki, StandIns.lines(clientId, "received").get(0));
            assertTrue(StandIns.lines(clientId, "locations").get(0).startsWith(first + "\t1\t"));
            // Apartment code 2 is 102, which the Old variant names '2'.
            StandIns.sql(conf, "UPDATE TABRESER SET F_APTO = 2 WHERE F_RES = 600");
            StandIns.await("MUD", () -> StandIns.lines(clientId, "received").contains("MUD," + first + "," + second));
            StandIns.sql(conf, "UPDATE TABRESER SET F_STATUS = 'SAI' WHERE F_RES = 600");
            StandIns.await("CKO", () -> StandIns.lines(clientId, "received").contains("CKO," + second + ",1"));
            assertEquals(Arrays.asList(first + "\t0\t\t\t\t\t", second + "\t0\t\t\t\t\t"), StandIns.lines(clientId, "locations"));
        } finally {
            stg.interrupt();
            // Every variant's test reuses F_RES 600, so it goes back to apartment 1 with status
            // HOS even after a failure.
            StandIns.sql(conf, "UPDATE TABRESER SET F_APTO = 1, F_STATUS = 'HOS' WHERE F_RES = 600");
        }
    }

    @Test
    void netHotelArrivalRoomChangeAndDepartureReachNabs() throws Exception {
        // '(VIP)' is dropped from the name, leaving two spaces. The key is F_RES 600, and the
        // reserver fields give Acme's document and name, contract WEB and rate 300.0.
        movesThrough("CheckInNetHotel", "nh-e", config(new CheckInNetHotelConfiguration(), "nh-e"), "101", "102",
                "CKI,101,Bruno  Lima,1,2026-12-15 14:00:00,2026-12-20 12:00:00,600,11.222.333/0001-44,Acme,WEB,300.0");
    }

    @Test
    void alphaArrivalRoomChangeAndDepartureReachNabs() throws Exception {
        // Alpha sends the reservation number, 60, in place of F_RES.
        movesThrough("CheckInNetHotelAlpha", "nha-e", config(new CheckInNetHotelAlphaConfiguration(), "nha-e"), "101", "102",
                "CKI,101,Bruno  Lima,1,2026-12-15 14:00:00,2026-12-20 12:00:00,60,11.222.333/0001-44,Acme,WEB,300.0");
    }

    @Test
    void oldArrivalRoomChangeAndDepartureReachNabs() throws Exception {
        // Old names locations by code, keeps the name whole, and sends no reserver fields and a
        // rate of 0.0.
        movesThrough("CheckInNetHotelOld", "nho-e", config(new CheckInNetHotelOldConfiguration(), "nho-e"), "1", "2",
                "CKI,1,Bruno (VIP) Lima,1,2026-12-15 14:00:00,2026-12-20 12:00:00,600,,,,0.0");
    }

    /** A charge in TABLANCA shows in the extract, and the reservation's 'R' row in its info, for the driver's key. */
    private static void answersFromTheDatabase(Configuration conf, String system, int port, String key, String charge, String item) throws Exception {
        // The caller's charge row names the reservation row it belongs to: 600 for
        // CheckInNetHotel, 601 for Alpha.
        StandIns.sql(conf, "INSERT INTO TABLANCA VALUES " + charge);
        SyncThreadGroup stg = StandIns.threads(conf, system, "ErpQuery");
        try {
            String extract = StandIns.query(port, "CsvExtract " + key);
            assertTrue(extract.contains(item), extract);
            // Both variants answer from the same 'R' row: apartment 101, reservation 600, the name
            // with '(VIP)', two occupants and 300,00.
            assertEquals(RESERVATION_HEADER + "101;600;Bruno (VIP) Lima;15/12/2026 14:00:00;20/12/2026;2;300,00;Acme;11.222.333/0001-44\n",
                    StandIns.query(port, "CsvReservationInfo " + key));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void netHotelExtractAndReservationInfo() throws Exception {
        // Keyed by F_RES 600; the item description joins the history name 'Internet' with the
        // charge's note in parentheses.
        answersFromTheDatabase(config(new CheckInNetHotelConfiguration(), "nh-q", "erpQueryPort", "24021"), "CheckInNetHotel", 24021, "600",
                "(600, '2026-12-16', '10:00', 3, 'D', '1', '0', 'Frigobar', 7.25)",
                "16/12/2026 10:00:00;1;Bruno (VIP) Lima;1;Internet (Frigobar);7,25;7,25\n");
    }

    @Test
    void alphaExtractAndReservationInfoByReservationNumber() throws Exception {
        // Alpha is keyed by reservation 60 and reads the charge from the 'C' row 601; the value 20
        // is shown as 20,00.
        answersFromTheDatabase(config(new CheckInNetHotelAlphaConfiguration(), "nha-q", "erpQueryPort", "24022"), "CheckInNetHotelAlpha", 24022, "60",
                "(601, '2026-12-16', '11:00', 3, 'D', '1', '0', 'Lavanderia', 20)",
                "16/12/2026 11:00:00;1;Bruno (VIP) Lima;1;Internet (Lavanderia);20,00;20,00\n");
    }

    /**
     * Header line of every CsvReservationInfo answer, shared with CMNetVHFTest and
     * HttpDriversTest.
     */
    static final String RESERVATION_HEADER = "LocationName;LocationReservation;LocationOccupantName;LocationInDate;LocationOutDate;"
            + "LocationOccupants;LocationPrice;LocationReserverName;LocationReserverDocument\n";
}
