// Stand-in for the sounds catalogue server, which can't be had: a small HTTP server on this
// machine's loopback that serves a folder of sound files laid out as sirens/<Category>/<file>.
// GET /catalogue lists them as JSON in the shape the app reads (name, link, lastModification,
// isNew), built from the folder itself; GET /sirens/... serves a file.
package catalogue;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CatalogueServer {
    private static final long NEW_FOR_MS = 30L * 24 * 3600 * 1000;

    private final File folder;
    private final HttpServer server;

    private CatalogueServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves the folder on the loopback port (0 takes a free one).
     */
    public static CatalogueServer start(File folder, int port) throws IOException {
        return new CatalogueServer(folder, port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/catalogue";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        byte[] body;
        if (path.equals("/catalogue")) {
            body = new Gson().toJson(list()).getBytes(StandardCharsets.UTF_8);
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

    private List<Map<String, Object>> list() {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy HH:mm:ss aaa", Locale.US);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        List<Map<String, Object>> items = new ArrayList<>();
        File[] categories = new File(folder, "sirens").listFiles(File::isDirectory);
        if (categories == null) return items;
        for (File category : categories) {
            File[] sounds = category.listFiles(File::isFile);
            if (sounds == null) continue;
            for (File sound : sounds) {
                String name = ("sirens/" + category.getName() + "/" + sound.getName()).replace(" ", "%20");
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", name);
                item.put("link", base + name);
                item.put("lastModification", format.format(new Date(sound.lastModified())));
                item.put("isNew", System.currentTimeMillis() - sound.lastModified() < NEW_FOR_MS);
                items.add(item);
            }
        }
        return items;
    }
}
