// Part of the stand-ins for the servers the app reads (the sounds catalogue, the more-apps list),
// which can't be had: a small HTTP server on this machine's loopback that serves the files of a
// folder and, at one path, a JSON listing built from that folder.
package loopback;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FolderServer {

    public interface Listing {
        /** What the listing path answers, as JSON; baseUrl ends with "/". */
        Object list(File folder, String baseUrl);
    }

    private final File folder;
    private final String listingPath;
    private final Listing listing;
    private final HttpServer server;

    private FolderServer(File folder, int port, String listingPath, Listing listing) throws IOException {
        this.folder = folder;
        this.listingPath = listingPath;
        this.listing = listing;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the folder on the loopback port (0 takes a free one).
     */
    public static FolderServer start(File folder, int port, String listingPath, Listing listing) throws IOException {
        return new FolderServer(folder, port, listingPath, listing);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The listing's address. */
    public String url() {
        return baseUrl() + listingPath.substring(1);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        byte[] body;
        if (path.equals(listingPath)) {
            body = new Gson().toJson(listing.list(folder, baseUrl())).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(folder, path);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
