// Stand-in for the app's API server: serves audio/list, ad/list, ad/click, app/list and files/ from
// the data files in stubs/server/data, writing its own address where the data says {server}.
package com.velnelor.xinyu.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds an HttpServer on the loopback address when constructed and sends every path through
 * handle, which replies with JSON carrying code "0" and rereads the data files on each request; ad
 * clicks are counted in memory, and other paths or absent files get 404.
 */
public class ApiServer implements HttpHandler {
    private static final Path DATA = Paths.get("stubs/server/data");
    private final HttpServer server;
    private final Map<String, Integer> clicks = new ConcurrentHashMap<String, Integer>();

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int clicks(int position) {
        Integer count = clicks.get(String.valueOf(position));
        return count == null ? 0 : count;
    }

    public void stop() {
        server.stop(0);
    }

    private JsonArray data(String name) throws IOException {
        String text = new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("{server}", url())).getAsJsonArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String param = query == null ? "" : query.substring(query.indexOf('=') + 1);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", "0");
        if (path.equals("/audio/list")) {
            int page = Integer.parseInt(param);
            JsonArray all = data("audios.json");
            JsonArray audios = new JsonArray();
            // Pages hold 20 items each, counting from 1: page 2 gives indices 20 to 39, and page 0
            // gives none.
            for (int i = (page - 1) * 20; page >= 1 && i < Math.min(all.size(), page * 20); i++) {
                audios.add(all.get(i));
            }
            JsonObject audioList = new JsonObject();
            audioList.addProperty("page", page);
            audioList.add("audios", audios);
            answer.add("audioList", audioList);
        } else if (path.equals("/ad/list")) {
            answer.add("ads", data("ads.json"));
        } else if (path.equals("/ad/click")) {
            clicks.put(param, clicks(Integer.parseInt(param)) + 1);
        } else if (path.equals("/app/list")) {
            JsonObject app = new JsonObject();
            app.add("apps", data("apps.json"));
            answer.add("app", app);
        } else if (path.startsWith("/files/") && Files.isRegularFile(DATA.resolve(path.substring(7)))) {
            send(exchange, Files.readAllBytes(DATA.resolve(path.substring(7))));
            return;
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
