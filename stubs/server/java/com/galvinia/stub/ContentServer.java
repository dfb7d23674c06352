/*
 * Stand-in for the site's content server: the JSON API under /wp-json/app/v1/ that
 * com.galvinia.app.http.services.ApiService calls, plus the images and episode audio its items
 * link to. It serves the JSON files in stubs/server/data/ (directory set by the system property
 * "galvinia.stub.data", relative to the working directory), where "{host}" stands for this
 * server's own http://127.0.0.1:PORT. Under /media/, every .png is one plain placeholder image and
 * every .wav the same few seconds of silence.
 *
 * Start: java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar \
 *            stubs/server/java/com/galvinia/stub/ContentServer.java [port]
 * then run the app with -Dgalvinia.api.url=<the printed base URL>.
 */
package com.galvinia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.imageio.ImageIO;

public class ContentServer {

    private static final String PREFIX = "/wp-json/app/v1/";
    private static final int PER_PAGE = 10;
    private static final String[] FILES = {"news-categories", "news", "videos", "video-playlists",
            "podcasts", "podcast-playlists", "guests"};

    private final HttpServer server;
    private final String host;
    private final Map<String, List<JsonObject>> data = new HashMap<>();
    private final byte[] png;
    private final byte[] wav;
    private int failureStatus;

    private ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        Path dir = Paths.get(System.getProperty("galvinia.stub.data", "stubs/server/data"));
        for (String name : FILES) {
            String text = new String(Files.readAllBytes(dir.resolve(name + ".json")), StandardCharsets.UTF_8);
            data.put(name, objects(JsonParser.parseString(text.replace("{host}", host)).getAsJsonArray()));
        }
        png = placeholderPng();
        wav = silentWav();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Binds 127.0.0.1; port 0 takes any free port. */
    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return host + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** Changes an episode as an editor would: it counts as updated now for "after". */
    public synchronized void setPodcastTitle(long id, String title) {
        JsonObject podcast = byId("podcasts", String.valueOf(id));
        podcast.addProperty("title", title);
        podcast.addProperty("modified", OffsetDateTime.now().toString());
    }

    /** Every API request answers with this HTTP status while it is not 0. */
    public synchronized void setFailureStatus(int status) {
        failureStatus = status;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/") && (path.endsWith(".png") || path.endsWith(".wav"))) {
                boolean image = path.endsWith(".png");
                send(exchange, 200, image ? "image/png" : "audio/wav", image ? png : wav);
                return;
            }
            JsonElement body = null;
            int status = failureStatus;
            if (status == 0 && path.startsWith(PREFIX)) {
                try {
                    body = answer(path.substring(PREFIX.length()).replaceAll("/+$", ""),
                            query(exchange.getRequestURI().getRawQuery()));
                    status = body == null ? 404 : 200;
                } catch (RuntimeException e) {
                    status = 400;
                }
            } else if (status == 0) {
                status = 404;
            }
            if (body == null) {
                JsonObject error = new JsonObject();
                error.addProperty("code", status);
                body = error;
            }
            send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement answer(String route, Map<String, String> query) {
        String search = query.get("s");
        switch (route) {
            case "nerdnews-cat":
                return array(data.get("news-categories"));
            case "nerdnews/highlights":
                return array(filter("news", item -> item.has("highlight")
                        && inCategory(item, query.get("category"))));
            case "nerdnews":
                return page(filter("news", item -> contains(item, "title", search)
                        && equal(item, "format", query.get("format"))
                        && inCategory(item, query.get("category"))), query);
            case "videocasts":
                return page(filter("videos", item -> contains(item, "title", search)
                        && equal(item, "product", query.get("product"))), query);
            case "videocasts/playlists":
                return playlists("video-playlists", "videocasts", "videos", null);
            case "nerdcasts":
                return page(filter("podcasts", item -> isAfter(item, query.get("after")))
                        .stream().map(ContentServer::withoutDetails).collect(Collectors.toList()), query);
            case "nerdcasts/subjects":
                return themes();
            case "nerdcasts/guests":
                return array(data.get("guests"));
            case "nerdcasts/playlists":
                return playlists("podcast-playlists", "podcasts", "podcasts", query.get("after"));
        }
        String[] parts = route.split("/");
        if (parts.length != 2) {
            return null;
        }
        if (parts[0].equals("nerdnews")) {
            return byId("news", parts[1]);
        }
        JsonObject podcast = parts[0].equals("nerdcasts") ? byId("podcasts", parts[1]) : null;
        return podcast == null ? null : details(podcast);
    }

