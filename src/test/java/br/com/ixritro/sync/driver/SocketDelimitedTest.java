package br.com.ixritro.sync.driver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ixritro.sync.StandIns;
import br.com.ixritro.sync.SyncThreadGroup;
import br.com.ixritro.sync.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** SocketDelimited in server and client modes, and its own start, against a peer on this machine. */
class SocketDelimitedTest {

    /** The ERP side: sends one STX..ETX string, answers NABS records from a list of replies and counts the '$' it gets. */
    static class Peer extends Thread {
        final List<String> records = Collections.synchronizedList(new ArrayList<String>());
        volatile int acks;
        private final Socket socket;
        private final String send;
        private final List<String> replies;

        Peer(Socket socket, String send, String... replies) {
            this.socket = socket;
            this.send = send;
            this.replies = new ArrayList<String>(Arrays.asList(replies));
            setDaemon(true);
            start();
        }

        void send(String string) throws IOException {
            socket.getOutputStream().write(("\u0002" + string + "\u0003").getBytes());
        }

        @Override
        public void run() {
            try {
                send(send);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[1024];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    for (String part : new String(buffer, 0, n).split("(?<=\\$)|(?=\\$)")) {
                        if (part.equals("$")) {
                            acks++;
                        } else if (!part.isEmpty()) {
                            records.add(part);
                            socket.getOutputStream().write((replies.size() > 1 ? replies.remove(0) : replies.get(0)).getBytes());
                        }
                    }
                }
            } catch (IOException e) {
                // the connection closed
            }
        }
    }

    private static Configuration config(String clientId, String... keyValues) {
        return StandIns.config(new SocketDelimitedConfiguration(), new File("target/socket-" + clientId), clientId, keyValues);
    }

    @Test
    void serverModeSendsRecordsKeepsRefusedOnesAndForwardsThePeersStringsOnceAcrossAStopAndAStart() throws Exception {
        StandIns.client("sd-srv", "SocketDelimited", "BIL1", "BIL2");
        Configuration conf = config("sd-srv", "socketPort", "24051", "name", "sd-srv");
        SyncThreadGroup stg = StandIns.threads(conf, "SocketDelimited", "NabsToErp", "ErpToNabs");
        try {
            Peer peer = new Peer(StandIns.connect(24051), "CKI;101", "#", "$");
            StandIns.await("registros", () -> StandIns.lines("sd-srv", "delivered").size() == 2);
            assertEquals(Arrays.asList("BIL1", "BIL1", "BIL2"), peer.records);
            StandIns.await("string do ERP", () -> StandIns.lines("sd-srv", "received").equals(Arrays.asList("CKI;101")));
            StandIns.await("resposta", () -> peer.acks == 1);
            // Interromper threads, while the ErpToNabs thread waits for the peer's next string, ends both threads;
            // Iniciar threads goes on after the last string sent to NABS
            StandIns.await("ErpToNabs à espera do peer", () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey().getName().equals("ErpToNabs-sd-srv")
                    && Arrays.toString(t.getValue()).matches(".*Object.wait.*DelimitedMultiplexInputStream.read.*")));
            stg.interrupt();
            StandIns.await("threads interrompidas", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith("-sd-srv")));
            peer.send("CKO;101");
            stg = StandIns.threads(conf, "SocketDelimited", "NabsToErp", "ErpToNabs");
            peer.send("CKI;102");
            StandIns.await("string depois de iniciar", () -> StandIns.lines("sd-srv", "received").contains("CKI;102"));
            assertEquals(Arrays.asList("CKI;101", "CKO;101", "CKI;102"), StandIns.lines("sd-srv", "received"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void moreStringsAtOnceThanTheBufferHoldsReachNabsOnceFromTheOldestKept() throws Exception {
        StandIns.client("sd-many", "SocketDelimited");
        SyncThreadGroup stg = StandIns.threads(config("sd-many", "socketPort", "24053"), "SocketDelimited", "ErpToNabs");
        try {
            List<String> strings = new ArrayList<String>();
            for (int i = 0; i < 60; i++) {
                strings.add("S" + i);
            }
            // all 60 arrive while the ErpToNabs thread waits for the connection; the buffer keeps the last 50
            Peer peer = new Peer(StandIns.connect(24053), String.join("\u0003\u0002", strings), "$");
            StandIns.await("50 strings", () -> StandIns.lines("sd-many", "received").size() >= 50);
            StandIns.await("respostas", () -> peer.acks == 50);
            Thread.sleep(1000);
            assertEquals(strings.subList(10, 60), StandIns.lines("sd-many", "received"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void clientModeConnectsToThePeerAndConnectsAgainWhenItDrops() throws Exception {
        StandIns.client("sd-cli", "SocketDelimited", "BIL3");
        try (ServerSocket server = new ServerSocket(24052)) {
            SyncThreadGroup stg = StandIns.threads(config("sd-cli", "socketType", "client", "socketHost", "127.0.0.1", "socketPort", "24052"),
                    "SocketDelimited", "NabsToErp", "ErpToNabs");
            try {
                Socket first = server.accept();
                Peer peer = new Peer(first, "CKI;201", "$");
                StandIns.await("registro", () -> StandIns.lines("sd-cli", "delivered").size() == 1);
                assertEquals(Arrays.asList("BIL3"), peer.records);
                StandIns.await("string do ERP", () -> StandIns.lines("sd-cli", "received").contains("CKI;201"));
                first.close();
                new Peer(server.accept(), "CKO;201", "$");
                StandIns.await("depois de reconectar", () -> StandIns.lines("sd-cli", "received").contains("CKO;201"));
            } finally {
                stg.interrupt();
            }
        }
    }

    @Test
    void ownStartServesTheDefaultConfiguration() throws Exception {
        StandIns.client("1", "SocketDelimited", "BIL-main");
        File home = java.nio.file.Files.createTempDirectory(new File("target").toPath(), "socket").toFile();
        Process main = StandIns.start(home, new File(home, "stdout"), "br.com.ixritro.sync.driver.SocketDelimitedController");
        try {
            Peer peer = new Peer(StandIns.connect(1210), "CKI;main", "$");
            StandIns.await("string do ERP", () -> StandIns.lines("1", "received").contains("CKI;main"));
            StandIns.await("resposta", () -> peer.acks == 1);
            StandIns.await("registro", () -> StandIns.lines("1", "delivered").contains("BIL-main"));
            assertTrue(peer.records.contains("BIL-main"));
        } finally {
            main.destroy();
            main.waitFor();
        }
    }
}
