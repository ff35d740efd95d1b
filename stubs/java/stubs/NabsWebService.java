/*
 * Stand-in for the NABS web service (stubs/, not part of nabs-sync): a small HTTP server that
 * answers the SOAP 1.1 rpc/encoded calls of webservice/WebServiceStubs at
 * /sync/webservices/WS-<Operation>.php. Its state lives in plain files under a data folder,
 * one folder per client id, that a user may edit while it runs:
 *   <data>/<clientId>/system     the sync system name answered by GetSyncSystem
 *   <data>/<clientId>/pending    records waiting for the ERP, one a line (NabsToErp)
 *   <data>/<clientId>/delivered  records confirmed by NabsToErpConfirm
 *   <data>/<clientId>/received   lines received by ErpToNabs
 *   <data>/<clientId>/locations  name, occupants, occupantName, reservation, reserverDocument, inDate and
 *                                guestType, separated by tabs (occupant names hold ";")
 *   <data>/<clientId>/version    the version given by SetSyncVersion
 *   <data>/alerts                alerts received by SendAlert
 * Start: java stubs.NabsWebService PORT DATA_FOLDER
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves SOAP calls over HTTP on the loopback address and keeps its state in plain text files.
 * handle takes the operation name from the path, between the last "/WS-" and ".php". It then
 * collects the text of each element inside the first element of the SOAP Body as positional string
 * arguments and passes them to call while holding the instance lock, so requests do not interleave
 * their reads and writes of the data files. call dispatches on the operation name and works
 * through read, write (a temporary file then an atomic move) and append. It returns an array,
 * which array encodes as a SOAP-encoded result. Any exception, including an unknown operation or a
 * missing element, is answered as a SOAP fault with status 500.
 */
public class NabsWebService {

    private final File dataDir;
    private final HttpServer server;

