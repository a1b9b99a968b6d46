package fulfillment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the fulfillment server, on localhost: config (testDevice when test-devices.txt lists the
 * device), issues and products (products.properties: pubId=mibId,mibVersion,title, while files/<pubId>.mib
 * exists), the reported download state, the issue files and the Live page, all from its data folder.
 */
public class FulfillmentServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    public static void start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getQuery();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            String pubId = param(query, "pubId");
            Properties products = new Properties();
            products.load(Files.newBufferedReader(new File(data, "products.properties").toPath()));
            String answer = null;
            if (path.equals("/config")) {
                String config = Files.readString(new File(data, "config.json").toPath()).trim();
                boolean testDevice = Files.readAllLines(new File(data, "test-devices.txt").toPath()).contains(param(query, "device"));
                answer = config.substring(0, config.lastIndexOf('}')) + ", \"testDevice\": " + testDevice + "}";
            } else if (path.equals("/issues")) {
                StringJoiner issues = new StringJoiner(",", "[", "]");
                for (String id : new TreeSet<String>(products.stringPropertyNames())) {
                    String product = product(data, products, id, base);
                    if (product != null) {
                        issues.add(product);
                    }
                }
                answer = issues.toString();
            } else if (path.equals("/product")) {
                answer = product(data, products, pubId, base);
            } else if (path.equals("/state") && product(data, products, pubId, base) != null) {
                answer = "{\"status\": " + Integer.valueOf(param(query, "state")) + "}";
            }
            File file = new File(data, path.equals("/live") ? "live.html" : path.substring(1));
            byte[] body = answer != null ? answer.getBytes("UTF-8")
                    : path.matches("/files/[^/]+|/live") && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    static String param(String query, String name) {
        Matcher matcher = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(String.valueOf(query));
        return matcher.find() ? matcher.group(1) : null;
    }

    static String product(File data, Properties products, String pubId, String base) {
        String entry = pubId == null ? null : products.getProperty(pubId);
        if (entry == null || !new File(data, "files/" + pubId + ".mib").isFile()) {
            return null;
        }
        String[] fields = entry.split(",", 3);
        return "{\"pubId\": " + pubId + ", \"mibId\": " + fields[0] + ", \"mibVersion\": " + fields[1] + ", \"title\": \""
               + fields[2] + "\", \"downloadUrl\": \"" + base + "files/" + pubId + ".mib\"}";
    }
}
