// Market stand-in: a tiny HTTP server on 127.0.0.1 that serves the themes market's catalogue
// files (appMarket2/*.json) and icons from the folder this file is in. MarketFragment reads
// <market address>/<url>/<screen>.json; the address is the "market_address" setting
// (default http://127.0.0.1:8765). Run: java stubs/market/MarketServer.java [port] [folder]
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MarketServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        final File root = new File(args.length > 1 ? args[1] : "stubs/market").getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean ok = file.isFile() && file.getPath().startsWith(root.getPath()) && !file.getName().endsWith(".java");
            byte[] body = ok ? Files.readAllBytes(file.toPath()) : "not found".getBytes();
            exchange.getResponseHeaders().set("Content-Type", file.getName().endsWith(".json")
                    ? "application/json" : file.getName().endsWith(".png") ? "image/png" : "text/plain");
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Market stand-in serving " + root + " on http://127.0.0.1:" + port);
    }
}
