/*
 * Stand-in for the upload server that receives the app's weekly reports (the real one can't be had
 * here). Plain Java with no dependencies, started as: java stubs/UploadServer.java <port> <folder>
 *
 * On POST /timemanagement/upload.php it reads the multipart body, takes the part "auth" and the
 * file part, recomputes the MD5 of the uploaded report's fileName + duration + calendarWeek + year
 * + name and, when it matches auth, stores the file in the folder. It answers JSON
 * {"Status": "OK" or "Error", "Message": ...}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path folder = Files.createDirectories(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/timemanagement/upload.php", exchange -> answer(exchange, folder));
        server.start();
        System.out.println("UploadServer on http://localhost:" + port + "/ stores reports in " + folder.toAbsolutePath());
    }

    private static void answer(HttpExchange exchange, Path folder) throws IOException {
        String status = "Error";
        String message;
        try {
            Map<String, String[]> parts = parts(exchange);
            String[] auth = parts.get("auth");
            String[] file = parts.values().stream().filter(p -> p[0] != null).findFirst().orElse(null);
            if (auth == null) {
                message = "auth fehlt";
            } else if (file == null) {
                message = "Datei fehlt";
            } else {
                String report = new String(file[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String hash = md5(field(report, "fileName") + field(report, "duration") + field(report, "calendarWeek")
                        + field(report, "year") + field(report, "name"));
                if (!hash.equals(auth[1].trim())) {
                    message = "auth passt nicht zum Bericht";
                } else {
                    Path name = Paths.get(file[0]).getFileName();
                    Files.write(folder.resolve(name), file[1].getBytes(StandardCharsets.ISO_8859_1));
                    status = "OK";
                    message = name + " gespeichert";
                }
            }
        } catch (Exception e) {
            message = "Fehler: " + e.getMessage();
        }
        byte[] body = ("{\"Status\":\"" + status + "\",\"Message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        System.out.println(status + ": " + message);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Multipart parts by name: {filename or null, content}, the content one char per byte. */
    private static Map<String, String[]> parts(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String[]> parts = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher name = Pattern.compile("[^e]name=\"([^\"]*)\"").matcher(headers);
            Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new String[]{fileName.find() ? fileName.group(1) : null, content});
            }
        }
        return parts;
    }

    /** The first string value of the key in the report's JSON, unescaped. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"").matcher(json);
        if (!m.find()) {
            throw new IllegalArgumentException(key + " fehlt im Bericht");
        }
        StringBuilder sb = new StringBuilder();
        String s = m.group(1);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            c = s.charAt(++i);
            switch (c) {
                case 'u': sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
