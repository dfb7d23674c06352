/*
 * Stand-in for the vendor's feedback server that br.com.solnevel.pxfeedbacks talks to
 * (remote/service/PxFeedbacksService): it serves the bug-report and feature-request forms from
 * the files in stubs/server/feedback-data/ (directory set by the system property
 * "pxfeedbacks.stub.data", relative to the working directory), accepts only the app keys listed in
 * app-keys.json in the X-Verification-Key header, checks posted answers against the form and keeps
 * them, and keeps uploaded files, which it serves back under the URL it answers for each.
 *
 * Start: java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *            stubs/server/java/br/com/solnevel/pxfeedbacks/stub/FeedbackServer.java [port]
 * then run the app with -Dpxfeedbacks.api.url=<the printed base URL>.
 */
package br.com.solnevel.pxfeedbacks.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackServer {

    private static final String FORMS = "/api/v1/tickets/form/";
    private static final String FILES = "/media/attachments/";
    private static final String[] FORM_TYPES = {"bugs", "features"};
    private static final int TEXT = 1, TEXTAREA = 2, SINGLE_CHOICE = 4, FILE = 8, EMAIL = 9;
    private static final Pattern EMAIL_ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final HttpServer server;
    private final String host;
    private final Set<String> appKeys = new HashSet<>();
    private final Map<String, JsonObject> forms = new HashMap<>();
    private final Map<String, List<JsonArray>> answers = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int failureStatus;

    private FeedbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Path dir = Paths.get(System.getProperty("pxfeedbacks.stub.data", "stubs/server/feedback-data"));
        for (JsonElement key : read(dir.resolve("app-keys.json")).getAsJsonArray()) {
            appKeys.add(key.getAsString());
        }
        for (String type : FORM_TYPES) {
            forms.put(type, read(dir.resolve(type + ".json")).getAsJsonObject());
            answers.put(type, new ArrayList<>());
        }
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1; port 0 takes any free port. */
    public static FeedbackServer start(int port) {
        try {
            return new FeedbackServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return host;
    }

    public void stop() {
        server.stop(0);
    }

    /** Every API request answers with this HTTP status while it is not 0. */
    public synchronized void setFailureStatus(int status) {
        failureStatus = status;
    }

    /** The answer lists accepted for "bugs" or "features", oldest first. */
    public synchronized List<JsonArray> answers(String formType) {
        return new ArrayList<>(answers.get(formType));
    }

    /** The bytes of a file uploaded earlier, by the URL this server answered for it; null if none. */
    public synchronized byte[] upload(String url) {
        return uploads.get(url);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && uploads.containsKey(host + path)) {
                send(exchange, 200, "application/octet-stream", uploads.get(host + path));
                return;
            }
            JsonObject reply = new JsonObject();
            int status = failureStatus;
            if (status == 0 && !path.startsWith(FORMS)) {
                status = 404;
            } else if (status == 0 && !appKeys.contains(exchange.getRequestHeaders().getFirst("X-Verification-Key"))) {
                status = 401;
                reply.addProperty("detail", "unknown X-Verification-Key");
            } else if (status == 0) {
                String route = path.substring(FORMS.length()).replaceAll("/+$", "");
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (method.equals("POST") && route.equals("attachments")) {
                    status = upload(exchange.getRequestHeaders().getFirst("Content-Type"), body, reply);
                } else if (!forms.containsKey(route)) {
                    status = 404;
                } else if (method.equals("GET")) {
                    status = 200;
                    reply.add("form_questions", questions(route, "1".equals(query(exchange, "email"))));
                } else if (method.equals("POST")) {
                    status = submit(route, new String(body, StandardCharsets.UTF_8), reply);
                } else {
                    status = 405;
                }
            }
            send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** The form's questions; without the e-mail flag, the e-mail question is left out. */
    private JsonArray questions(String formType, boolean withEmail) {
        JsonArray result = new JsonArray();
        for (JsonElement question : forms.get(formType).getAsJsonArray("form_questions")) {
            if (withEmail || question.getAsJsonObject().get("type").getAsInt() != EMAIL) {
                result.add(question.deepCopy());
            }
        }
        return result;
    }

    /** Checks the answers against the form; keeps them and answers 201, or answers 400 with the errors. */
    private int submit(String formType, String body, JsonObject reply) {
        JsonArray errors = new JsonArray();
        Map<String, JsonElement> given = new HashMap<>();
        JsonArray list = null;
        try {
            list = JsonParser.parseString(body).getAsJsonArray();
            for (JsonElement item : list) {
                JsonObject answer = item.getAsJsonObject();
                given.put(answer.get("key").getAsString(), answer.get("value"));
            }
        } catch (RuntimeException e) {
            errors.add("body must be an array of {\"key\", \"value\"}");
        }
        JsonObject form = forms.get(formType);
        for (JsonElement key : form.getAsJsonArray("metadata_keys")) {
            if (blank(given.get(key.getAsString()))) {
                errors.add(key.getAsString() + ": missing");
            }
        }
        for (JsonElement element : form.getAsJsonArray("form_questions")) {
            JsonObject question = element.getAsJsonObject();
            String error = check(question, given.get(question.get("key").getAsString()));
            if (error != null) {
                errors.add(question.get("key").getAsString() + ": " + error);
            }
        }
        if (errors.size() > 0) {
            reply.add("errors", errors);
            return 400;
        }
        answers.get(formType).add(list);
        reply.addProperty("id", answers.get(formType).size());
        return 201;
    }

    private String check(JsonObject question, JsonElement value) {
        int type = question.get("type").getAsInt();
        if (type == FILE) {
            if (value == null) {
                return null;
            }
            if (!value.isJsonArray()) {
                return "must be a list of uploaded file URLs";
            }
            for (JsonElement url : value.getAsJsonArray()) {
                if (!url.isJsonPrimitive() || !uploads.containsKey(url.getAsString())) {
                    return "unknown upload " + url;
                }
            }
            return null;
        }
        if (blank(value)) {
            return question.get("required").getAsBoolean() ? "required" : null;
        }
        if (!value.isJsonPrimitive()) {
            return "must be text";
        }
        String text = value.getAsString();
        if (type == EMAIL) {
            return EMAIL_ADDRESS.matcher(text).matches() ? null : "invalid e-mail address";
        }
        if (type == SINGLE_CHOICE && question.has("suggestions")
                && question.getAsJsonArray("suggestions").contains(value)) {
            return null;
        }
        if (type == TEXT || type == TEXTAREA || type == SINGLE_CHOICE) {
            int min = question.has("min_length") ? question.get("min_length").getAsInt() : 0;
            int max = question.has("max_length") ? question.get("max_length").getAsInt() : Integer.MAX_VALUE;
            if (text.length() < min || text.length() > max) {
                return "length must be between " + min + " and " + max;
            }
        }
        return null;
    }

    /** Keeps the "file" part of a multipart/form-data body and answers its URL. */
    private int upload(String contentType, byte[] body, JsonObject reply) {
        String type = contentType == null ? "" : contentType;
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/form-data") || !boundary.find()) {
            reply.addProperty("detail", "multipart/form-data expected");
            return 400;
        }
        byte[] dash = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, dash, 0);
        while (start >= 0) {
            // each part: --boundary CRLF headers CRLF CRLF content CRLF --boundary
            int headersStart = start + dash.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int end = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (end < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"file\"; filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end);
                if (content.length == 0 || name.group(1).isEmpty()) {
                    reply.addProperty("detail", "empty file");
                    return 400;
                }
                String url = host + FILES + (uploads.size() + 1) + "/" + name.group(1).replaceAll("[^A-Za-z0-9._-]", "_");
                uploads.put(url, content);
                reply.addProperty("url", url);
                return 201;
            }
            start = end + 2;
        }
        reply.addProperty("detail", "part \"file\" missing");
        return 400;
    }

    private static boolean blank(JsonElement value) {
        return value == null || value.isJsonNull() || (value.isJsonPrimitive() && value.getAsString().trim().isEmpty());
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name)) {
                return parts.length > 1 ? parts[1] : "";
            }
        }
        return null;
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
