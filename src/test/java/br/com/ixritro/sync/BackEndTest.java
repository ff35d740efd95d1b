package br.com.ixritro.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.driver.TesteConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class BackEndTest {

    @Test
    void startsEnabledConfigurationsAndConfirmsTheirRecords() throws Exception {
        // A new temporary folder under target serves as user.home, so each run starts with no
        // configurations left from earlier runs.
        File home = Files.createTempDirectory(new File("target").toPath(), "home").toFile();
        File confs = new File(home, ".nabs-sync");
        StandIns.client("p1", "Teste_2", "registro 1", "registro 2");
        // StandIns.config copies the driver defaults, sets the client id and one-second polls,
        // then applies the name/value pairs in order, so later pairs override defaults.
        StandIns.config(new TesteConfiguration(), new File(confs, "a"), "p1", "name", "Hotel", "erpQueryDisabled", "1").save();
        StandIns.client("p1file", "APPHotel_filial", "BIL;101;2,00");
        File intfront = new File(confs, "c/intfront.txt");
        File frontint = new File(confs, "c/frontint.txt");
        StandIns.write(frontint, "CKI;101;Ana");
        StandIns.config(new br.com.ixritro.sync.driver.APPHotelConfiguration(), new File(confs, "c"), "p1file", "name", "Arquivo",
                "nabsToErpFile", intfront.getAbsolutePath(), "erpToNabsFile", frontint.getAbsolutePath()).save();
        StandIns.client("p1off", "Teste", "fica");
        StandIns.config(new TesteConfiguration(), new File(confs, "b"), "p1off", "name", "Off", "disabled", "1").save();
        StandIns.client("p1api", "SilbeckSBHotel");
        br.com.ixritro.sync.config.Configuration api = StandIns.config(new br.com.ixritro.sync.driver.SilbeckSBHotelConfiguration(), new File(confs, "d"), "p1api",
                "name", "Api", "baseEndpoint", "http://127.0.0.1:1", "nabsToErpDisabled", "1", "erpQueryDisabled", "1");
        api.getProperties().remove("encoding"); // a key whose default has no label
        api.save();
        StandIns.client("p1bkp", "Teste", "registro do backup");
        StandIns.config(new TesteConfiguration(), new File(confs, "e"), "p1bkp", "name", "Bkp", "erpQueryDisabled", "1").save();
        // This write comes after save(), so only the config file is broken.
        StandIns.write(new File(confs, "e/config"), "<?xml version=\"1.0\"?><properties><entry key="); // corrupted: config-bkp is read

        Process backEnd = StandIns.start(home, new File(home, "stdout"), "br.com.ixritro.sync.BackEnd");
        try {
            // Waits for both records before checking their order, since delivery happens on the
            // BackEnd's own poll.
            StandIns.await("registros confirmados", () -> StandIns.lines("p1", "delivered").size() == 2);
            assertEquals(Arrays.asList("registro 1", "registro 2"), StandIns.lines("p1", "delivered"));
            assertTrue(StandIns.lines("p1", "pending").isEmpty());
            assertTrue(StandIns.lines("p1", "received").isEmpty(), "Teste não tem o que enviar");
            assertEquals(Arrays.asList("0.4.0z"), StandIns.lines("p1", "version"));
            StandIns.await("log da thread", () -> String.join("\n", StandIns.lines(new File(confs, "a/NabsToErp-Hotel.log"))).contains("PROCESSADO ATUALIZADO"));
            String main = new String(Files.readAllBytes(new File(confs, "out-err.log").toPath()), StandardCharsets.ISO_8859_1);
            assertTrue(main.contains("Iniciando nabs-sync 0.4.0z"));
            assertTrue(main.contains("ManagerServer na porta 12345"));
            assertFalse(main.contains("PROCESSADO"), "saída das threads de sincronização fica no log de cada uma");
            assertTrue(new File(confs, "a/ErpToNabs-Hotel.log").isFile());
            // With erpQueryDisabled set, no ErpQuery log may appear for this configuration.
            assertFalse(new File(confs, "a/ErpQuery-Hotel.log").exists());
            // The disabled configuration must leave its client's pending record untouched.
            assertEquals(Arrays.asList("fica"), StandIns.lines("p1off", "pending"));
            StandIns.await("arquivos", () -> StandIns.lines("p1file", "delivered").size() == 1 && !frontint.exists());
            assertEquals(Arrays.asList("BIL;101;2,00"), StandIns.lines(intfront));
            assertEquals(Arrays.asList("CKI;101;Ana"), StandIns.lines("p1file", "received"));
            StandIns.await("configuração sem encoding iniciada", () -> new File(confs, "d/ErpToNabs-Api.log").isFile());
            StandIns.await("configuração do config-bkp iniciada", () -> StandIns.lines("p1bkp", "delivered").size() == 1);
            // Checks the whole captured output of the BackEnd JVM, covering every configuration at
            // once.
            assertFalse(String.join("\n", StandIns.lines(new File(home, "stdout"))).contains("NullPointerException"));
        } finally {
            // Destroying and then waiting ensures the BackEnd JVM has exited before the test
            // returns.
            backEnd.destroy();
            backEnd.waitFor();
        }
    }
}