    public NabsWebService(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        dataDir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sync/webservices/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        NabsWebService ws = new NabsWebService(Integer.parseInt(args[0]), new File(args[1]));
        ws.start();
        System.out.println("NABS web service stand-in on 127.0.0.1:" + args[0] + ", data in " + new File(args[1]).getAbsolutePath());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String op = path.substring(path.lastIndexOf("/WS-") + 4, path.lastIndexOf(".php"));
            Document doc = parse(ex.getRequestBody().readAllBytes());
            List<String> args = new ArrayList<>();
            Element body = firstChild(doc.getDocumentElement(), "Body");
            for (Node n = firstChild(body, null).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    args.add(n.getTextContent());
                }
            }
            synchronized (this) {
                reply = envelope("<ns1:" + op + "Response xmlns:ns1=\"urn:nabs\"><return" + array(call(op, args)) + "</return></ns1:" + op + "Response>");
            }
        } catch (Exception e) {
            status = 500;
            reply = envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + esc(String.valueOf(e)) + "</faultstring></SOAP-ENV:Fault>");
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object[] call(String op, List<String> a) throws IOException {
        switch (op) {
            case "GetSyncSystem": {
                List<String> system = read(a.get(0), "system");
                return system.isEmpty() ? new Object[]{false, "Cliente " + a.get(0) + " desconhecido"} : new Object[]{true, system.get(0).trim()};
            }
            case "SetSyncVersion":
                write(a.get(0), "version", Arrays.asList(a.get(1)));
                return new Object[]{true, ""};
            case "NabsToErp": {
                if (read(a.get(0), "system").isEmpty()) {
                    return new Object[]{false, "", "Cliente " + a.get(0) + " desconhecido", "", ""};
                }
                List<String> pending = read(a.get(0), "pending");
                if (pending.isEmpty()) {
                    return new Object[]{true, "", "", "", ""};
                }
                String id = String.valueOf(read(a.get(0), "delivered").size() + 1);
                return new Object[]{true, "", pending.get(0), "R", id};
            }
            case "NabsToErpConfirm": {
                List<String> pending = read(a.get(0), "pending");
                String id = String.valueOf(read(a.get(0), "delivered").size() + 1);
                if (pending.isEmpty() || !id.equals(a.get(3))) {
                    return new Object[]{false, ""};
                }
                append(a.get(0), "delivered", pending.remove(0));
                write(a.get(0), "pending", pending);
                return new Object[]{true, ""};
            }
            case "ErpToNabs": {
                List<String[]> locations = locations(a.get(0));
                for (String line : a.get(2).split("\r?\n")) {
                    if (!line.trim().isEmpty()) {
                        append(a.get(0), "received", line);
                        apply(locations, line.split(",", -1));
                    }
                }
                List<String> rows = new ArrayList<>();
                for (String[] l : locations) {
                    rows.add(String.join("\t", l));
                }
                write(a.get(0), "locations", rows);
                return new Object[]{true, "", "OK"};
            }
            case "GetLocations":
                return new Object[]{true, locations(a.get(0)).toArray(new Object[0][])};
            case "SendAlert":
                Files.write(new File(dataDir, "alerts").toPath(), Arrays.asList(a.get(0) + "\t" + a.get(1).replace("\n", " ")),
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return new Object[]{true, ""};
            default:
                throw new IOException("Operação desconhecida: " + op);
        }
    }

    /** Applies one ErpToNabs line (CKI, CKO, MUD, ANP) to the locations; other lines are only kept. */
    private static void apply(List<String[]> locations, String[] f) {
        String[] loc = find(locations, f.length > 1 ? f[1] : "");
        if (loc == null) {
            return;
        }
        switch (f[0]) {
            case "CKI":
                loc[1] = String.valueOf(parseInt(loc[1]) + parseInt(f[3]));
                loc[2] = f[2];
                loc[3] = f[6];
                loc[4] = f[7];
                loc[5] = f[4];
                loc[6] = f[9];
                break;
            case "CKO":
                loc[1] = String.valueOf(Math.max(0, parseInt(loc[1]) - parseInt(f[2])));
                if ("0".equals(loc[1])) {
                    Arrays.fill(loc, 2, 7, "");
                }
                break;
            case "MUD": {
                String[] dest = find(locations, f[2]);
                if (dest != null) {
                    System.arraycopy(loc, 1, dest, 1, 6);
                    loc[1] = "0";
                    Arrays.fill(loc, 2, 7, "");
                }
                break;
            }
            case "ANP":
                loc[2] = f[2];
                break;
            default:
        }
    }

    private static String[] find(List<String[]> locations, String name) {
        for (String[] l : locations) {
            if (l[0].equals(name)) {
                return l;
            }
        }
        return null;
    }

    /** The client's locations, each row padded to its seven columns with empty values. */
    private List<String[]> locations(String clientId) throws IOException {
        List<String[]> locations = new ArrayList<>();
        for (String row : read(clientId, "locations")) {
            String[] given = row.split("\t", -1);
            String[] columns = Arrays.copyOf(given, 7);
            Arrays.fill(columns, Math.min(given.length, 7), 7, "");
            locations.add(columns);
        }
        return locations;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private List<String> read(String clientId, String name) throws IOException {
        File f = new File(new File(dataDir, clientId), name);
        List<String> lines = new ArrayList<>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    private void write(String clientId, String name, List<String> lines) throws IOException {
        File dir = new File(dataDir, clientId);
        dir.mkdirs();
        File temp = new File(dir, name + ".tmp");
        Files.write(temp.toPath(), lines, StandardCharsets.UTF_8);
        Files.move(temp.toPath(), new File(dir, name).toPath(), java.nio.file.StandardCopyOption.ATOMIC_MOVE);
    }

    private void append(String clientId, String name, String line) throws IOException {
        File dir = new File(dataDir, clientId);
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), Arrays.asList(line), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(xml));
    }

    private static Element firstChild(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("Elemento não encontrado: " + localName);
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                + body
                + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
    }

    /** The attributes and items of a SOAP-encoded array, from the opening tag's end on. */
    private static String array(Object[] values) {
        StringBuilder sb = new StringBuilder();
        String type = values instanceof Object[][] ? "xsd:anyType[][" : "xsd:anyType[";
        sb.append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"").append(type).append(values.length).append("]\">");
        for (Object v : values) {
            sb.append("<item");
            if (v instanceof Object[]) {
                sb.append(array((Object[]) v));
            } else if (v instanceof Boolean) {
                sb.append(" xsi:type=\"xsd:boolean\">").append(v);
            } else {
                sb.append(" xsi:type=\"xsd:string\">").append(esc(String.valueOf(v)));
            }
            sb.append("</item>");
        }
        return sb.toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
