/*
 * Stand-in for the app's content server, which can't be had here: a small JDK HTTP server on
 * 127.0.0.1 that answers the app's requests (life-plan tabs, list pages, details, banks, teams,
 * ICS calendars, holidays, update info and file, images, web pages) from the files in stubs/server/data/.
 * JSON goes out as {"status":0,"result":<data file>} in UTF-8; the URLs in it point back here.
 * Data files may hold tokens that are filled per request: {BASE}, {YEAR}, {VC}, {INC:file},
 * {DATE:+n} (yyyy-MM-dd), {MD:+n} (M月d日), {ISO:+n HH:mm}, {UTC:+n HH:mm}, {DAY:+n} (yyyyMMdd),
 * {ENC:text} (URL-encoded), {Q:name} (a query parameter); +n counts days from today.
 * Run: java -cp target/classes server.ContentServer 8080   (data is read from the class path
 * under server/data/, else from stubs/server/data/ below the working folder)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
    private static final Pattern LIST = Pattern.compile("/api/lifeplans/([\\w-]+)");
    private static final Pattern TEAMS = Pattern.compile("/api/lifeplans/sports/([\\w-]+)/teams");
    private static final Pattern DETAIL = Pattern.compile("/api/lifeplan/details/([\\w-]+)");
    private static final Pattern HOLIDAYS = Pattern.compile("/api/holidays/(\\d{4})");
    private static final Pattern ICS = Pattern.compile("/ics/([\\w-]+)\\.ics");
    private static final Pattern TOKEN = Pattern.compile("\\{(BASE|YEAR|VC|INC|DATE|MD|ISO|UTC|DAY|ENC|Q)(?::([^{}]*))?\\}");

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    /** Version code offered by /api/update; above any version of the app unless a test lowers it. */
    private static volatile int updateVersionCode = 999999;

    public static void main(String[] args) {
        System.out.println("Content server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) and returns its base URL. */
    public static synchronized String start(int port) {
        if (server != null) {
            return base;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", ContentServer::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            base = null;
        }
    }

    public static void setUpdateVersionCode(int versionCode) {
        updateVersionCode = versionCode;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (path.equals("/api/lifeplan/tabset")) {
                sendResult(ex, "tabset.json", query);
            } else if ((m = TEAMS.matcher(path)).matches()) {
                sendResult(ex, "teams/" + m.group(1) + ".json", query);
            } else if ((m = LIST.matcher(path)).matches()) {
                sendPage(ex, m.group(1), query);
            } else if ((m = DETAIL.matcher(path)).matches()) {
                sendResult(ex, "details/" + m.group(1) + ".json", query);
            } else if (path.equals("/api/creditors/banks")) {
                sendResult(ex, "banks.json", query);
            } else if ((m = HOLIDAYS.matcher(path)).matches()) {
                query.put("year", m.group(1));
                sendResult(ex, "holidays.json", query);
            } else if (path.equals("/api/update")) {
                send(ex, 200, "application/json; charset=utf-8", fill(text("update.json"), query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/files/update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "stand-in update package\n".getBytes(StandardCharsets.UTF_8));
            } else if ((m = ICS.matcher(path)).matches() && text("ics/" + m.group(1) + ".ics") != null) {
                String ics = fill(text("ics/" + m.group(1) + ".ics"), query).replaceAll("\r?\n", "\r\n");
                send(ex, 200, "text/calendar; charset=utf-8", ics.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/pages/")) {
                send(ex, 200, "text/html; charset=utf-8", "<html><head><title>stand-in page</title></head><body>stand-in page</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                send(ex, 200, "image/png", bytes("placeholder.png"));
            } else {
                sendNotFound(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"status\":500}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One page of a list: lists/NAME/N.json is page N; nextPage points at page N+1 while it exists. */
    private static void sendPage(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        int page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        String data = text("lists/" + name + "/" + page + ".json");
        if (data == null) {
            sendNotFound(ex);
            return;
        }
        String next = text("lists/" + name + "/" + (page + 1) + ".json") == null ? ""
                : base + "/api/lifeplans/" + name + "?page=" + (page + 1);
        data = "{\"nextPage\":\"" + next + "\"," + data.trim().substring(1);
        sendJson(ex, data, query);
    }

    private static void sendResult(HttpExchange ex, String file, Map<String, String> query) throws IOException {
        String data = text(file);
        if (data == null) {
            sendNotFound(ex);
        } else {
            sendJson(ex, data, query);
        }
    }

    private static void sendJson(HttpExchange ex, String result, Map<String, String> query) throws IOException {
        String body = "{\"status\":0,\"result\":" + fill(result, query).trim() + "}";
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendNotFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", "{\"status\":404}".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // Keeps Volley's disk cache out, so the app stores each good answer in its prefs copy.
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Fills the tokens described at the top of this file. */
    private static String fill(String text, Map<String, String> query) {
        Matcher m = TOKEN.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String arg = m.group(2) == null ? "" : m.group(2);
            String value;
            switch (m.group(1)) {
                case "BASE": value = base; break;
                case "YEAR": value = query.getOrDefault("year", String.valueOf(LocalDate.now().getYear())); break;
                case "VC": value = String.valueOf(updateVersionCode); break;
                case "INC": value = fill(text(arg), query).trim(); break;
                case "ENC": value = URLEncoder.encode(arg, StandardCharsets.UTF_8); break;
                case "Q": value = query.getOrDefault(arg, ""); break;
                default: value = dayToken(m.group(1), arg); break;
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** DATE, MD, ISO, UTC or DAY of "+n [HH:mm]": today plus n days, at that local time. */
    private static String dayToken(String name, String arg) {
        String[] dayTime = arg.trim().split(" ");
        LocalDate day = LocalDate.now().plusDays(Integer.parseInt(dayTime[0]));
        LocalTime time = dayTime.length > 1 ? LocalTime.parse(dayTime[1]) : LocalTime.MIDNIGHT;
        switch (name) {
            case "DATE": return day.toString();
            case "MD": return day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
            case "DAY": return day.format(DateTimeFormatter.BASIC_ISO_DATE);
            case "ISO": return day.atTime(time).atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"));
            default: return day.atTime(time).atZone(ZoneId.systemDefault()).withZoneSameInstant(ZoneOffset.UTC)
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'"));
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String text(String file) {
        byte[] data = bytes(file);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** A data file from the class path (server/data/...), else from stubs/server/data/; null if absent. */
    private static byte[] bytes(String file) {
        try (InputStream in = ContentServer.class.getResourceAsStream("data/" + file)) {
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toByteArray();
            }
            Path path = Paths.get("stubs", "server", "data", file);
            return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
