// Stand-in for the more-apps server, which can't be had: serves (through loopback.FolderServer) a
// folder with one folder per app, named after its package and holding info.properties (name,
// description) and icon.png. GET /apps lists them as JSON (name, description, packageName, icon),
// built from the folder itself; GET /<package>/icon.png serves an icon.
package moreapps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import loopback.FolderServer;

/**
 * start passes the folder, port, "/apps" and list to FolderServer; list builds one entry per
 * subfolder from its info.properties, skipping any subfolder whose file can't be read.
 */
public class AppsServer {

    public static FolderServer start(File folder, int port) throws IOException {
        return FolderServer.start(folder, port, "/apps", AppsServer::list);
    }

    private static List<Map<String, Object>> list(File folder, String baseUrl) {
        List<Map<String, Object>> apps = new ArrayList<>();
        File[] packages = folder.listFiles(File::isDirectory);
        if (packages == null) return apps;
        for (File app : packages) {
            Properties info = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(new File(app, "info.properties")), StandardCharsets.UTF_8)) {
                info.load(reader);
            } catch (IOException e) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", info.getProperty("name"));
            item.put("description", info.getProperty("description"));
            item.put("packageName", app.getName());
            item.put("icon", baseUrl + app.getName() + "/icon.png");
            apps.add(item);
        }
        return apps;
    }
}
