/*
 * Exercises the HTTP drivers AppHitsApi, CMNetVHFCloud and SilbeckSBHotel against ErpHttpApi,
 * which is started once on a free port and serves one JSON file per system under target/erp-api.
 * Each test writes the system's data with data(system, json) and starts driver threads with a
 * per-client configuration pointed at base. It then edits the JSON through changeData so the
 * driver sees a room change or a departure. Charges posted by NabsToErp are read back from the
 * same JSON file, and the CsvExtract and CsvReservationInfo answers are compared with it. Ports
 * 24041 to 24043 keep each test's query server apart.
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

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ErpHttpApi;

/** AppHitsApi, CMNetVHFCloud and SilbeckSBHotel against the ERP HTTP API stand-in (stubs/java/stubs/ErpHttpApi). */
class HttpDriversTest {

    /**
     * Folder with one JSON file per system, named after the system, which ErpHttpApi reads and the
     * tests read and rewrite.
     */
    private static final File DATA = new File("target/erp-api");
    private static String base;

    @BeforeAll
    static void api() throws Exception {
        // Port 0 lets the system choose a free port; getPort gives the one actually bound.
        ErpHttpApi api = new ErpHttpApi(0, DATA);
        api.start();
        // Every configuration's endpoint is built from this base.
        base = "http://127.0.0.1:" + api.getPort();
    }

