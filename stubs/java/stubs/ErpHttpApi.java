/*
 * Stand-in for the ERPs' HTTP JSON APIs (stubs/, not part of nabs-sync): one small HTTP server
 * answering, from JSON data files that a user may edit while it runs, what the AppHitsApi,
 * CMNetVHFCloud and SilbeckSBHotel drivers read, and keeping the charges they post.
 *   <data>/apphits.json  {"Rooms": [{"Room": ..}], "RoomingList": [{"room", "name", "checkin", "checkout",
 *                        "reservationId", "folioId"}], "Reservations": {id: {...}}, "Folios": {id: {...}}}
 *                        at /Datashare/v1/...
 *   <data>/cmnet.json    {"uhs": [..], "ocupacao": [{"CODUH", "NUMRESERVA", ...}], "extratos": {res: [..]},
 *                        "bilhetes": [..]} at /api/bematech/DB/USER/QUERY/PARAMS
 *   <data>/silbeck.json  {"uhs": [..], "ocupacao": [{"UH", "reserva", ...}], "extratos": {reserva: [..]}}
 *                        at /datasnap/rest/v1/nabs/...
 * Start: java stubs.ErpHttpApi PORT DATA_FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErpHttpApi {

    private final File dataDir;
    private final HttpServer server;

    public ErpHttpApi(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/Datashare/v1/", ex -> answer(ex, "apphits"));
        server.createContext("/api/bematech/", ex -> answer(ex, "cmnet"));
        server.createContext("/datasnap/rest/v1/nabs/", ex -> answer(ex, "silbeck"));
    }

    public static void main(String[] args) throws Exception {
        ErpHttpApi api = new ErpHttpApi(Integer.parseInt(args[0]), new File(args[1]));
        api.start();
        System.out.println("ERP HTTP API stand-in on 127.0.0.1:" + args[0] + ", data in " + new File(args[1]).getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void answer(HttpExchange ex, String system) throws IOException {
        int status = 200;
        String reply;
        try {
            File file = new File(dataDir, system + ".json");
            JSONObject data = new JSONObject(file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "{}");
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), "UTF-8");
            Map<String, String> query = new TreeMap<>();
            if (ex.getRequestURI().getRawQuery() != null) {
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    query.put(URLDecoder.decode(pair.replaceAll("=.*", ""), "UTF-8"), URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), "UTF-8"));
                }
            }
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String body = new String(ex.getRequestBody().readAllBytes(), type.contains("charset=")
                    ? java.nio.charset.Charset.forName(type.replaceAll(".*charset=", "").trim()) : StandardCharsets.UTF_8);
            if (system.equals("apphits") && ex.getRequestHeaders().getFirst("X-API-SSO-KEY") == null
                    || system.equals("silbeck") && !String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).startsWith("Basic ")) {
                status = 401;
                reply = "{\"erro\":\"Não autorizado\"}";
            } else {
                String last = path.substring(path.lastIndexOf('/') + 1);
                reply = system.equals("apphits") ? appHits(data, path, last, query, body)
                        : system.equals("cmnet") ? cmnet(data, path, last) : silbeck(data, last, query, body);
                if (reply == null) {
                    status = 404;
                    reply = "{}";
                }
            }
            if (ex.getRequestMethod().equals("POST") || path.contains("BILHETE=")) {
                Files.write(file.toPath(), data.toString(2).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            status = 500;
            reply = JSONObject.quote(String.valueOf(e));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Top-level arrays paged by paging.size and paging.page; a page past the end is empty. */
    private static String page(JSONArray items, Map<String, String> query) {
        int size = Integer.parseInt(query.getOrDefault("paging.size", "50"));
        int page = Integer.parseInt(query.getOrDefault("paging.page", "1"));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.length(), page * size); i++) {
            slice.put(items.get(i));
        }
        return slice.toString();
    }

    private static String appHits(JSONObject data, String path, String last, Map<String, String> query, String body) {
        if (path.endsWith("/Rooms")) {
            return page(data.optJSONArray("Rooms", new JSONArray()), query);
        } else if (path.endsWith("/RoomingList")) {
            return page(data.optJSONArray("RoomingList", new JSONArray()), query);
        } else if (path.contains("/Folios/") || path.contains("/Reservations/")) {
            JSONObject items = data.optJSONObject(path.contains("/Folios/") ? "Folios" : "Reservations");
            return items == null || !items.has(last) ? null : items.getJSONObject(last).toString();
        } else if (path.endsWith("/IntegrationPartnerFolio")) {
            JSONObject charge = new JSONObject(body);
            JSONObject product = charge.getJSONArray("Products").getJSONObject(0);
            JSONArray rooming = data.optJSONArray("RoomingList", new JSONArray());
            for (int i = 0; i < rooming.length(); i++) {
                JSONObject stay = rooming.getJSONObject(i);
                if (String.valueOf(charge.opt("RoomId")).equals(stay.optString("room", stay.optString("Room")))) {
                    String folioId = stay.get("folioId").toString();
                    if (!data.has("Folios")) {
                        data.put("Folios", new JSONObject());
                    }
                    JSONObject folio = data.getJSONObject("Folios").optJSONObject(folioId);
                    if (folio == null) {
                        folio = new JSONObject().put("FolioId", folioId).put("Windows", new JSONArray().put(
                                new JSONObject().put("Name", stay.optString("name")).put("Items", new JSONArray())));
                        data.getJSONObject("Folios").put(folioId, folio);
                    }
                    folio.getJSONArray("Windows").getJSONObject(0).getJSONArray("Items").put(new JSONObject()
                            .put("DateOp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(new Date()))
                            .put("ItemName", product.get("Description")).put("Qty", product.get("Quantity"))
                            .put("Unit", product.get("UnitValue")).put("Tax", 0).put("Amount", product.get("TotalValue")));
                    return new JSONObject().put("IdFolio", folioId).toString();
                }
            }
            return new JSONObject().put("Messages", new JSONArray().put("Quarto " + charge.opt("RoomId") + " sem hospedagem")).toString();
        }
        return null;
    }

    /** Answers are JSON text inside a JSON string, as the CMNet API sends them. */
    private static String cmnet(JSONObject data, String path, String params) {
        Map<String, String> p = new TreeMap<>();
        for (String pair : params.split("\\$")) {
            p.put(pair.replaceAll("=.*", ""), pair.replaceAll("^[^=]*=?", ""));
        }
        String queryName = path.split("/")[path.split("/").length - 2];
        Object answer;
        if (p.containsKey("BILHETE")) {
            if (!data.has("bilhetes")) {
                data.put("bilhetes", new JSONArray());
            }
            data.getJSONArray("bilhetes").put(p.get("BILHETE"));
            answer = new JSONObject().put("root", new JSONArray().put(new JSONObject().put("RESULTADO", "OK")));
        } else if (p.containsKey("RES") && p.containsKey("GrupoFixo")) {
            JSONObject extratos = data.optJSONObject("extratos");
            answer = extratos != null && extratos.has(p.get("RES")) ? extratos.getJSONArray(p.get("RES")) : new JSONArray();
        } else if (p.containsKey("RES")) {
            answer = new JSONObject();
            JSONArray guests = data.optJSONArray("ocupacao", new JSONArray());
            for (int i = 0; i < guests.length(); i++) {
                if (p.get("RES").equals(guests.getJSONObject(i).get("NUMRESERVA").toString())) {
                    answer = guests.getJSONObject(i);
                    break;
                }
            }
        } else if (queryName.equals("uhs")) {
            JSONArray rooms = new JSONArray();
            for (Object uh : data.optJSONArray("uhs", new JSONArray())) {
                rooms.put(new JSONObject().put("CODUH", uh));
            }
            answer = new JSONObject().put("root", rooms);
        } else {
            answer = new JSONObject().put("root", data.optJSONArray("ocupacao", new JSONArray()));
        }
        return JSONObject.quote(answer.toString());
    }

    private static String silbeck(JSONObject data, String operation, Map<String, String> query, String body) {
        JSONArray guests = data.optJSONArray("ocupacao", new JSONArray());
        JSONArray dados = new JSONArray();
        switch (operation) {
            case "ocupacao":
                dados = guests;
                break;
            case "lista_uhs":
                for (Object uh : data.optJSONArray("uhs", new JSONArray())) {
                    dados.put(new JSONObject().put("UH", uh));
                }
                break;
            case "info_reserva":
                for (int i = 0; i < guests.length(); i++) {
                    if (guests.getJSONObject(i).get("reserva").toString().equals(query.get("reserva"))) {
                        dados.put(guests.getJSONObject(i));
                    }
                }
                break;
            case "extrato_reserva": {
                JSONObject extratos = data.optJSONObject("extratos");
                dados = extratos != null && extratos.has(query.get("reserva")) ? extratos.getJSONArray(query.get("reserva")) : dados;
                break;
            }
            case "tarifacao": {
                JSONObject charge = new JSONObject(body);
                for (int i = 0; i < guests.length(); i++) {
                    JSONObject guest = guests.getJSONObject(i);
                    if (guest.get("UH").toString().equals(charge.get("UH").toString())) {
                        if (!data.has("extratos")) {
                            data.put("extratos", new JSONObject());
                        }
                        String reserva = guest.get("reserva").toString();
                        if (!data.getJSONObject("extratos").has(reserva)) {
                            data.getJSONObject("extratos").put(reserva, new JSONArray());
                        }
                        data.getJSONObject("extratos").getJSONArray(reserva).put(new JSONObject().put("conta", reserva)
                                .put("nome_ocupante", guest.optString("nome_ocupante"))
                                .put("data_hora", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                                .put("descricao", charge.get("descricao")).put("quantidade", 1)
                                .put("valor_unitario", charge.get("valor")).put("valor_total", charge.get("valor")));
                        return "{\"mensagem\":\"Sucesso\"}";
                    }
                }
                return new JSONObject().put("erro", "UH " + charge.get("UH") + " sem ocupação").toString();
            }
            default:
                return null;
        }
        return new JSONObject().put("dados", dados).toString();
    }
}
