/*
 * Exercises five drivers against H2 databases run in SQL Server mode. Each test seeds the client's
 * NABS queue or locations, builds a configuration with config, inserts ERP rows and starts the
 * driver's threads. It then polls the received and delivered lines, or the tables, until the
 * expected change shows. Every ERP update is made only after the first CKI has been seen, so the
 * driver compares it against the occupancy it already sent. Threads a test starts are interrupted
 * in finally, so a failed wait does not leave them running.
 */
package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * ESolution, OclVoluxDB, OclVoluxDBView, SHC and LexsisQueopsDB's ErpToNabs on H2 stand-in
 * databases in SQL Server mode (stubs/h2), their configurations naming the SQL Server driver.
 */
class SqlServerDriversTest {

    /**
     * Each client gets its own folder under target. StandIns.h2 gets H2's MSSQLServer mode with
     * BUILTIN_ALIAS_OVERRIDE=TRUE, which lets the script define aliases over H2 built-in function
     * names.
     */
    private static Configuration config(Configuration defaults, String clientId, String script, String... keyValues) throws Exception {
        Configuration conf = StandIns.config(defaults, new File("target/sqlserver-" + clientId), clientId, keyValues);
        return StandIns.h2(conf, clientId, "MSSQLServer;BUILTIN_ALIAS_OVERRIDE=TRUE", script, "");
    }

    @Test
    void eSolutionInsertsTicketsAndSendsUnprocessedOnesMarkingThem() throws Exception {
        StandIns.client("es", "ESolution", "bilhete NABS");
        Configuration conf = config(new ESolutionConfiguration(), "es", "esolution");
        // Of the four rows only the first two match both Sigla WEB and Hotel 1. The test expects
        // just those two to reach NABS and the others to stay Processado 'N'.
        StandIns.sql(conf, "INSERT INTO IntegracaoInternet (Sigla, Conteudo, Tipo, Processado, Hotel) VALUES "
                + "('WEB', 'acesso 1', 'A', 'N', 1), ('WEB', 'acesso\r\n2', 'A', 'N', 1), ('WEB', 'outro hotel', 'A', 'N', 2), ('XYZ', 'outra sigla', 'A', 'N', 1)");
        SyncThreadGroup stg = StandIns.threads(conf, "ESolution", "NabsToErp", "ErpToNabs");
        try {
            StandIns.await("dois acessos", () -> StandIns.lines("es", "received").size() == 2);
            // The CR and the LF inside the second row each become a space, giving two spaces.
            assertEquals(Arrays.asList("acesso 1", "acesso  2"), StandIns.lines("es", "received"));
            StandIns.await("bilhete", () -> StandIns.lines("es", "delivered").size() == 1);
            StandIns.await("processados", () -> StandIns.rows(conf, "SELECT Conteudo FROM IntegracaoInternet WHERE Processado = 'S'").size() == 2);
            // The NABS ticket is written as a new row with Tipo T and Processado N, carrying the
            // same Sigla and Hotel that the reads filter on.
            assertEquals(Arrays.asList("WEB|bilhete NABS|T|N|1"), StandIns.rows(conf, "SELECT Sigla, Conteudo, Tipo, Processado, Hotel FROM IntegracaoInternet WHERE Tipo = 'T'"));
            assertEquals(Arrays.asList("outro hotel", "outra sigla"), StandIns.rows(conf, "SELECT Conteudo FROM IntegracaoInternet WHERE Processado = 'N' AND Tipo = 'A' ORDER BY Id"));
        } finally {
            stg.interrupt();
        }
    }

    /**
     * Shared by both Volux tests. Rooms 201 and 202 are TipoEspaco 1, flagged N, and SALAO is
     * TipoEspaco 2, flagged S. Occupancy 80 in room 201 bills client 2, who has a CGC, while the
     * expected guest name joins client 1's two name columns.
     */
    private static final String[] VOLUX = {
        "INSERT INTO TipoEspaco VALUES (1, 1, 'N'), (2, 1, 'S')",
        "INSERT INTO Espaco VALUES ('201', 1, 1, 'Quarto'), ('202', 1, 1, 'Quarto'), ('SALAO', 1, 2, 'Eventos')",
        "INSERT INTO Cliente (Codigo, RazaoSocial_Nome, Nome_Fantasia, CGC_CPF) VALUES (1, 'Dora', 'Melo', '555'), (2, 'Viagens Ltda', NULL, '44.333.222/0001-11')",
        "INSERT INTO Ocupacao (Sequencial, Cod_Empresa, Num_Espaco, Tipo_Hospedagem, Valor_Diaria, Cod_ClienteTar) VALUES (80, 1, '201', 'LAZER', 220.00, 2)",
        "INSERT INTO Hospede VALUES (80, 1, 30, TIMESTAMP '2026-12-16 13:00:00', TIMESTAMP '2026-12-19 11:00:00')"};

