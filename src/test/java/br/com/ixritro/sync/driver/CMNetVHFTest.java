/*
 * Exercises the CMNetVHF driver and its CMNetVHFView variant against an H2 database run in Oracle
 * or SQL Server mode. config gives each client id its own folder under target and sets the JDBC
 * driver name. It opens H2 in the mode that matches that driver and seeds one stay in progress.
 * Each test then starts named driver threads through StandIns.threads and waits on the lines NABS
 * keeps for the client (received, delivered, locations) or on answers from the query port. Two
 * tests loop over both drivers with a different client id for each, so the two runs keep apart.
 * Every thread group is interrupted in a finally block, so a failed wait leaves no threads or
 * bound port behind.
 */
package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** CMNetVHF and CMNetVHFView against H2 stand-in databases (stubs/h2/cmnetvhf.sql). */
class CMNetVHFTest {

    /**
     * Besides naming the driver, this value picks H2's MSSQLServer mode in config and the '-sql'
     * client ids in the looped tests; any other driver name gets Oracle mode.
     */
    static final String SQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

    /** A CMNetVHF configuration on its own H2 database, in Oracle mode or, with the SQL Server driver, SQL Server mode. */
    private static Configuration config(Configuration defaults, String clientId, String driver, String... keyValues) throws Exception {
        Configuration conf = StandIns.config(defaults, new File("target/vhf-" + clientId), clientId, keyValues);
        // Set after StandIns.config, so it replaces any databaseDriver the defaults or key/value
        // pairs put there.
        conf.getProperties().setProperty("databaseDriver", driver);
        boolean sqlServer = driver.equals(SQLSERVER);
        // The mode follows the driver, so the same seed and queries run under both Oracle and SQL
        // Server rules.
        StandIns.h2(conf, clientId, sqlServer ? "MSSQLServer" : "Oracle", "cmnetvhf", ";SCHEMA=CM");
        // The seed is one checked-in stay: guest 1, Carla Dias with document 11122233344, in unit
        // 101 under reservation number 7000 at 180.00, reserved by person 5. The CKI lines the
        // tests expect are built from these rows.
        StandIns.sql(conf,
                "INSERT INTO UH VALUES (1, '101', 'Luxo'), (1, '102', 'Luxo')",
                "INSERT INTO PESSOA VALUES (5, 'Agencia', 'Agencia Viagens SA', '98.765.432/0001-10')",
                "INSERT INTO HOSPEDE VALUES (1, 'Carla', 'Dias', NULL)",
                "INSERT INTO DOCPESSOA VALUES (1, -2, '11122233344')",
                "INSERT INTO TIPOHOSPEDE VALUES (0, 1, 'PAD')",
                "INSERT INTO RESERVASFRONT VALUES (70, 1, '101', 7000, 2, 1, 180.00, 5, 12, DATE '2026-12-14', TIMESTAMP '2026-12-14 15:20:00', TIMESTAMP '2026-12-18 12:00:00', NULL)",
                "INSERT INTO MOVIMENTOHOSPEDES VALUES (70, 1, NULL, 'S', 'N', TIMESTAMP '2026-12-14 15:20:00', NULL)");
        return conf;
    }