    /** One page of PER_PAGE items in the envelope {"data", "page", "pages"}; past the end, data is empty. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        JsonObject envelope = new JsonObject();
        envelope.add("data", array(items.stream().skip((long) (page - 1) * PER_PAGE).limit(PER_PAGE)
                .collect(Collectors.toList())));
        envelope.addProperty("page", page);
        envelope.addProperty("pages", (items.size() + PER_PAGE - 1) / PER_PAGE);
        return envelope;
    }

    /** Playlists changed since "after", each with its item ids replaced by the items. */
    private JsonArray playlists(String file, String key, String itemFile, String after) {
        JsonArray result = new JsonArray();
        for (JsonObject playlist : filter(file, item -> isAfter(item, after))) {
            JsonObject copy = playlist.deepCopy();
            JsonArray items = new JsonArray();
            for (JsonElement id : playlist.getAsJsonArray(key)) {
                items.add(withoutDetails(byId(itemFile, id.getAsString())));
            }
            copy.add(key, items);
            result.add(copy);
        }
        return result;
    }

    /** The episode's details, with every list the app reads present, and its guests' profiles. */
    private JsonObject details(JsonObject podcast) {
        JsonObject details = JsonParser.parseString("{\"description\":\"\",\"comments\":\"\","
                + "\"editor\":{\"name\":\"\",\"link\":\"\"},\"ads\":[],\"cacete-de-agulha\":[],"
                + "\"escalpo-solidario\":[],\"fan-arts\":[]}").getAsJsonObject();
        if (podcast.has("details")) {
            podcast.getAsJsonObject("details").entrySet().forEach(e -> details.add(e.getKey(), e.getValue()));
        }
        JsonArray guests = new JsonArray();
        for (String name : split(podcast, "guests")) {
            JsonObject guest = data.get("guests").stream()
                    .filter(g -> g.get("name").getAsString().equalsIgnoreCase(name)).findFirst().orElse(null);
            if (guest == null) {
                guest = new JsonObject();
                guest.addProperty("name", name);
            }
            guests.add(guest);
        }
        details.add("guests", guests);
        return details;
    }

    /** Every distinct subject of the episodes. */
    private JsonArray themes() {
        Set<String> subjects = new LinkedHashSet<>();
        data.get("podcasts").forEach(podcast -> subjects.addAll(split(podcast, "subject")));
        JsonArray themes = new JsonArray();
        for (String subject : subjects) {
            JsonObject theme = new JsonObject();
            theme.addProperty("verboseName", subject);
            themes.add(theme);
        }
        return themes;
    }

    /**
     * A news item is in a category when its own category, or the top category holding it as a
     * sub-category, has that slug or name.
     */
    private boolean inCategory(JsonObject news, String category) {
        if (category == null) {
            return true;
        }
        JsonObject own = news.getAsJsonObject("category");
        if (own == null) {
            return false;
        }
        if (equal(own, "slug", category) || equal(own, "name", category)) {
            return true;
        }
        return data.get("news-categories").stream().anyMatch(top -> (equal(top, "slug", category)
                || equal(top, "name", category))
                && StreamSupport.stream(top.getAsJsonArray("sub-categories").spliterator(), false)
                .anyMatch(sub -> sub.getAsJsonObject().get("id").equals(own.get("id"))));
    }

    /** "after" is the app's local "yyyy-MM-dd HH:mm:ss"; an item counts from its last change. */
    private static boolean isAfter(JsonObject item, String after) {
        if (after == null) {
            return true;
        }
        Instant since = LocalDateTime.parse(after.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant();
        JsonElement changed = item.has("modified") ? item.get("modified") : item.get("published_at");
        return changed != null && !OffsetDateTime.parse(changed.getAsString()).toInstant().isBefore(since);
    }

    private static boolean equal(JsonObject item, String key, String value) {
        return value == null || item.has(key) && item.get(key).getAsString().equalsIgnoreCase(value);
    }

    private static boolean contains(JsonObject item, String key, String value) {
        return value == null || item.has(key)
                && item.get(key).getAsString().toLowerCase().contains(value.toLowerCase());
    }

    private static List<String> split(JsonObject item, String key) {
        List<String> values = new ArrayList<>();
        if (item.has(key)) {
            for (String value : item.get(key).getAsString().split(",")) {
                if (!value.trim().isEmpty()) {
                    values.add(value.trim());
                }
            }
        }
        return values;
    }

    private List<JsonObject> filter(String file, Predicate<JsonObject> predicate) {
        return data.get(file).stream().filter(predicate).collect(Collectors.toList());
    }

    private JsonObject byId(String file, String id) {
        return data.get(file).stream().filter(item -> item.get("id").getAsString().equals(id))
                .findFirst().orElse(null);
    }

    private static JsonObject withoutDetails(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("details");
        return copy;
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        return array;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] placeholderPng() throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0x546E7A));
        graphics.fillRect(0, 0, 160, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Five seconds of silence, 8 kHz 8-bit mono PCM. */
    private static byte[] silentWav() {
        int samples = 5 * 8000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        while (wav.hasRemaining()) {
            wav.put((byte) 0x80);
        }
        return wav.array();
    }
}
