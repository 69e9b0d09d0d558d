/*
 * Stand-in for the recharge web server behind https://api.example/web/, for runs and tests on this
 * machine only. It keeps the waiting requests of the tables VENTE and PORTABILITE and the rows
 * assigned to each user, loaded from a data file, and answers the app's three calls in UTF-8 JSON.
 * Run: java stubs/RechargeServer.java PORT DATAFILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeServer {
    private static final int PAGE_SIZE = 10;
    /** Each row: table, id, date (yyyy-MM-dd HH:mm), numero, montant, groupe, user (0 while waiting). */
    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;

    public RechargeServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split(";"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new RechargeServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Recharge stand-in server on http://127.0.0.1:" + args[0] + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body;
        switch (query.getOrDefault("api", "")) {
            case "syncnotifrecharge":
                body = "{\"master\":{\"nbr1\":" + rowsOf("VENTE", "0").size()
                        + ",\"nbr2\":" + rowsOf("PORTABILITE", "0").size() + "}}";
                break;
            case "xupdaterech":
                List<String[]> waiting = rowsOf(query.get("tablename").replace("\u00a4", ""), "0");
                for (String[] row : waiting) {
                    row[6] = String.valueOf(Integer.parseInt(query.get("iduser")));
                }
                body = "{\"updated\":" + waiting.size() + "}";
                break;
            case "listrecharge":
                body = list(String.valueOf(Integer.parseInt(query.get("iduser"))), Integer.parseInt(query.get("page")));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The rows of a table (any table when null) that belong to a user, "0" being the waiting ones. */
    private List<String[]> rowsOf(String table, String user) {
        List<String[]> found = new ArrayList<>();
        for (String[] row : rows) {
            if ((table == null || row[0].equals(table)) && row[6].equals(user)) {
                found.add(row);
            }
        }
        return found;
    }

    /** One page of the user's rows, newest first. */
    private String list(String user, int page) {
        List<String[]> mine = rowsOf(null, user);
        mine.sort((a, b) -> b[2].compareTo(a[2]));
        StringBuilder data = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(page * PAGE_SIZE, mine.size()); i++) {
            String[] row = mine.get(i);
            try {
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"id\":").append(Integer.parseInt(row[1]))
                        .append(",\"date\":").append(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(row[2]).getTime())
                        .append(",\"type\":").append(quote(row[0]))
                        .append(",\"numero\":").append(quote(row[3]))
                        .append(",\"montant\":").append(Integer.parseInt(row[4]))
                        .append(",\"titre_groupe\":").append(quote(row[5])).append('}');
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return "{\"total\":" + mine.size() + ",\"pages\":" + (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE
                + ",\"data\":[" + data + "]}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
