// Replacement server for the app's two web APIs (timer API: app info and token registration;
// saying API), written for this project. It answers from its own data files.
package com.pelrivik.reminder.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves POST /tm_timer/app_info, POST /tm_timer/fcm_register_reminder and
 * POST /ws_wisesaying/get_wisesaying_s on 127.0.0.1. Data comes from app_info.json and
 * sayings.json in the data folder, read once by the constructor. Answers carry "Result"
 * (code 0 = success) and "Param" like the app's response models.
 */
public class ApiServer {

    public static final int CODE_OK = 0;
    public static final int CODE_MISSING_FIELD = 1;
    public static final int CODE_BAD_BODY = 2;

    /** One token registration as received. */
    public static class Registration {
        public String app_name;
        public String language;
        public String fcm;
    }

    static class AppInfoData {
        String app_check;
        String latest_version;
        String update_msg;
        String update_url;
        String notice_msg;
    }

    static class Saying {
        String wisesaying;
        String who;
        String keyword;
    }

    static class SayingData {
        String app_check;
        List<Saying> sayings;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final AppInfoData appInfo;
    private final SayingData sayingData;
    private final File tokenFile;
    private final List<Registration> registrations = new ArrayList<>();
    private HttpServer server;

    /** Token registrations are appended to fcm_tokens.jsonl in the data folder. */
    public ApiServer(File dataDir) throws IOException {
        this(dataDir, new File(dataDir, "fcm_tokens.jsonl"));
    }

    public ApiServer(File dataDir, File tokenFile) throws IOException {
        appInfo = gson.fromJson(readText(new File(dataDir, "app_info.json")), AppInfoData.class);
        sayingData = gson.fromJson(readText(new File(dataDir, "sayings.json")), SayingData.class);
        if (appInfo == null || appInfo.app_check == null || appInfo.latest_version == null)
            throw new IOException("app_info.json needs app_check and latest_version");
        if (sayingData == null || sayingData.app_check == null || sayingData.sayings == null || sayingData.sayings.isEmpty())
            throw new IOException("sayings.json needs app_check and at least one saying");
        this.tokenFile = tokenFile;
    }

    /** Binds to 127.0.0.1 on the port (0 = any free port) and starts serving. */
    public ApiServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Base URL for both clients, e.g. http://127.0.0.1:8080/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The registrations received since start, oldest first. */
    public synchronized List<Registration> getRegistrations() {
        return new ArrayList<>(registrations);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String appCheck;
            if (path.equals("/tm_timer/app_info") || path.equals("/tm_timer/fcm_register_reminder")) {
                appCheck = appInfo.app_check;
            } else if (path.equals("/ws_wisesaying/get_wisesaying_s")) {
                appCheck = sayingData.app_check;
            } else {
                send(ex, 404, result(404, "no such API: " + path));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, result(405, "POST only"));
                return;
            }
            String accept = ex.getRequestHeaders().getFirst("Accept");
            if (accept == null || !accept.toLowerCase().contains("application/json")) {
                send(ex, 406, result(406, "Accept must be application/json"));
                return;
            }
            if (!appCheck.equals(ex.getRequestHeaders().getFirst("App-Check"))) {
                send(ex, 401, result(401, "wrong App-Check"));
                return;
            }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject answer;
            if (path.equals("/tm_timer/app_info")) {
                answer = appInfo(body);
            } else if (path.equals("/tm_timer/fcm_register_reminder")) {
                answer = register(body);
            } else {
                answer = saying();
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            send(ex, 500, result(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    /** Needs app_name and app_version; an older app_version gets the update, otherwise the notice. */
    private JsonObject appInfo(String body) {
        JsonObject req = parse(body);
        if (req == null)
            return result(CODE_BAD_BODY, "body is not a JSON object");
        String missing = firstMissing(req, "app_name", "app_version");
        if (missing != null)
            return result(CODE_MISSING_FIELD, "missing field: " + missing);

        boolean outdated = compareVersions(req.get("app_version").getAsString(), appInfo.latest_version) < 0;
        String notice = appInfo.notice_msg == null ? "" : appInfo.notice_msg;
        JsonObject param = new JsonObject();
        param.addProperty("latest_version", outdated ? appInfo.latest_version : "");
        param.addProperty("update_msg", outdated && appInfo.update_msg != null ? appInfo.update_msg : "");
        param.addProperty("update_url", outdated && appInfo.update_url != null ? appInfo.update_url : "");
        param.addProperty("notice_msg", notice);
        param.addProperty("notice_enable", notice.isEmpty() ? 0 : 1);
        return ok(param);
    }

    /** Needs app_name, language and fcm; stores them and answers complete_flag 1. */
    private JsonObject register(String body) {
        JsonObject req = parse(body);
        if (req == null)
            return result(CODE_BAD_BODY, "body is not a JSON object");
        String missing = firstMissing(req, "app_name", "language", "fcm");
        if (missing != null)
            return result(CODE_MISSING_FIELD, "missing field: " + missing);

        Registration reg = new Registration();
        reg.app_name = req.get("app_name").getAsString();
        reg.language = req.get("language").getAsString();
        reg.fcm = req.get("fcm").getAsString();
        try {
            store(reg);
        } catch (IOException e) {
            throw new RuntimeException("cannot write " + tokenFile, e);
        }
        JsonObject param = new JsonObject();
        param.addProperty("complete_flag", 1);
        return ok(param);
    }

    /** The saying of the day: the list is walked one entry per calendar day. */
    private JsonObject saying() {
        List<Saying> list = sayingData.sayings;
        Saying s = list.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) list.size()));
        return ok(gson.toJsonTree(s).getAsJsonObject());
    }

    private synchronized void store(Registration reg) throws IOException {
        registrations.add(reg);
        File parent = tokenFile.getAbsoluteFile().getParentFile();
        if (parent != null)
            parent.mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(tokenFile, true), StandardCharsets.UTF_8)) {
            w.write(gson.toJson(reg) + "\n");
        }
    }

    /** Dotted versions compared part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    /** A field is missing when absent, null, not a plain value or empty. */
    private static String firstMissing(JsonObject req, String... names) {
        for (String name : names) {
            JsonElement e = req.get(name);
            if (e == null || !e.isJsonPrimitive() || e.getAsString().trim().isEmpty())
                return name;
        }
        return null;
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static JsonObject ok(JsonObject param) {
        JsonObject answer = result(CODE_OK, "");
        answer.add("Param", param);
        return answer;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("Result", result);
        return answer;
    }

    private void send(HttpExchange ex, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readText(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** java ... ApiServer <dataDir> <port> [tokenFile] */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ApiServer <dataDir> <port> [tokenFile]");
            System.exit(2);
        }
        File dataDir = new File(args[0]);
        ApiServer s = args.length > 2 ? new ApiServer(dataDir, new File(args[2])) : new ApiServer(dataDir);
        s.start(Integer.parseInt(args[1]));
        System.out.println("Serving both APIs at " + s.getBaseUrl()
                + " (-Dreminder.api.url=" + s.getBaseUrl() + " -Dreminder.saying.url=" + s.getBaseUrl() + ")");
    }
}
