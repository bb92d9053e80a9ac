// Stand-in for the player's content server (not available here): serves what a content folder
// holds and computes its answers from it. POST /api/devices/get-server-response answers the device
// named by mac_address from devices.json, the update APK in update/ and the stream described by
// stream.json (each content's size read from its file); GET /api/kiosk answers the kiosk's data
// from kiosk/kiosk.json, its files and the positions kept in kiosk/positions.json, which
// POST /api/kiosk/positions (form field data) replaces; every other GET serves a file of the
// folder, honouring Range (206) so a broken download resumes. README: "Content server".
// Run: mvn -B -q test-compile exec:java -Dexec.mainClass=contentserver.ContentServer -Dexec.args="PORT FOLDER"
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class ContentServer {

    public static final String API = "/api/devices/get-server-response";
    public static final String KIOSK = "/api/kiosk";
    public static final String KIOSK_POSITIONS = "/api/kiosk/positions";

    private final HttpServer server;
    private final File folder;

    private ContentServer(int port, File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts serving the folder on 127.0.0.1 (port 0: a free one). */
    public static ContentServer start(int port, File folder) throws IOException {
        return new ContentServer(port, folder);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ContentServer s = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/content"));
        System.out.println("content server on " + s.getUrl() + " serving " + s.folder);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        System.out.println("[content-server] " + ex.getRequestMethod() + " " + path + (range == null ? "" : " " + range));
        try {
            if (path.equals(API)) {
                byte[] body = answer(form(ex.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (path.equals(KIOSK) || (path.equals(KIOSK_POSITIONS) && ex.getRequestMethod().equals("POST"))) {
                JSONObject answer = path.equals(KIOSK) ? kiosk() : storePositions(form(ex.getRequestBody()));
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else {
                serveFile(ex, new File(folder, URLDecoder.decode(path, "UTF-8")).getCanonicalFile(), range);
            }
        } catch (JSONException e) {
            System.out.println("[content-server] bad JSON in " + folder + ": " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(readAll(in), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The schedule for the device the request names, as the player parses it. */
    private JSONObject answer(Map<String, String> params) throws IOException, JSONException {
        String mac = params.getOrDefault("mac_address", "");
        JSONObject devices = readJson("devices.json");
        JSONObject device = null;
        for (Iterator<String> it = devices.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equalsIgnoreCase(mac)) {
                device = devices.getJSONObject(key);
            }
        }
        JSONObject info = new JSONObject();
        info.put("event", device == null ? "activation" : device.getString("event"));
        info.put("ActivationCode", activationCode(mac));
        info.put("eventMessage", device == null ? "" : device.optString("eventMessage"));
        info.put("uploadUrl", getUrl() + "/media/");
        if (device != null) {
            info.put("deviceName", device.getString("deviceName"));
            info.put("userEmail", device.getString("userEmail"));
        }
        JSONObject answer = new JSONObject();
        answer.put("status_message", "OK");
        answer.put("info", info);
        JSONObject update = updateInfo();
        if (update != null) {
            answer.put("UpdateInfo", update);
        }
        answer.put("stream", "streaming".equals(info.getString("event")) ? stream() : new JSONObject());
        return answer;
    }

    /** The code a box's owner types to register it: six digits computed from its MAC. */
    static String activationCode(String mac) {
        CRC32 crc = new CRC32();
        crc.update(mac.toUpperCase().getBytes(StandardCharsets.US_ASCII));
        return String.format("%06d", crc.getValue() % 1000000);
    }

    /** From the APK in update/, named NAME-VERSION.apk, and update/changelog.txt (an entry a line). */
    private JSONObject updateInfo() throws IOException, JSONException {
        File[] apks = new File(folder, "update").listFiles((dir, name) -> name.endsWith(".apk"));
        if (apks == null || apks.length == 0) {
            return null;
        }
        String name = apks[0].getName();
        JSONArray log = new JSONArray();
        File changes = new File(folder, "update/changelog.txt");
        List<String> lines = changes.exists() ? Files.readAllLines(changes.toPath()) : java.util.Collections.<String>emptyList();
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                log.put(new JSONObject().put("log", line.trim()));
            }
        }
        return new JSONObject()
                .put("update_url", getUrl() + "/update/" + name)
                .put("latestVersion", name.substring(name.lastIndexOf('-') + 1, name.length() - ".apk".length()))
                .put("change_log", log);
    }

    /**
     * stream.json with what the server works out: each content's id and size (the length of its
     * file), sources that name a file of the folder made into this server's URLs (media files
     * stay bare names: the player adds uploadUrl), each formation's length (its longest panel)
     * and the stream's length.
     */
    private JSONObject stream() throws IOException, JSONException {
        JSONObject stream = readJson("stream.json");
        JSONArray formations = stream.getJSONArray("formations");
        int id = 0;
        int streamLength = 0;
        for (int f = 0; f < formations.length(); f++) {
            JSONObject formation = formations.getJSONObject(f);
            JSONArray panels = formation.getJSONArray("panels");
            int formationLength = 0;
            for (int p = 0; p < panels.length(); p++) {
                JSONArray contents = panels.getJSONObject(p).getJSONArray("contents");
                int panelLength = 0;
                for (int c = 0; c < contents.length(); c++) {
                    JSONObject content = contents.getJSONObject(c);
                    String type = content.getString("type");
                    String source = content.getString("source");
                    File file = null;
                    if (type.equals("image") || type.equals("video") || type.equals("pdf")) {
                        file = new File(folder, "media/" + source);
                    } else if (!source.contains("://") && new File(folder, source).isFile()) {
                        file = new File(folder, source);
                        content.put("source", getUrl() + "/" + source);
                    }
                    content.put("id", String.valueOf(++id));
                    content.put("size", file != null && file.isFile() ? String.valueOf(file.length()) : JSONObject.NULL);
                    panelLength += content.getInt("duration");
                }
                formationLength = Math.max(formationLength, panelLength);
            }
            formation.getJSONObject("formation_info").put("FormationLength", String.valueOf(formationLength));
            streamLength += formationLength;
        }
        return stream.put("streamLength", String.valueOf(streamLength));
    }

    /**
     * The kiosk's data as the kiosk parses it: the organisation, its icons and the entrance marker
     * from kiosk/kiosk.json, then each category with the number of its shops and each shop with
     * its floor (name, map and legend), logo and pictures, every file named with its URL on this
     * server and its size, and the shop's position from kiosk/positions.json ("0" when none).
     */
    private JSONObject kiosk() throws IOException, JSONException {
        JSONObject kiosk = readJson("kiosk/kiosk.json");
        Map<String, JSONObject> positions = new HashMap<>();
        if (new File(folder, "kiosk/positions.json").isFile()) {
            JSONArray stored = readJson("kiosk/positions.json").getJSONArray("items");
            for (int i = 0; i < stored.length(); i++) {
                positions.put(stored.getJSONObject(i).getString("item_id"), stored.getJSONObject(i));
            }
        }
        Map<String, JSONObject> floors = new HashMap<>();
        JSONArray floorList = kiosk.getJSONArray("floors");
        for (int i = 0; i < floorList.length(); i++) {
            floors.put(floorList.getJSONObject(i).getString("id"), floorList.getJSONObject(i));
        }
        JSONObject icons = kiosk.getJSONObject("icons");
        JSONObject data = new JSONObject()
                .put("org_name", kiosk.getString("org_name"))
                .put("org_customer_icon_x_coord", kiosk.getJSONObject("customer_position").getString("x"))
                .put("org_customer_icon_y_coord", kiosk.getJSONObject("customer_position").getString("y"));
        kioskFile(data, "org_logo", kiosk.getString("org_logo"), false);
        kioskFile(data, "org_gallery_icon", icons.getString("gallery"), false);
        kioskFile(data, "org_map_icon", icons.getString("map"), false);
        kioskFile(data, "org_sc_location_icon", icons.getString("shop_pointer"), false);
        kioskFile(data, "org_customer_location_icon", icons.getString("customer_pointer"), false);
        JSONArray cats = new JSONArray();
        JSONArray categories = kiosk.getJSONArray("categories");
        for (int c = 0; c < categories.length(); c++) {
            JSONObject category = categories.getJSONObject(c);
            JSONArray shops = category.getJSONArray("shops");
            JSONArray items = new JSONArray();
            for (int s = 0; s < shops.length(); s++) {
                JSONObject shop = shops.getJSONObject(s);
                JSONObject floor = floors.get(shop.getString("floor"));
                JSONObject position = positions.get(shop.getString("id"));
                JSONObject item = new JSONObject()
                        .put("item_id", shop.getString("id"))
                        .put("item_name", shop.getString("name"))
                        .put("item_profile_pic_name", shop.getString("logo"))
                        .put("item_icon_url", getUrl() + "/kiosk/" + shop.getString("logo"))
                        .put("item_profile_pic_size", String.valueOf(new File(folder, "kiosk/" + shop.getString("logo")).length()))
                        .put("floor_id", floor.getString("id"))
                        .put("floor_name", floor.getString("name"))
                        .put("item_x_coord", position == null ? "0" : position.optString("item_x_coord", "0"))
                        .put("item_y_coord", position == null ? "0" : position.optString("item_y_coord", "0"));
                kioskFile(item, "floor_map", floor.getString("map"), true);
                kioskFile(item, "floor_legend", floor.getString("legend"), true);
                JSONArray pictures = shop.getJSONArray("pictures");
                JSONArray pics = new JSONArray();
                for (int p = 0; p < pictures.length(); p++) {
                    JSONObject pic = new JSONObject()
                            .put("pic_id", shop.getString("id") + "-" + (p + 1))
                            .put("pic_label", pictures.getJSONObject(p).getString("label"));
                    kioskFile(pic, "pic", pictures.getJSONObject(p).getString("file"), true);
                    pics.put(pic);
                }
                items.put(item.put("pics", pics));
            }
            cats.put(new JSONObject()
                    .put("cat_id", category.getString("id"))
                    .put("cat_name", category.getString("name"))
                    .put("items_quantity", String.valueOf(items.length()))
                    .put("items", items));
        }
        return new JSONObject().put("status_message", "success").put("data", data.put("cats", cats));
    }

    /** A file of kiosk/ as PREFIX_name and PREFIX_url (and PREFIX_size, its length). */
    private void kioskFile(JSONObject into, String prefix, String name, boolean size) throws JSONException {
        into.put(prefix + "_name", name).put(prefix + "_url", getUrl() + "/kiosk/" + name);
        if (size) {
            into.put(prefix + "_size", String.valueOf(new File(folder, "kiosk/" + name).length()));
        }
    }

    /** The positions the kiosk uploads ({"items":[{item_id, item_x_coord, item_y_coord}]}) replace kiosk/positions.json. */
    private JSONObject storePositions(Map<String, String> params) throws IOException, JSONException {
        JSONObject positions = new JSONObject(params.getOrDefault("data", ""));
        int count = positions.getJSONArray("items").length();
        Files.write(new File(folder, "kiosk/positions.json").toPath(), positions.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("status_message", "success").put("items", count);
    }

    private JSONObject readJson(String name) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(folder, name).toPath()), StandardCharsets.UTF_8));
    }

    /** A file of the folder, whole (200) or from the Range's first byte on (206). */
    private void serveFile(HttpExchange ex, File file, String range) throws IOException {
        if (!file.getPath().startsWith(folder.getPath()) || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = file.length();
        long from = 0;
        long to = length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            from = Long.parseLong(ends[0].trim());
            if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                to = Math.min(to, Long.parseLong(ends[1].trim()));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1 == 0 ? -1 : to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            long left = to - from + 1;
            OutputStream out = ex.getResponseBody();
            int n;
            while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                out.write(buffer, 0, n);
                left -= n;
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
