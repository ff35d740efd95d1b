/*
 * Exercises the file-based drivers, each built by reflection from its system name plus
 * 'Configuration', on files in a fresh temporary folder under target. NabsToErp appends each NABS
 * record to the ERP file as a line. ErpToNabs reads the ERP file line by line, sends each line to
 * NABS, drops it once confirmed and deletes the file when none is left. A size limit on the ERP
 * file makes NabsToErp keep records pending and raise an alert. Tests wait on the client's NABS
 * lines (delivered, pending, received) and the shared alerts list, and interrupt the threads in
 * finally.
 */
package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.junit.jupiter.api.Test;

class FileDriversTest {

    /**
     * A new directory under target for each call, so parameterised runs and reruns never see files
     * left by earlier ones.
     */
    private static File folder(String name) throws Exception {
        return Files.createTempDirectory(new File("target").toPath(), name).toFile();
    }

    @ParameterizedTest
    @ValueSource(strings = {"APPHotel", "Desbravador", "LexsisQueops", "OclVolux", "OclVoluxDB", "OclVoluxDBView"})
    void recordsFromNabsAreAppendedToTheErpFile(String system) throws Exception {
        File dir = folder(system);
        String clientId = "file-n-" + system;
        StandIns.client(clientId, system, "BIL;101;10,50", "BIL;102;3,00");
        // Each system name maps to a Configuration class in this package that has a no-argument
        // constructor.
        Configuration conf = (Configuration) Class.forName("br.com.ixritro.sync.driver." + system + "Configuration").getDeclaredConstructor().newInstance();
        File erpFile = new File(dir, "intfront.txt");
        conf = StandIns.config(conf, dir, clientId, "nabsToErpFile", erpFile.getPath());
        SyncThreadGroup stg = StandIns.threads(conf, system, "NabsToErp");
        try {
            StandIns.await("dois registros confirmados", () -> StandIns.lines(clientId, "delivered").size() == 2);
            // Records are appended in the order NABS sent them, one per line.
            assertEquals(Arrays.asList("BIL;101;10,50", "BIL;102;3,00"), StandIns.lines(erpFile));
        } finally {
            stg.interrupt();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"APPHotel", "Desbravador", "LexsisQueops", "OclVolux"})
    void erpLinesGoToNabsOneByOneAndLeaveTheFile(String system) throws Exception {
        File dir = folder(system);
        String clientId = "file-e-" + system;
        StandIns.client(clientId, system);
        File erpFile = new File(dir, "frontint.txt");
        // OclVolux reads a UTF-8 file, whose first line holds a character of two bytes; the others the default ISO-8859-1.
        boolean utf8 = system.equals("OclVolux");
        String first = utf8 ? "CKI;101;José" : "CKI;101;Ana";
        StandIns.write(erpFile, first, "CKO;102");
        Configuration conf = (Configuration) Class.forName("br.com.ixritro.sync.driver." + system + "Configuration").getDeclaredConstructor().newInstance();
        // with 20 s polls a second passes after each confirmation, time to read what stays in the file
        conf = StandIns.config(conf, dir, clientId, "erpToNabsFile", erpFile.getPath(),
                "erpToNabsFileEncoding", utf8 ? "UTF-8" : "ISO-8859-1", "erpToNabsSleep", utf8 ? "20" : "1");
        SyncThreadGroup stg = StandIns.threads(conf, system, "ErpToNabs");
        try {
            if (utf8) {
                // Only the UTF-8 run checks the file between lines, once the first line has been
                // confirmed and removed.
                StandIns.await("primeira linha confirmada", () -> String.join("\n", StandIns.lines(erpFile)).startsWith("CKO"));
                // The confirmed line is gone and the rest is rewritten in UTF-8, exactly 'CKO;102'
                // and a newline.
                assertEquals("CKO;102\n", new String(Files.readAllBytes(erpFile.toPath()), StandardCharsets.UTF_8));
            }
            // The file is deleted once every line has been sent.
            StandIns.await("arquivo consumido", () -> !erpFile.exists());
            // NABS keeps the lines in order; 'José' arriving intact shows the UTF-8 file was
            // decoded as UTF-8.
            assertEquals(Arrays.asList(first, "CKO;102"), Files.readAllLines(new File(StandIns.NABS_DATA, clientId + "/received").toPath(), StandardCharsets.UTF_8));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void aFileOverItsSizeLimitRefusesRecordsAndAlertsAfterFiveFailures() throws Exception {
        File dir = folder("limit");
        StandIns.client("file-limit", "APPHotel", "BIL;103;1,00");
        File erpFile = new File(dir, "intfront.txt");
        // This existing line is already larger than the limit of 10 set below, so no new record
        // fits.
        StandIns.write(erpFile, "BIL;100;9,99 ainda não processado");
        Configuration conf = StandIns.config(new APPHotelConfiguration(), dir, "file-limit",
                "nabsToErpFile", erpFile.getPath(), "nabsToErpFileSizeLimit", "10", "name", "Limite");
        SyncThreadGroup stg = StandIns.threads(conf, "APPHotel", "NabsToErp");
        try {
            // The alert names the client id and the configured name and carries the exception's
            // message.
            StandIns.await("alerta", () -> String.join("\n", StandIns.lines(StandIns.NABS_DATA, "alerts")).contains("clientId: file-limit - Limite (java.lang.Exception: Limite de tamanho"));
            // The refused record stays pending at NABS, and the ERP file keeps only its old line.
            assertEquals(Arrays.asList("BIL;103;1,00"), StandIns.lines("file-limit", "pending"));
            assertEquals(1, StandIns.lines(erpFile).size());
        } finally {
            stg.interrupt();
        }
    }
}
