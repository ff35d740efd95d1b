package br.com.ixritro.sync;

import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.NabsWebService;

/**
 * Test helper: one NABS web service stand-in per test JVM, client state in its data files, and
 * configurations and programs pointed at it.
 */
public final class StandIns {

    public static final File NABS_DATA = new File("target/nabs-data");
    private static NabsWebService nabs;

    private StandIns() {
    }

    /** Starts the stand-in once and points WebServiceStubs at it; returns host:port. */
    public static synchronized String nabs() throws IOException {
        if (nabs == null) {
            nabs = new NabsWebService(0, NABS_DATA);
            nabs.start();
            System.setProperty("nabs.webservice", "127.0.0.1:" + nabs.getPort());
        }
        return System.getProperty("nabs.webservice");
    }

    /** Gives a client its system name and pending records at the stand-in, clearing the rest. */
    public static void client(String clientId, String system, String... pending) throws IOException {
        nabs();
        File dir = new File(NABS_DATA, clientId);
        for (String name : new String[]{"pending", "delivered", "received", "locations", "version"}) {
            new File(dir, name).delete();
        }
        write(new File(dir, "system"), system);
        write(new File(dir, "pending"), pending);
    }

    /** The client's units at the stand-in, one row each, tab-separated: name, occupants, occupantName, reservation, reserverDocument, inDate, guestType. */
    public static void locations(String clientId, String... rows) throws IOException {
        write(new File(new File(NABS_DATA, clientId), "locations"), rows);
    }

    public static void write(File file, String... lines) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    public static List<String> lines(String clientId, String name) throws IOException {
        return lines(new File(new File(NABS_DATA, clientId), name));
    }

    public static List<String> lines(File dir, String name) throws IOException {
        return lines(new File(dir, name));
    }

    public static List<String> lines(File file) throws IOException {
        return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<String>();
    }

    /** A driver's default configuration for a client, with one-second polls, under the given folder. */
    public static Configuration config(Configuration defaults, File dir, String clientId, String... keyValues) {
        Configuration conf = new Configuration(dir);
        conf.getProperties().putAll(defaults.getProperties());
        conf.getProperties().setProperty("clientId", clientId);
        conf.getProperties().setProperty("nabsToErpSleep", "1");
        conf.getProperties().setProperty("erpToNabsSleep", "1");
        for (int i = 0; i < keyValues.length; i += 2) {
            conf.getProperties().setProperty(keyValues[i], keyValues[i + 1]);
        }
        return conf;
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Esperando: " + what);
            }
            Thread.sleep(100);
        }
    }

    /** Starts the given directions' threads for a system, as the BackEnd joins them. */
    public static SyncThreadGroup threads(Configuration conf, String system, String... directions) throws Exception {
        nabs();
        SyncThreadGroup stg = new SyncThreadGroup(conf);
        for (String direction : directions) {
            Object adapter = Class.forName("br.com.ixritro.sync.driver." + system + direction + "Adapter").getDeclaredConstructor().newInstance();
            if (direction.equals("NabsToErp")) {
                new NabsToErpThread(stg, (NabsToErpAdapter) adapter).start();
            } else if (direction.equals("ErpToNabs")) {
                new ErpToNabsThread(stg, (ErpToNabsAdapter) adapter).start();
            } else {
                new ErpQueryThread(stg, (ErpQueryAdapter) adapter).start();
            }
        }
        return stg;
    }

    /** Stops a group's threads and, once they have ended, starts the same directions again, as a restarted BackEnd does. */
    public static SyncThreadGroup restart(SyncThreadGroup stg, String system, String... directions) throws Exception {
        stg.interrupt();
        await("threads encerradas", () -> stg.activeCount() == 0);
        return threads(stg.getConfig(), system, directions);
    }

    /** Sends one request to an ErpQuery port and returns the whole answer. */
    public static String query(int port, String request) throws Exception {
        try (java.net.Socket socket = connect(port)) {
            socket.getOutputStream().write((request + "\n").getBytes(StandardCharsets.ISO_8859_1));
            return new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);
        }
    }

    /** Connects to a port on this machine, trying again while nothing listens there yet. */
    public static java.net.Socket connect(int port) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new java.net.Socket("127.0.0.1", port);
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Creates a Firebird stand-in database anew from stubs/firebird/NAME.sql; returns its JDBC URL. */
    public static String firebird(String name) throws Exception {
        Process create = new ProcessBuilder("stubs/firebird/create.sh", name).inheritIO().start();
        if (create.waitFor() != 0) {
            throw new IOException("create.sh " + name);
        }
        return "jdbc:firebirdsql://localhost:3050//var/lib/firebird/3.0/data/" + name + ".fdb";
    }

    /**
     * Points a configuration at a new in-memory H2 database in the given compatibility mode, made
     * from stubs/h2/SCRIPT.sql; the driver class named in the configuration stays as it is.
     */
    public static Configuration h2(Configuration conf, String name, String mode, String script, String urlSuffix) throws Exception {
        conf.getProperties().setProperty("databaseUrl", "jdbc:h2:mem:" + name + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1");
        sql(conf, "RUNSCRIPT FROM 'stubs/h2/" + script + ".sql'");
        conf.getProperties().setProperty("databaseUrl", conf.getProperties().getProperty("databaseUrl") + urlSuffix);
        return conf;
    }

    /** Runs statements on the configuration's database. */
    public static void sql(Configuration conf, String... statements) throws Exception {
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(conf.getProperties().getProperty("databaseUrl"),
                conf.getProperties().getProperty("databaseUsername"), conf.getProperties().getProperty("databasePassword"));
             java.sql.Statement st = c.createStatement()) {
            for (String statement : statements) {
                st.execute(statement);
            }
        }
    }

    /** The rows of a query, each row's columns joined by "|". */
    public static List<String> rows(Configuration conf, String query) throws Exception {
        List<String> rows = new ArrayList<String>();
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(conf.getProperties().getProperty("databaseUrl"),
                conf.getProperties().getProperty("databaseUsername"), conf.getProperties().getProperty("databasePassword"));
             java.sql.ResultSet rs = c.createStatement().executeQuery(query)) {
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    row.add(rs.getString(i) == null ? "" : rs.getString(i).trim());
                }
                rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    /** Starts a program of this build in its own JVM, with its output in a file. */
    public static Process start(File home, File log, String mainClass) throws IOException {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getAbsolutePath(),
                "-Dnabs.webservice=" + nabs(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    }
}
