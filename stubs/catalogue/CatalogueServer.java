/*
 * Stand-in for the catalogue server, the app's own back end, which is not to be had. It serves
 * on 127.0.0.1, under the path of App.url_prefix, what its caller gives it (a catalogue, apk and
 * screenshot bytes) and keeps what the app sends to it (registrations and contact messages).
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CatalogueServer {

    private final HttpServer server;
    private final String path;
    private volatile String catalogue = "{\"items\":[]}";
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private final Map<String, byte[]> screenshots = new ConcurrentHashMap<>();
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> contactMessages = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free port of 127.0.0.1, answering under path (such as "/7894564521356"). */
    public CatalogueServer(String path) throws IOException {
        this.path = path;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path + "/", this::handle);
        server.start();
    }

    /** The value for App.url_prefix. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** The JSON that get-apps.php answers: {"items":[...]}. */
    public void setCatalogue(String json) {
        catalogue = json;
    }

    public void putApk(String aid, byte[] bytes) {
        apks.put(aid, bytes);
    }

    public void putScreenshot(String aid, byte[] bytes) {
        screenshots.put(aid, bytes);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(path.length() + 1);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] answer;
        String type = "text/plain; charset=utf-8";
        switch (name) {
            case "test.txt":
                answer = bytes("ok");
                break;
            case "get-apps.php":
                answer = bytes(catalogue);
                break;
            case "reg.php":
                registrations.add(parseForm(new String(body, StandardCharsets.UTF_8)));
                answer = bytes("ok");
                break;
            case "put-contact-message.php":
                contactMessages.add(parseMultipart(body, contentType));
                answer = bytes("ok");
                break;
            case "get-apk.php":
                answer = apks.get(String.valueOf(query.get("aid")));
                type = "application/vnd.android.package-archive";
                break;
            case "get-screenshot.php":
                answer = screenshots.get(String.valueOf(query.get("aid")));
                type = "image/jpeg";
                break;
            default:
                answer = null;
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        }
        exchange.close();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return fields;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Reads the text parts of a multipart/form-data body by their field names. */
    static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> fields = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return fields;
        }
        String boundary = "--" + contentType.substring(b + "boundary=".length()).replace("\"", "");
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String field = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String value = part.substring(headersEnd + 4);
            fields.put(field, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return fields;
    }
}