    private static void data(String system, JSONObject json) throws Exception {
        Files.write(new File(DATA, system + ".json").toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject data(String system) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(new File(DATA, system + ".json").toPath()), StandardCharsets.UTF_8));
    }

    /**
     * Read, change and write back: the threads then pick up the new JSON, which is how the tests
     * make rooms change or guests leave.
     */
    private static void changeData(String system, java.util.function.Consumer<JSONObject> change) throws Exception {
        JSONObject json = data(system);
        change.accept(json);
        data(system, json);
    }

    private static Configuration config(Configuration defaults, String clientId, String... keyValues) {
        return StandIns.config(defaults, new File("target/http-" + clientId), clientId, keyValues);
    }

    // AppHitsApi: 60 rooms and 52 guests, so both lists take more than one page of 50.
    private static JSONObject appHits() {
        JSONArray rooms = new JSONArray();
        JSONArray rooming = new JSONArray();
        // Rooms 101 to 160 make 60 entries. The rooming list stops at 152, giving 52 guests, with
        // reservationId 9000 plus the room and folioId 7000 plus the room, so room 151 is
        // reservation 9151 and folio 7151.
        for (int i = 101; i <= 160; i++) {
            rooms.put(new JSONObject().put("Room", String.valueOf(i)));
            if (i <= 152) {
                rooming.put(new JSONObject().put("room", String.valueOf(i)).put("name", "Hospede " + i).put("checkin", "2026-12-15T14:00:00")
                        .put("checkout", "2026-12-20T12:00:00").put("reservationId", 9000 + i).put("folioId", 7000 + i));
            }
        }
        // Only reservation 9151 has detail for the reservation answer: 2 guests, amount '310,50'
        // and company Empresa X.
        JSONObject reservations = new JSONObject().put("9151", new JSONObject().put("IdReservation", 9151).put("ContactName", "Hospede 151")
                .put("CompanyName", "Empresa X").put("Rooms", new JSONArray().put(new JSONObject().put("Code", "151")
                        .put("CheckIn", "2026-12-15T14:00:00").put("CheckOut", "2026-12-20T12:00:00").put("Pax", 2).put("Amount", "310,50"))));
        return new JSONObject().put("Rooms", rooms).put("RoomingList", rooming).put("Reservations", reservations).put("Folios", new JSONObject());
    }

    private static Configuration appHitsConfig(String clientId, String... keyValues) {
        Configuration conf = config(new AppHitsApiConfiguration(), clientId, keyValues);
        conf.getProperties().setProperty("baseEndpoint", base);
        return conf;
    }

    @Test
    void appHitsApiWalksEveryPageOfTheRoomingList() throws Exception {
        // and a stay with no guest name
        JSONObject apphits = appHits();
        // Appended as entry 52, which falls on the second page of 50, so only walking every page
        // finds it.
        apphits.getJSONArray("RoomingList").put(new JSONObject().put("room", "154")
                .put("checkin", "2026-12-15T14:00:00").put("checkout", "2026-12-20T12:00:00").put("reservationId", 9154).put("folioId", 7154));
        data("apphits", apphits);
        StandIns.client("ah-e", "AppHitsApi");
        // Only 151, 153 and 154 are NABS locations, so of the 53 stays only those in 151 and 154
        // give a CKI.
        StandIns.locations("ah-e", "151\t0\t\t\t\t\t", "153\t0\t\t\t\t\t", "154\t0\t\t\t\t\t");
        SyncThreadGroup stg = StandIns.threads(appHitsConfig("ah-e"), "AppHitsApi", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("ah-e", "received").size() == 2);
            // The reservation key joins reservationId and folioId with '-': 9151-7151.
            assertEquals("CKI,151,Hospede 151,1,2026-12-15 14:00:00,2026-12-20 12:00:00,9151-7151,,,,0.0", StandIns.lines("ah-e", "received").get(0));
            // A stay with no name gives an empty name field, not a failure.
            assertEquals("CKI,154,,1,2026-12-15 14:00:00,2026-12-20 12:00:00,9154-7154,,,,0.0", StandIns.lines("ah-e", "received").get(1));
            // Index 50 is room 151, the first entry of the second page; moving it to 153 must give
            // a MUD.
            changeData("apphits", json -> json.getJSONArray("RoomingList").getJSONObject(50).put("room", "153"));
            StandIns.await("MUD", () -> StandIns.lines("ah-e", "received").contains("MUD,151,153"));
            // Removing the entry empties 153, which NABS receives as a CKO.
            changeData("apphits", json -> json.getJSONArray("RoomingList").remove(50));
            StandIns.await("CKO", () -> StandIns.lines("ah-e", "received").contains("CKO,153,1"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void appHitsApiPostsChargesToTheFolioAndAnswersExtractAndReservation() throws Exception {
        data("apphits", appHits());
        // The charge is a JSON record: room, description and a value with a decimal comma.
        StandIns.client("ah-n", "AppHitsApi", "{\"UH\":\"151\",\"descricao\":\"Internet 1h\",\"valor\":\"9,90\"}");
        SyncThreadGroup stg = StandIns.threads(appHitsConfig("ah-n", "erpQueryPort", "24041"), "AppHitsApi", "NabsToErp", "ErpQuery");
        try {
            StandIns.await("confirmado", () -> StandIns.lines("ah-n", "delivered").size() == 1);
            String extract = StandIns.query(24041, "CsvExtract 9151-7151");
            // The date comes from the posting time, so only its shape is matched; the account is
            // folio 7151 and the quantity prints as 1.0.
            assertTrue(extract.matches("ItemDate;ItemAccount;ItemClient;ItemQuantity;ItemDescription;ItemUnitValue;ItemTotalValue\n"
                    + "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:00;7151;Hospede 151;1.0;Internet 1h;9,90;9,90\n"), extract);
            // The answer reads Reservations entry 9151, whose missing document leaves the last
            // field blank.
            assertEquals(CheckInNetHotelTest.RESERVATION_HEADER + "151;9151;Hospede 151;15/12/2026 14:00:00;20/12/2026;2;310,50;Empresa X;\n",
                    StandIns.query(24041, "CsvReservationInfo 9151-7151"));
        } finally {
            stg.interrupt();
        }
    }

    /** A date as the CMNet API writes it, /Date(milliseconds)/. */
    private static String cmDate(String date) {
        try {
            // Parsed in the JVM's default time zone, the zone the expected times in these tests
            // are written in.
            return "/Date(" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() + ")/";
        } catch (java.text.ParseException e) {
            // A malformed date here is an error in the test data, so it is rethrown unchecked.
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject cmnet() {
        // One guest in unit 201 on reservation 555; NUMDOCUMENTO 123 and CONTRATOINICIAL 4 reach
        // NABS joined as the reserver document '123-4'.
        JSONObject guest = new JSONObject().put("CODUH", "201").put("NUMRESERVA", 555).put("NOME", "Gil").put("SOBRENOME", "Neto")
                .put("CPF", "99988877766").put("HORACHEGADA", cmDate("2026-12-16 12:00:00")).put("DATAPARTIDA", cmDate("2026-12-20 12:00:00"))
                .put("VLRDIARIA", 199.5).put("RESERVANTE", "Operadora").put("NUMDOCUMENTO", "123").put("CONTRATOINICIAL", 4).put("CODREDUZIDO", "COR");
        JSONArray extract = new JSONArray().put(new JSONObject().put("IDCONTA", 31).put("DESIGNACAO", "Gil Neto")
                .put("DATALANCAMENTO", cmDate("2026-12-17 00:00:00")).put("HORALANCAMENTO", cmDate("2026-12-17 12:00:00")).put("DESCRICAOOK", "Diaria")
                .put("QUANTIDADE", 1).put("VALORUNITARIO", 199.5).put("VALORTOTAL", 199.5));
        // Extract lines are keyed by reservation number, '555'.
        return new JSONObject().put("uhs", new JSONArray().put("201").put("202")).put("ocupacao", new JSONArray().put(guest))
                .put("extratos", new JSONObject().put("555", extract));
    }

    private static Configuration cmnetConfig(String clientId, String... keyValues) {
        Configuration conf = config(new CMNetVHFCloudConfiguration(), clientId, keyValues);
        // The default URLs name a remote host and a HOTEL placeholder; both are swapped for the
        // local base and hotel 1.
        for (String key : new String[]{"urlOccupancyMap", "urlLocationsList", "urlInvoiceItemList", "urlReservationInfo", "urlSendAccessCharge"}) {
            conf.getProperties().setProperty(key, conf.getProperties().getProperty(key).replace("http://interfaces.cmnet.com.br", base).replace("HOTEL", "1"));
        }
        // The locations URL is replaced outright rather than edited.
        conf.getProperties().setProperty("urlLocationsList", base + "/api/bematech/vhf/nabs/uhs/ID=1");
        return conf;
    }

    @Test
    void cmnetVhfCloudOccupancyReachesNabs() throws Exception {
        data("cmnet", cmnet());
        StandIns.client("cm-e", "CMNetVHFCloud");
        StandIns.locations("cm-e", "201\t0\t\t\t\t\t", "202\t0\t\t\t\t\t");
        SyncThreadGroup stg = StandIns.threads(cmnetConfig("cm-e"), "CMNetVHFCloud", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("cm-e", "received").size() == 1);
            // Given name and surname become 'Gil Neto', followed by the CPF after ';'.
            assertEquals("CKI,201,Gil Neto;99988877766,1,2026-12-16 12:00:00,2026-12-20 12:00:00,555,123-4,Operadora,COR,199.5",
                    StandIns.lines("cm-e", "received").get(0));
            changeData("cmnet", json -> json.getJSONArray("ocupacao").getJSONObject(0).put("CODUH", "202"));
            StandIns.await("MUD", () -> StandIns.lines("cm-e", "received").contains("MUD,201,202"));
            // An empty occupancy list ends the stay in 202.
            changeData("cmnet", json -> json.put("ocupacao", new JSONArray()));
            StandIns.await("CKO", () -> StandIns.lines("cm-e", "received").contains("CKO,202,1"));
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void cmnetVhfCloudSendsTicketsAndAnswersExtractAndReservation() throws Exception {
        data("cmnet", cmnet());
        // a mistyped address answers 404: the ticket stays at NABS
        StandIns.client("cm-404", "CMNetVHFCloud", "202;Internet 2h;9.00");
        // Alerts already in the shared list are counted, so the wait below looks only at new ones.
        int alerts = StandIns.lines(StandIns.NABS_DATA, "alerts").size();
        // 'bematec' in the charge URL is the mistyped address that answers 404.
        SyncThreadGroup wrong = StandIns.threads(cmnetConfig("cm-404", "name", "CM 404", "urlSendAccessCharge", base + "/api/bematec/vhf/nabs/BILHETE=[DATA]$ID=1"),
                "CMNetVHFCloud", "NabsToErp");
        try {
            StandIns.await("erro", () -> StandIns.lines(StandIns.NABS_DATA, "alerts").stream().skip(alerts).anyMatch(a -> a.startsWith("Erro no NabsToErpThread (CM 404)")));
            // After the failure the record is still pending for this client.
            assertEquals(java.util.Arrays.asList("202;Internet 2h;9.00"), StandIns.lines("cm-404", "pending"));
        } finally {
            wrong.interrupt();
        }
        StandIns.client("cm-n", "CMNetVHFCloud", "201;Internet 1h;5.00");
        SyncThreadGroup stg = StandIns.threads(cmnetConfig("cm-n", "erpQueryPort", "24042"), "CMNetVHFCloud", "NabsToErp", "ErpQuery");
        try {
            StandIns.await("confirmado", () -> StandIns.lines("cm-n", "delivered").size() == 1);
            // With the correct address, the record text is stored unchanged in the JSON's bilhetes
            // list.
            assertEquals("[\"201;Internet 1h;5.00\"]", data("cmnet").getJSONArray("bilhetes").toString());
            // The item time comes from HORALANCAMENTO, the quantity prints as 1.0 and 199.5 prints
            // as 199,50.
            assertEquals("ItemDate;ItemAccount;ItemClient;ItemQuantity;ItemDescription;ItemUnitValue;ItemTotalValue\n"
                    + "17/12/2026 12:00:00;31;Gil Neto;1.0;Diaria;199,50;199,50\n", StandIns.query(24042, "CsvExtract 555"));
            // In this answer the occupant name and CPF are joined by '|' instead of the ';' used
            // in the CKI.
            assertEquals(CheckInNetHotelTest.RESERVATION_HEADER + "201;555;Gil Neto|99988877766;16/12/2026 12:00:00;20/12/2026;1;199,50;Operadora;123-4\n",
                    StandIns.query(24042, "CsvReservationInfo 555"));
        } finally {
            stg.interrupt();
        }
    }

    private static JSONObject silbeck() {
        // data_cki has no seconds and data_cko no time; NABS gets them with 15:00:00 and 00:00:00.
        JSONObject guest = new JSONObject().put("UH", "301").put("nome_ocupante", "Iris Paz").put("documento_ocupante", "12312312312")
                .put("quantidade_ocupantes", 2).put("reserva", "R77").put("data_cki", "2026-12-16 15:00").put("data_cko", "2026-12-19")
                .put("valor", "150,00").put("reservante", "Agencia Sul").put("doc_reservante", "55.444.333/0001-22").put("tipo_hospede", "LAZER");
        return new JSONObject().put("uhs", new JSONArray().put("301").put("302")).put("ocupacao", new JSONArray().put(guest));
    }

    private static Configuration silbeckConfig(String clientId, String... keyValues) {
        Configuration conf = config(new SilbeckSBHotelConfiguration(), clientId, keyValues);
        conf.getProperties().setProperty("baseEndpoint", base);
        return conf;
    }

    @Test
    void silbeckOccupancyReachesNabs() throws Exception {
        data("silbeck", silbeck());
        StandIns.client("sb-e", "SilbeckSBHotel");
        StandIns.locations("sb-e", "301\t0\t\t\t\t\t", "302\t0\t\t\t\t\t");
        SyncThreadGroup stg = StandIns.threads(silbeckConfig("sb-e"), "SilbeckSBHotel", "ErpToNabs");
        try {
            StandIns.await("CKI", () -> StandIns.lines("sb-e", "received").size() == 1);
            assertEquals("CKI,301,Iris Paz;12312312312,2,2026-12-16 15:00:00,2026-12-19 00:00:00,R77,55.444.333/0001-22,Agencia Sul,LAZER,150.0",
                    StandIns.lines("sb-e", "received").get(0));
            changeData("silbeck", json -> json.getJSONArray("ocupacao").getJSONObject(0).put("UH", "302"));
            StandIns.await("MUD", () -> StandIns.lines("sb-e", "received").contains("MUD,301,302"));
            // Dropping to one occupant and renaming to 'Paz, Iris' gives a CKO of one from 302 and
            // an ANP with the comma turned into a space.
            changeData("silbeck", json -> json.getJSONArray("ocupacao").getJSONObject(0).put("quantidade_ocupantes", 1).put("nome_ocupante", "Paz, Iris"));
            StandIns.await("CKO de um", () -> StandIns.lines("sb-e", "received").contains("CKO,302,1"));
            assertTrue(StandIns.lines("sb-e", "received").contains("ANP,302,Paz  Iris;12312312312,2026-12-19"), StandIns.lines("sb-e", "received").toString());
        } finally {
            stg.interrupt();
        }
    }

    @Test
    void silbeckPostsChargesRefusesVacantRoomsAndAnswersExtractAndReservation() throws Exception {
        data("silbeck", silbeck());
        // The second charge is for 302, which has no occupant.
        StandIns.client("sb-n", "SilbeckSBHotel", "{\"UH\":\"301\",\"descricao\":\"Internet 1h\",\"valor\":\"7,50\"}", "{\"UH\":\"302\",\"descricao\":\"Vazio\",\"valor\":\"1,00\"}");
        SyncThreadGroup stg = StandIns.threads(silbeckConfig("sb-n", "erpQueryPort", "24043", "name", "Silbeck"), "SilbeckSBHotel", "NabsToErp", "ErpQuery");
        try {
            // Only the 301 charge is confirmed.
            StandIns.await("confirmado", () -> StandIns.lines("sb-n", "delivered").size() == 1);
            // The refusal reaches the alerts list as a NabsToErpException naming the vacant unit.
            StandIns.await("recusa", () -> String.join("\n", StandIns.lines(StandIns.NABS_DATA, "alerts")).contains("Silbeck (br.com.ixritro.sync.NabsToErpException: java.lang.Exception: UH 302 sem ocupa"));
            // The refused record is still pending for this client.
            assertEquals(java.util.Arrays.asList("{\"UH\":\"302\",\"descricao\":\"Vazio\",\"valor\":\"1,00\"}"), StandIns.lines("sb-n", "pending"));
            // Keyed by the reservation code R77, which is also the item's account.
            String extract = StandIns.query(24043, "CsvExtract R77");
            assertTrue(extract.matches("ItemDate;ItemAccount;ItemClient;ItemQuantity;ItemDescription;ItemUnitValue;ItemTotalValue\n"
                    + "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:00;R77;Iris Paz;1.0;Internet 1h;7,50;7,50\n"), extract);
            // Name and document are joined by '|', as in the CMNetVHFCloud answer.
            assertEquals(CheckInNetHotelTest.RESERVATION_HEADER + "301;R77;Iris Paz|12312312312;16/12/2026 15:00:00;19/12/2026;2;150,00;Agencia Sul;55.444.333/0001-22\n",
                    StandIns.query(24043, "CsvReservationInfo R77"));
        } finally {
            stg.interrupt();
        }
        // a charge is posted in the configuration's encoding, ISO-8859-1
        StandIns.client("sb-n2", "SilbeckSBHotel", "{\"UH\":\"301\",\"descricao\":\"Ligação\",\"valor\":\"2,00\"}");
        // The JSON file is not rewritten, so R77's extract still holds the first charge and the
        // new one becomes entry 1.
        stg = StandIns.threads(silbeckConfig("sb-n2"), "SilbeckSBHotel", "NabsToErp");
        try {
            StandIns.await("confirmado", () -> StandIns.lines("sb-n2", "delivered").size() == 1);
            // 'Ligação' read back intact shows the ISO-8859-1 post was decoded in that encoding.
            assertEquals("Ligação", data("silbeck").getJSONObject("extratos").getJSONArray("R77").getJSONObject(1).getString("descricao"));
        } finally {
            stg.interrupt();
        }
    }
}
