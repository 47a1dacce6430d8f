// Replacement for the app's API server (the real one can't be had): a JDK HttpServer on
// 127.0.0.1:80 that stubs/hosts points the seven API host names at. Every GET whose path ends in
// api.php is answered by its "req" parameter, computed from the data files in stubs/data; any
// other path is a media file under stubs/media. Counters live in memory for the run.
package stubserver;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class ApiServer implements HttpHandler {

    private static final int LIMIT = 10;
    private static HttpContext root;

    private final File mediaDir;
    private final List<Map<String, String>> statuses;
    private final List<Map<String, String>> categories;
    private final List<Map<String, String>> apps;

    private ApiServer(File stubsDir) throws IOException {
        File dataDir = new File(stubsDir, "data");
        mediaDir = new File(stubsDir, "media").getCanonicalFile();
        statuses = readTsv(new File(dataDir, "statuses.tsv"));
        categories = readTsv(new File(dataDir, "categories.tsv"));
        apps = readTsv(new File(dataDir, "apps.tsv"));
    }

    /** Starts the server once per JVM; later calls only return its root context. */
    public static synchronized HttpContext ensureStarted() {
        if (root != null) {
            return root;
        }
        try {
            File stubsDir = new File(System.getProperty("stubs.dir", "stubs"));
            HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            root = httpServer.createContext("/", new ApiServer(stubsDir));
            httpServer.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "api-server");
                thread.setDaemon(true);
                return thread;
            }));
            httpServer.start();
            return root;
        } catch (IOException e) {
            throw new UncheckedIOException("API server could not start on 127.0.0.1:80", e);
        }
    }

    /**
     * Each line after the header becomes a map from the header's column names to its values; empty
     * lines and lines starting with '#' are skipped.
     */
    private static List<Map<String, String>> readTsv(File file) throws IOException {
        String[] columns = null;
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (columns == null) {
                columns = line.split("\t");
                continue;
            }
            String[] values = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < values.length ? values[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("api.php")) {
                answer(exchange, query(exchange.getRequestURI().getRawQuery()));
            } else {
                serveMedia(exchange, path);
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void answer(HttpExchange exchange, Map<String, String> params) throws IOException {
        String json;
        synchronized (this) {
            switch (String.valueOf(params.get("req"))) {
                case "statuslist":
                case "searchstatus":
                    json = statusPage(params, false);
                    break;
                case "popularstatus":
                    json = statusPage(params, true);
                    break;
                case "cactegory":
                    json = categoryList(params.get("statustype"));
                    break;
                case "moreapp":
                    json = "{\"data\":" + array(apps) + "}";
                    break;
                case "viewstatus":
                    json = count(params.get("id"), "view");
                    break;
                case "sharestatus":
                    json = count(params.get("id"), "share");
                    break;
                case "downlodsstatus":
                    json = count(params.get("id"), "downloads");
                    break;
                default:
                    send(exchange, HttpURLConnection.HTTP_BAD_REQUEST, "application/json; charset=utf-8",
                            "{\"error\":\"unknown req\"}".getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Filters by statustype, category_id and tag (matched, ignoring case, against the tag or the
     * name), sorts (popular: most viewed first; otherwise by shorting: POD most downloads, POA
     * fewest, ON oldest, NO or none newest) and returns page "page" (from 1) of LIMIT rows.
     */
    private String statusPage(Map<String, String> params, boolean popular) {
        String type = params.get("statustype");
        String categoryId = params.get("category_id");
        String tag = params.get("tag");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : statuses) {
            if (type != null && !type.equals(row.get("statustype"))) {
                continue;
            }
            if (categoryId != null && !categoryId.equals(row.get("category_id"))) {
                continue;
            }
            if (tag != null && !contains(row.get("tag"), tag) && !contains(row.get("name"), tag)) {
                continue;
            }
            found.add(row);
        }
        Comparator<Map<String, String>> newest = Comparator.comparing((Map<String, String> row) -> row.get("datetime")).reversed();
        Comparator<Map<String, String>> order;
        if (popular) {
            order = Comparator.comparingLong((Map<String, String> row) -> number(row, "view")).reversed();
        } else {
            switch (String.valueOf(params.get("shorting"))) {
                case "POD":
                    order = Comparator.comparingLong((Map<String, String> row) -> number(row, "downloads")).reversed();
                    break;
                case "POA":
                    order = Comparator.comparingLong((Map<String, String> row) -> number(row, "downloads"));
                    break;
                case "ON":
                    order = newest.reversed();
                    break;
                default:
                    order = newest;
            }
        }
        found.sort(order.thenComparing(newest));

        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException e) {
            // no page, or not a number: the first page
        }
        int from = Math.min((page - 1) * LIMIT, found.size());
        int to = Math.min(from + LIMIT, found.size());
        return "{\"page\":" + quote(String.valueOf(page))
                + ",\"total_rec\":" + quote(String.valueOf(found.size()))
                + ",\"limit\":" + quote(String.valueOf(LIMIT))
                + ",\"data\":" + array(found.subList(from, to)) + "}";
    }

    private String categoryList(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : categories) {
            if (type == null || type.equals(row.get("statustype"))) {
                found.add(row);
            }
        }
        found.sort(Comparator.comparingLong(row -> number(row, "category_order")));
        return "{\"data\":" + array(found) + "}";
    }

    /** Adds one to the column of the status with this id. */
    private String count(String id, String column) {
        for (Map<String, String> row : statuses) {
            if (row.get("id").equals(id)) {
                row.put(column, String.valueOf(number(row, column) + 1));
                return "{\"sucess\":\"1\"}";
            }
        }
        return "{\"sucess\":\"0\"}";
    }

    private void serveMedia(HttpExchange exchange, String path) throws IOException {
        File file = new File(mediaDir, path).getCanonicalFile();
        if (!file.getPath().startsWith(mediaDir.getPath() + File.separator) || !file.isFile()) {
            send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(exchange, HttpURLConnection.HTTP_OK, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    private static long number(Map<String, String> row, String column) {
        return Long.parseLong(row.get(column));
    }

    /** A JSON array of objects whose values are all strings. */
    private static String array(List<Map<String, String>> rows) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('{');
            boolean first = true;
            for (Map.Entry<String, String> entry : row.entrySet()) {
                if (!first) {
                    json.append(',');
                }
                first = false;
                json.append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    /**
     * A JSON string. Besides the escapes JSON requires, '<', '>' and '&' are written as JSON unicode
     * escapes, so that the handlers that run the body through Html.fromHtml before parsing it get
     * the text statuses' markup back intact.
     */
    private static String quote(String text) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '&') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }
}