    @Test
    void ticketsFromNabsAreInsertedInBothDateForms() throws Exception {
        for (String driver : new String[]{"oracle.jdbc.OracleDriver", SQLSERVER}) {
            // Distinct client ids keep the Oracle and SQL Server runs from reading each other's
            // NABS lines and folders.
            String clientId = driver.equals(SQLSERVER) ? "vhf-n-sql" : "vhf-n-ora";
            // The record holds ';', ':' and an apostrophe, so the assertion below shows it reaches
            // BILHETE exactly as sent.
            StandIns.client(clientId, "CMNetVHF", "IP=10.0.0.5;MAC=aa:bb;O'Brien");
            Configuration conf = config(new CMNetVHFConfiguration(), clientId, driver, "cmId", "1");
            // a table that already holds 100000 tickets
            StandIns.sql(conf, "INSERT INTO CM.BILHETE (IDBILHETE, IDHOTEL) SELECT X, 2 FROM SYSTEM_RANGE(0, 99999)");
            SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHF", "NabsToErp");
            try {
                // Waits until NABS has the record's confirmation before the table is read.
                StandIns.await("confirmado", () -> StandIns.lines(clientId, "delivered").size() == 1);
                // Rows come back as pipe-joined columns; the third column checks that DATACAPTURA
                // was filled with a time later than the given one.
                List<String> rows = StandIns.rows(conf, "SELECT IDHOTEL, BILHETE, DATACAPTURA > TIMESTAMP '2026-01-01 00:00:00' FROM CM.BILHETE WHERE IDHOTEL = 1");
                assertEquals(Arrays.asList("1|IP=10.0.0.5;MAC=aa:bb;O'Brien|TRUE"), rows);
                // The 100000 existing ids (0 to 99999) plus the new row give 100001 distinct
                // values, so the new IDBILHETE repeated none of them.
                assertEquals(Arrays.asList("100001"), StandIns.rows(conf, "SELECT COUNT(DISTINCT IDBILHETE) FROM CM.BILHETE"));
            } finally {
                // Stops the threads before the next driver's iteration starts.
                stg.interrupt();
            }
        }
    }

    @Test
    void occupancyReachesNabsInOracleAndSqlServerForms() throws Exception {
        for (String driver : new String[]{"oracle.jdbc.OracleDriver", SQLSERVER}) {
            String clientId = driver.equals(SQLSERVER) ? "vhf-e-sql" : "vhf-e-ora";
            StandIns.client(clientId, "CMNetVHF");
            // A 0 in the second field and empty remaining fields mark each unit as vacant, so the
            // seeded stay is seen as an arrival.
            StandIns.locations(clientId, "101\t0\t\t\t\t\t", "102\t0\t\t\t\t\t");
            Configuration conf = config(new CMNetVHFConfiguration(), clientId, driver);
            SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHF", "ErpToNabs");
            try {
                StandIns.await("CKI", () -> StandIns.lines(clientId, "received").size() == 1);
                // Fields follow the seed: the guest name joined to its document by ';', 1
                // occupant, arrival and departure times and reservation number 7000. They end with
                // the reserver document and name, guest type PAD and the rate 180.00 written as
                // 180.0.
                assertEquals("CKI,101,Carla Dias;11122233344,1,2026-12-14 15:20:00,2026-12-18 12:00:00,7000,98.765.432/0001-10-12,Agencia,PAD,180.0",
                        StandIns.lines(clientId, "received").get(0));
                // after a restart the units come back from NABS as sent, so only the change follows
                stg = StandIns.restart(stg, "CMNetVHF", "ErpToNabs");
                // Moving reservation 70 to unit 102 must give one MUD from 101 to 102.
                StandIns.sql(conf, "UPDATE RESERVASFRONT SET CODUH = '102'");
                StandIns.await("MUD", () -> StandIns.lines(clientId, "received").contains("MUD,101,102"));
                // Two lines, the first CKI and the MUD, show the restarted thread sent no second
                // CKI for the stay it found already in the locations.
                assertEquals(2, StandIns.lines(clientId, "received").size());
                // Setting the actual departure time on every movement row ends the stay, which
                // NABS receives as 'CKO,102,1'.
                StandIns.sql(conf, "UPDATE MOVIMENTOHOSPEDES SET DATAPARTREAL = CURRENT_TIMESTAMP");
                StandIns.await("CKO", () -> StandIns.lines(clientId, "received").contains("CKO,102,1"));
                // After the CKO, both units are written back to NABS as vacant.
                assertEquals(Arrays.asList("101\t0\t\t\t\t\t", "102\t0\t\t\t\t\t"), StandIns.lines(clientId, "locations"));
            } finally {
                stg.interrupt();
            }
        }
    }

