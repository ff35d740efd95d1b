/*
 * Runs the LexsisQueopsDB NabsToErp thread after queuing two charges for client lexsis-n and
 * replacing the configuration's databaseUrl with a Firebird URL from StandIns. It waits until both
 * charges are delivered, then reads TELEFONEMAS_INTERNET back. The thread group is interrupted in
 * finally whatever the outcome.
 */
package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** LexsisQueopsDB's NabsToErp against the Firebird stand-in database (stubs/firebird/lexsisqueops.sql). */
class LexsisQueopsDBTest {

    @Test
    void chargesFromNabsAreInsertedWithTheNextSequence() throws Exception {
        Configuration conf = StandIns.config(new LexsisQueopsDBConfiguration(), new File("target/lexsis-n"), "lexsis-n");
        conf.getProperties().setProperty("databaseUrl", StandIns.firebird("lexsisqueops"));
        StandIns.client("lexsis-n", "LexsisQueopsDB",
                "'301', '2026-12-17 10:00:00', 'Internet 1h', 5.00", "'302', '2026-12-17 11:30:00', 'Internet 24h', 20.00");
        SyncThreadGroup stg = StandIns.threads(conf, "LexsisQueopsDB", "NabsToErp");
        try {
            StandIns.await("confirmados", () -> StandIns.lines("lexsis-n", "delivered").size() == 2);
            // SEQUENCIA runs 1 then 2 in the order the charges were queued, and each stored
            // timestamp reads back with a trailing .0.
            assertEquals(Arrays.asList("1|301|2026-12-17 10:00:00.0|Internet 1h|5.00", "2|302|2026-12-17 11:30:00.0|Internet 24h|20.00"),
                    StandIns.rows(conf, "SELECT * FROM TELEFONEMAS_INTERNET ORDER BY SEQUENCIA"));
        } finally {
            stg.interrupt();
        }
    }
}