    @Test
    void oclVoluxDbOccupancyReachesNabs() throws Exception {
        StandIns.client("volux", "OclVoluxDB");
        // Each room that a later step moves the occupancy into is registered as a location; the
        // tabs leave the other location fields empty.
        StandIns.locations("volux", "201\t0\t\t\t\t\t", "202\t0\t\t\t\t\t", "SALAO\t0\t\t\t\t\t");
        // With filtroEspaco S, the later move to SALAO, whose type is flagged S, is expected to
        // end in a checkout.
        Configuration conf = config(new OclVoluxDBConfiguration(), "volux", "oclvolux", "filtroEspaco", "S");
        StandIns.sql(conf, VOLUX);
        SyncThreadGroup stg = StandIns.threads(conf, "OclVoluxDB", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("volux", "received").size() == 1);
            // After the room and guest name come Hospede's two times, Sequencial 80, client 2's
            // CGC and name, Tipo_Hospedagem and Valor_Diaria, the rate printed as the double
            // 220.0.
            assertEquals("CKI,201,Dora Melo,1,2026-12-16 13:00:00,2026-12-19 11:00:00,80,44.333.222/0001-11,Viagens Ltda,LAZER,220.0",
                    StandIns.lines("volux", "received").get(0));
            // Changing only the room is expected to produce a move line, MUD from 201 to 202, not
            // a checkout followed by a checkin.
            StandIns.sql(conf, "UPDATE Ocupacao SET Num_Espaco = '202'");
            StandIns.await("MUD", () -> StandIns.lines("volux", "received").contains("MUD,201,202"));
            StandIns.sql(conf, "UPDATE Ocupacao SET Num_Espaco = 'SALAO'");
            // The stay now sits in a space left out by the filter, so room 202 gets a checkout.
            StandIns.await("fora do filtro", () -> StandIns.lines("volux", "received").contains("CKO,202,1"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void oclVoluxDbViewOccupancyReachesNabs() throws Exception {
        StandIns.client("voluxv", "OclVoluxDBView");
        StandIns.locations("voluxv", "201\t0\t\t\t\t\t", "202\t0\t\t\t\t\t");
        Configuration conf = config(new OclVoluxDBViewConfiguration(), "voluxv", "oclvolux");
        // Same seed data as the table-based driver, and the same CKI line is expected.
        StandIns.sql(conf, VOLUX);
        SyncThreadGroup stg = StandIns.threads(conf, "OclVoluxDBView", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("voluxv", "received").size() == 1);
            assertEquals("CKI,201,Dora Melo,1,2026-12-16 13:00:00,2026-12-19 11:00:00,80,44.333.222/0001-11,Viagens Ltda,LAZER,220.0",
                    StandIns.lines("voluxv", "received").get(0));
            // Removing the guest row alone is enough for the view-based driver to send a checkout
            // for room 201.
            StandIns.sql(conf, "DELETE FROM Hospede");
            StandIns.await("CKO", () -> StandIns.lines("voluxv", "received").contains("CKO,201,1"));
        } finally {
            stg.interrupt();
        }
    }

    /**
     * Two numeric logins, one non-numeric login, and two logins whose passwords are not six
     * digits; the assertions expect the last two never to appear.
     */
    private static final String[] SHC_USERS = {
        "INSERT INTO vwinf_UsuariosWIFI VALUES ('1001', '123456'), ('1002', '654321'), ('joao', '999999'), ('1003', 'abc'), ('1004', '123')"};

    @Test
    void shcUsersReachNabsAsTheOccupancyOfTheirGroupAndRecordsAreAccepted() throws Exception {
        // This queued record has no ERP table to go to, yet SHC's NabsToErp is expected to mark it
        // delivered.
        StandIns.client("shc", "SHC", "aceito sem ERP");
        StandIns.locations("shc", "Funcionario\t0\t\t\t\t\t", "Socio\t0\t\t\t\t\t");
        Configuration conf = config(new SHCConfiguration(), "shc", "shc");
        StandIns.sql(conf, SHC_USERS);
        SyncThreadGroup stg = StandIns.threads(conf, "SHC", "ErpToNabs", "NabsToErp");
        try {
            StandIns.await("aceito", () -> StandIns.lines("shc", "delivered").size() == 1);
            StandIns.await("socios e funcionarios", () -> StandIns.lines("shc", "received").size() == 2);
            // The non-numeric login forms the Funcionario unit and the numeric ones the Socio
            // unit, users joined by ' | '. The next field equals the number of users listed in
            // each case.
            assertTrue(StandIns.lines("shc", "received").get(0).startsWith("CKI,Funcionario,joao;999999,1,"), StandIns.lines("shc", "received").toString());
            assertTrue(StandIns.lines("shc", "received").get(1).startsWith("CKI,Socio,1001;123456 | 1002;654321,2,"), StandIns.lines("shc", "received").toString());
            // after a restart the units come back from NABS as sent, so only the change follows
            stg = StandIns.restart(stg, "SHC", "ErpToNabs", "NabsToErp");
            // Only Funcionario changes, so exactly one more line is expected: a CKI listing both
            // of its users.
            StandIns.sql(conf, "INSERT INTO vwinf_UsuariosWIFI VALUES ('maria', '888888')");
            StandIns.await("CKI", () -> StandIns.lines("shc", "received").size() == 3);
            assertTrue(StandIns.lines("shc", "received").get(2).startsWith("CKI,Funcionario,joao;999999 | maria;888888,"), StandIns.lines("shc", "received").toString());
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void shcCheckPrintsTheLocationsListAndTheOccupancy() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so the
        // rows loaded here are still there when main opens its own connection.
        String url = "jdbc:h2:mem:shcmain;MODE=MSSQLServer;DB_CLOSE_DELAY=-1";
        Configuration conf = new SHCConfiguration();
        conf.getProperties().setProperty("databaseUrl", url);
        conf.getProperties().setProperty("databaseUsername", "wifi_user");
        StandIns.sql(conf, "RUNSCRIPT FROM 'stubs/h2/shc.sql'");
        StandIns.sql(conf, SHC_USERS);
        // main gets the database through this system property, which is cleared in finally so
        // later tests do not see it.
        System.setProperty("shc.databaseUrl", url);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        // An autoflushing stream, so everything main prints is in out once it returns; System.out
        // is restored in finally even if main throws.
        System.setOut(new java.io.PrintStream(out, true));
        try {
            SHCErpToNabsAdapter.main(new String[0]);
        } finally {
            System.setOut(stdout);
            System.clearProperty("shc.databaseUrl");
        }
        String printed = out.toString();
        assertTrue(printed.contains("Funcionario\n") && printed.contains("Socio\n"), printed);
        // Each unit's occupancy line, with its users in parentheses, follows the plain list of
        // unit names checked above.
        assertTrue(printed.contains("Funcionario(1,joao;999999,1)\n"), printed);
        assertTrue(printed.contains("Socio(2,1001;123456 | 1002;654321,2)\n"), printed);
    }

    @Test
    void lexsisQueopsDbStaysReachNabs() throws Exception {
        StandIns.client("lexsis-e", "LexsisQueopsDB");
        StandIns.locations("lexsis-e", "301\t0\t\t\t\t\t", "302\t0\t\t\t\t\t");
        // The configuration's driver is replaced by the SQL Server driver name held in
        // CMNetVHFTest.
        Configuration conf = config(new LexsisQueopsDBConfiguration(), "lexsis-e", "lexsisqueops",
                "databaseDriver", CMNetVHFTest.SQLSERVER);
        // Stay 90 in room 301 for client 40 has no checkout yet. Its company text starts with code
        // 9, and the expected CKI takes the CGC and name from EMPRESAS row 9. The daily rate dated
        // now shows in the CKI as 199.9.
        StandIns.sql(conf,
                "INSERT INTO APARTAMENTOS VALUES ('301'), ('302')",
                "INSERT INTO EMPRESAS VALUES (9, 'Turismo SA', '22.111.000/0001-99')",
                "INSERT INTO CLIENTES VALUES (40, 0)",
                "INSERT INTO ESTADIAS VALUES (90, '301', 'A', TIMESTAMP '2026-12-15 10:00:00', NULL, TIMESTAMP '2026-12-21 12:00:00', 40, '9 TURISMO SA', NULL)",
                "INSERT INTO DIARIAS VALUES (90, CURRENT_TIMESTAMP, 199.90)",
                "INSERT INTO MEMBROS VALUES (90, 40, 'Eva Rocha')");
        SyncThreadGroup stg = StandIns.threads(conf, "LexsisQueopsDB", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("lexsis-e", "received").size() == 1);
            assertEquals("CKI,301,Eva Rocha,1,2026-12-15 10:00:00,2026-12-21 12:00:00,90,22.111.000/0001-99,Turismo SA,,199.9",
                    StandIns.lines("lexsis-e", "received").get(0));
            // Filling DTHR_CHECKOUT, which was NULL in the inserted stay, turns it into a CKO for
            // room 301.
            StandIns.sql(conf, "UPDATE ESTADIAS SET DTHR_CHECKOUT = CURRENT_TIMESTAMP");
            StandIns.await("CKO", () -> StandIns.lines("lexsis-e", "received").contains("CKO,301,1"));
        } finally {
            stg.interrupt();
        }
    }
}
