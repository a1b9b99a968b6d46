package fulfillment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeSet;

/**
 * Stand-in for the fulfillment server: an HTTP server on localhost answering from its data folder.
 * /config?device= is config.json with "testDevice" true when test-devices.txt lists the device.
 * /issues and /product?pubId= answer products.properties (pubId=mibId,mibVersion,title) for each issue
 * whose files/<pubId>.mib exists. /state?pubId=&state= keeps the reported state and answers it.
 * /files/* and /live (live.html) serve files.
 */
public class FulfillmentServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static void start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Map<String, String> states = new HashMap<String, String>();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<String, String>();
            for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                query.put(pair.split("=")[0], pair.substring(pair.indexOf('=') + 1));
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String pubId = query.get("pubId");
            String answer = null;
            if (path.equals("/config")) {
                String config = Files.readString(new File(data, "config.json").toPath()).trim();
                boolean testDevice = Files.readAllLines(new File(data, "test-devices.txt").toPath()).contains(query.get("device"));
                answer = config.substring(0, config.lastIndexOf('}')) + ", \"testDevice\": " + testDevice + "}";
            } else if (path.equals("/issues")) {
                StringJoiner issues = new StringJoiner(",", "[", "]");
                for (String id : new TreeSet<String>(products(data).stringPropertyNames())) {
                    if (product(data, id, base) != null) {
                        issues.add(product(data, id, base));
                    }
                }
                answer = issues.toString();
            } else if (path.equals("/product")) {
                answer = product(data, pubId, base);
            } else if (path.equals("/state") && product(data, pubId, base) != null) {
                states.put(pubId, String.valueOf(Integer.parseInt(query.get("state"))));
                answer = "{\"status\": " + states.get(pubId) + "}";
            }
            File file = new File(data, path.equals("/live") ? "live.html" : path.substring(1));
            byte[] body = answer != null ? answer.getBytes("UTF-8")
                    : path.matches("/files/[^/]+|/live") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
    }

    static Properties products(File data) throws IOException {
        Properties products = new Properties();
        products.load(Files.newBufferedReader(new File(data, "products.properties").toPath()));
        return products;
    }

    /** The issue's JSON, or null when it is not listed or its file is missing. */
    static String product(File data, String pubId, String base) throws IOException {
        String entry = pubId == null ? null : products(data).getProperty(pubId);
        if (entry == null || !new File(data, "files/" + pubId + ".mib").isFile()) {
            return null;
        }
        String[] fields = entry.split(",", 3);
        return "{\"pubId\": " + pubId + ", \"mibId\": " + fields[0] + ", \"mibVersion\": " + fields[1] + ", \"title\": \""
               + fields[2] + "\", \"downloadUrl\": \"" + base + "files/" + pubId + ".mib\"}";
    }
}
