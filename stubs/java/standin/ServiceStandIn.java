package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the library's web services, one small HTTP program on this machine (plain JDK).
 * <ul>
 * <li>/chk/apis.json - the key check. It stands for a licence server, so it always refuses:
 * {"result":"0"}.</li>
 * <li>/mapLayerTree.do - the layer tree, served from layers.json.</li>
 * <li>/XDServer/requestHeightLonLat?lon=..&amp;lat=.. - the terrain height, weighted by inverse
 * square distance from the spot heights in heights.tsv, as one number.</li>
 * <li>/statistics?apiKey=.. - records one access report; without apiKey it shows the count of
 * reports per key.</li>
 * <li>any other path - that file from the stand-in's folder, else 404.</li>
 * </ul>
 * Run: java stubs/java/standin/ServiceStandIn.java [port] [folder]
 */
public class ServiceStandIn {
    private final File dir;
    private final HttpServer server;
    private final Map<String, Integer> reports = new TreeMap<String, Integer>();

    public ServiceStandIn(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reports received so far, by key. */
    public synchronized Map<String, Integer> reports() {
        return new TreeMap<String, Integer>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        exchange.getRequestBody().readAllBytes();
        if (path.equals("/chk/apis.json")) {
            send(exchange, 200, "{\"result\":\"0\"}");
        } else if (path.equals("/mapLayerTree.do")) {
            send(exchange, 200, Files.readString(new File(dir, "layers.json").toPath()));
        } else if (path.equals("/XDServer/requestHeightLonLat")) {
            send(exchange, 200, String.valueOf(height(Double.parseDouble(query.get("lon")),
                    Double.parseDouble(query.get("lat")))));
        } else if (path.equals("/statistics")) {
            send(exchange, 200, statistics(query.get("apiKey")));
        } else {
            File file = new File(dir, path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                send(exchange, 404, "not found");
            }
        }
    }

    private synchronized String statistics(String key) {
        if (key != null) {
            reports.merge(key, 1, Integer::sum);
            System.out.println("statistics stand-in: access report for " + key);
            return "ok";
        }
        StringBuilder list = new StringBuilder();
        reports.forEach((k, count) -> list.append(k).append(' ').append(count).append('\n'));
        return list.toString();
    }

    private double height(double lon, double lat) throws IOException {
        double weights = 0, sum = 0;
        List<String> rows = Files.readAllLines(new File(dir, "heights.tsv").toPath());
        for (String row : rows) {
            if (row.startsWith("#") || row.isBlank())
                continue;
            String[] cols = row.split("\t");
            double dLon = Double.parseDouble(cols[0]) - lon;
            double dLat = Double.parseDouble(cols[1]) - lat;
            double height = Double.parseDouble(cols[2]);
            double d2 = dLon * dLon + dLat * dLat;
            if (d2 < 1e-12)
                return height;
            weights += 1 / d2;
            sum += height / d2;
        }
        return Math.round(sum / weights * 10) / 10.0;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dir = new File(args.length > 1 ? args[1] : "stubs");
        new ServiceStandIn(port, dir);
        System.out.println("service stand-in on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }
}
