// Stand-in for the sounds catalogue server, which can't be had: serves (through
// loopback.FolderServer) a folder of sound files laid out as sirens/<Category>/<file>. GET
// /catalogue lists them as JSON in the shape the app reads (name, link, lastModification, isNew),
// built from the folder itself; GET /sirens/... serves a file.
package catalogue;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loopback.FolderServer;

public class CatalogueServer {
    private static final long NEW_FOR_MS = 30L * 24 * 3600 * 1000;

    public static FolderServer start(File folder, int port) throws IOException {
        return FolderServer.start(folder, port, "/catalogue", CatalogueServer::list);
    }

    private static List<Map<String, Object>> list(File folder, String baseUrl) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US);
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
                item.put("link", baseUrl + name);
                item.put("lastModification", format.format(new Date(sound.lastModified())));
                item.put("isNew", System.currentTimeMillis() - sound.lastModified() < NEW_FOR_MS);
                items.add(item);
            }
        }
        return items;
    }
}
