// Stand-in for the promo server the app's lists and ad settings come from (the maker's, which can't be had):
// a small local HTTP server that serves the files of a folder and keeps a log of the requests.
package promo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves GET /NAME as the file NAME of its folder (splash_list.json, exit_list.json,
 * ad_settings.json, icons), 404 for anything else, on 127.0.0.1 only. The query (the app's
 * package and name) is logged, not used.
 * Command line: java stubs/promo/PromoServer.java [folder [port]] (defaults: stubs/promo/data, 8765).
 */
public class PromoServer {

    private final File folder;
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public PromoServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public PromoServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request so far as path?query, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** How many requests asked for this file. */
    public int count(String name) {
        int n = 0;
        for (String request : requests()) {
            if (request.equals("/" + name) || request.startsWith("/" + name + "?")) {
                n++;
            }
        }
        return n;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String name = path.substring(1);
        File file = new File(folder, name);
        byte[] body;
        int status;
        if (name.isEmpty() || name.contains("/") || !file.isFile() || !"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            body = "not found".getBytes("UTF-8");
        } else {
            status = 200;
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                    : name.endsWith(".html") ? "text/html" : "image/png");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/promo/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        new PromoServer(folder, port).start();
        System.out.println("Promo server serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }
}
