/*
 * Stand-in for the DigitalOcean droplets API, which cannot be had here. Own code, written from
 * the one call the app makes (DigitalOceanDropletsLoader: GET /v2/droplets with a bearer token):
 * it holds one account's token and its droplets in memory and answers the listing from them, one
 * page at a time, or 401 for any other token. It listens on loopback only; the app reaches it
 * through the system property digitalocean.api.url (see DigitalOceanDropletsLoader).
 */
package dropletsserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DropletsServer {
    private final String token;
    private final List<JsonObject> droplets = new ArrayList<>();
    private final HttpServer server;

    public DropletsServer(String token, int port) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every request method and every path under /v2/droplets, such as GET /v2/droplets/1, gets
        // this listing in this stub, unlike DigitalOcean, which answers one droplet under its id
        // and creates one on POST.
        server.createContext("/v2/droplets", this::listDroplets);
        server.start();
    }

    /** Address to put in digitalocean.api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds a droplet; each address is "v4:type:ip" or "v6:type:ip". */
    public synchronized void addDroplet(String name, String imageSlug, String regionSlug, String... addresses) {
        JsonObject droplet = new JsonObject();
        droplet.addProperty("id", droplets.size() + 1);
        droplet.addProperty("name", name);
        droplet.addProperty("status", "active");
        JsonObject image = new JsonObject();
        image.addProperty("slug", imageSlug);
        droplet.add("image", image);
        JsonObject region = new JsonObject();
        region.addProperty("slug", regionSlug);
        droplet.add("region", region);
        JsonObject networks = new JsonObject();
        networks.add("v4", new JsonArray());
        networks.add("v6", new JsonArray());
        for (String address : addresses) {
            String[] parts = address.split(":", 3);
            JsonObject network = new JsonObject();
            network.addProperty("type", parts[1]);
            network.addProperty("ip_address", parts[2]);
            networks.getAsJsonArray(parts[0]).add(network);
        }
        droplet.add("networks", networks);
        droplets.add(droplet);
    }

    private synchronized void listDroplets(HttpExchange exchange) throws IOException {
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            JsonObject error = new JsonObject();
            error.addProperty("id", "unauthorized");
            error.addProperty("message", "Unable to authenticate you.");
            send(exchange, 401, error);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        // per_page has no upper bound in this stub; DigitalOcean caps it at 200.
        int perPage = Math.max(1, Integer.parseInt(query.getOrDefault("per_page", "20")));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(droplets.size(), page * perPage); i++) {
            list.add(droplets.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("droplets", list);
        // links is always empty here, even when more pages follow, whereas DigitalOcean puts the
        // next and last page URLs under links.pages.
        body.add("links", new JsonObject());
        JsonObject meta = new JsonObject();
        meta.addProperty("total", droplets.size());
        body.add("meta", meta);
        send(exchange, 200, body);
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
