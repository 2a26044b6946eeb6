package cn.cyrenia.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 (a free
 * port) that answers the app's SOAP 1.1 calls by path and method, its JSON posts by path, and
 * serves the pictures it names. Every reply is computed from the request and the seed data in
 * stubs/server/seed.json; all state stays in memory.
 */
public class StubServer {

    /** One call: the request's JSON in, the reply's JSON out. */
    public interface Api {
        JsonObject call(JsonObject request) throws Exception;
    }

    /** One recorded call: the path, the SOAP method (null for a JSON post) and the request. */
    public static class Call {
        public final String path;
        public final String method;
        public final JsonObject request;

        Call(String path, String method, JsonObject request) {
            this.path = path;
            this.method = method;
            this.request = request;
        }
    }

    private static final Pattern SOAP_BODY = Pattern.compile(
            "<soap:Body>\\s*<(?:\\w+:)?(\\w+)[^>]*>\\s*<(\\w+)>(.*?)</\\2>", Pattern.DOTALL);

    private final HttpServer http;
    /** The seed data, changed in place as calls come in. */
    public final JsonObject data;
    /** Every SOAP call and JSON post, in the order they came. */
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private final Map<String, Api> apis = new ConcurrentHashMap<String, Api>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    private StubServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("user.dir"), "stubs", "server", "seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server with fresh seed data and every area's calls registered. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer();
        InfoReleaseApi.register(server);
        MemberApi.register(server);
        HotelApi.register(server);
        TakeawayShopApi.register(server);
        PayReadApi.register(server);
        TakeawayApi.register(server);
        TakeawayListApi.register(server);
        TakeawayOrderListApi.register(server);
        TakeawayCommentApi.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:port, what HQCHApplication.IP_CMS is set to. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void soap(String path, String method, Api api) {
        apis.put(path + "#" + method, api);
    }

    public void post(String path, Api api) {
        apis.put(path, api);
    }

    /** Serves bytes at /files/name and answers their URL. */
    public String serve(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "/files/" + name;
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** A new id, unique within this server. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** The calls made to one SOAP method or JSON post path. */
    public List<Call> calls(String methodOrPath) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (methodOrPath.equals(call.method) || (call.method == null && methodOrPath.equals(call.path))) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    /**
     * A new unpaid order of the member's, for the amount (text, yuan), kept under data "orders";
     * the caller adds what else its kind of order holds.
     */
    public JsonObject newOrder(String kind, String memberId, String amount) {
        JsonObject order = new JsonObject();
        order.addProperty("orderId", newId());
        order.addProperty("kind", kind);
        order.addProperty("memberId", memberId);
        order.addProperty("amount", amount);
        order.addProperty("paid", "0");
        orders().add(order.get("orderId").getAsString(), order);
        return order;
    }

    public JsonObject order(String orderId) {
        JsonElement order = orders().get(orderId == null ? "" : orderId);
        return order == null ? null : order.getAsJsonObject();
    }

    /** For a test's own call: the payment of that order has reached the server. */
    public void markPaid(String orderId) {
        order(orderId).addProperty("paid", "1");
    }

    private JsonObject orders() {
        if (!data.has("orders")) {
            data.add("orders", new JsonObject());
        }
        return data.getAsJsonObject("orders");
    }

    /** A plain placeholder picture (one solid colour, a word or code drawn on it) served as PNG. */
    public String picture(String name, Color color, String text) {
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 120, 48);
        if (text != null) {
            g.setColor(Color.WHITE);
            g.setFont(g.getFont().deriveFont(28f));
            g.drawString(text, 12, 36);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return serve(name + ".png", out.toByteArray());
    }

    public static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("retFlag", "1");
        return reply;
    }

    public static JsonObject fail(String retMsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retFlag", "0");
        reply.addProperty("retMsg", retMsg);
        return reply;
    }

    /** A field's text; "" when the field is missing or JSON null. */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A member's field from the seed's "members", or null when there is no such member. */
    public JsonObject member(String memberId) {
        JsonElement member = data.getAsJsonObject("members").get(memberId == null ? "" : memberId);
        return member == null ? null : member.getAsJsonObject();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                byte[] bytes = files.get(path.substring("/files/".length()));
                if (bytes == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "image/png", bytes);
                }
                return;
            }
            byte[] bodyBytes = readAll(exchange.getRequestBody());
            if (path.equals("/" + UPLOAD_PATH)) {
                calls.add(new Call(path, null, null));
                String name = newId() + ".png";
                reply(exchange, 200, "text/plain; charset=utf-8", serve(name, bodyBytes).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.startsWith("text/xml")) {
                Matcher m = SOAP_BODY.matcher(body);
                if (!m.find()) {
                    reply(exchange, 400, "text/plain", new byte[0]);
                    return;
                }
                String method = m.group(1);
                JsonObject request = JsonParser.parseString(unescape(m.group(3))).getAsJsonObject();
                calls.add(new Call(path, method, request));
                Api api = apis.get(path + "#" + method);
                if (api == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String result = new Gson().toJson(api.call(request));
                String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<ns:" + method + "Response xmlns:ns=\"urn:stub\"><return>" + escape(result)
                        + "</return></ns:" + method + "Response></soap:Body></soap:Envelope>";
                reply(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                calls.add(new Call(path, null, request));
                Api api = apis.get(path);
                if (api == null) {
                    reply(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                reply(exchange, 200, "application/json; charset=utf-8",
                        new Gson().toJson(api.call(request)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /** HQCHApplication.IMAGE_CACHE_UPLOAD: a picture posted here is kept and its URL answered. */
    static final String UPLOAD_PATH = "upload";

    private static void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }
}