    @Test
    void reservationInfoAnswersAndTheOracleOuterJoinExtractIsRefusedByH2() throws Exception {
        // Each query test in these classes listens on its own port, here 24031, so servers from
        // different tests don't collide.
        Configuration conf = config(new CMNetVHFConfiguration(), "vhf-q", "oracle.jdbc.OracleDriver", "erpQueryPort", "24031",
                "cmHideClientAccount", "1", "cmHideDebCredTypeFixedGroup", "DI,IS");
        SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHF", "ErpQuery");
        try {
            // Dates read day/month/year, the arrival with its time and the departure without, and
            // money uses a decimal comma: 180.00 becomes 180,00.
            assertEquals(CheckInNetHotelTest.RESERVATION_HEADER
                    + "101;7000;Carla Dias;14/12/2026 15:20:00;18/12/2026;1;180,00;Agencia Viagens SA;98.765.432/0001-10\n",
                    StandIns.query(24031, "CsvReservationInfo 7000"));
            // H2 refuses the extract query, which uses Oracle outer-join syntax, and the server
            // then answers with an empty string.
            assertEquals("", StandIns.query(24031, "CsvExtract 7000"));
            // Interromper threads frees the port for the thread started again
            stg = StandIns.restart(stg, "CMNetVHF", "ErpQuery");
            // The restarted thread binds the same port and answers again.
            assertTrue(StandIns.query(24031, "CsvReservationInfo 7000").contains("101;7000;Carla Dias;"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void viewOccupancyReachesNabsAndTicketsAreInserted() throws Exception {
        // The view driver's record text goes into BILHETE unchanged, as checked below.
        StandIns.client("vhfv", "CMNetVHFView", "ticket da view");
        StandIns.locations("vhfv", "101\t0\t\t\t\t\t", "102\t0\t\t\t\t\t");
        Configuration conf = config(new CMNetVHFViewConfiguration(), "vhfv", "oracle.jdbc.OracleDriver");
        SyncThreadGroup stg = StandIns.threads(conf, "CMNetVHFView", "ErpToNabs", "NabsToErp");
        try {
            StandIns.await("CKI", () -> StandIns.lines("vhfv", "received").size() == 1);
            // Unlike the CMNetVHF form, the name carries no document, both reserver fields hold
            // 'Agencia' and the guest-type field is empty.
            assertEquals("CKI,101,Carla Dias,1,2026-12-14 15:20:00,2026-12-18 12:00:00,7000,Agencia,Agencia,,180.0",
                    StandIns.lines("vhfv", "received").get(0));
            StandIns.await("bilhete", () -> StandIns.lines("vhfv", "delivered").size() == 1);
            assertEquals(Arrays.asList("ticket da view"), StandIns.rows(conf, "SELECT BILHETE FROM CM.BILHETE"));
            // a walk-in, with no reserving client nor given name
            StandIns.sql(conf, "INSERT INTO HOSPEDE VALUES (2, NULL, 'Paz', NULL)",
                    "INSERT INTO RESERVASFRONT VALUES (71, 1, '102', 7001, 2, 1, 150.00, NULL, 12, DATE '2026-12-15', TIMESTAMP '2026-12-15 10:00:00', TIMESTAMP '2026-12-16 12:00:00', NULL)",
                    "INSERT INTO MOVIMENTOHOSPEDES VALUES (71, 2, NULL, 'S', 'N', TIMESTAMP '2026-12-15 10:00:00', NULL)");
            // With no reserving client and no given name, the name field is just 'Paz' and the
            // three reserver fields stay empty.
            StandIns.await("CKI avulso", () -> StandIns.lines("vhfv", "received").contains("CKI,102,Paz,1,2026-12-15 10:00:00,2026-12-16 12:00:00,7001,,,,150.0"));
            // Only reservation 70 departs, so the CKO is for 101 while 102 stays occupied by the
            // walk-in.
            StandIns.sql(conf, "UPDATE MOVIMENTOHOSPEDES SET DATAPARTREAL = CURRENT_TIMESTAMP WHERE IDRESERVASFRONT = 70");
            StandIns.await("CKO", () -> StandIns.lines("vhfv", "received").contains("CKO,101,1"));
        } finally {
            stg.interrupt();
        }
    }
}
