package com.priberix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the tower server at LighthousApi.towerApi (the resource updater's server, which
 * cannot be had here). It serves on 127.0.0.1 from a folder, read afresh on every request:
 * <ul>
 * <li>{@code <name>.source.json}: a source's descriptor (id, name, type, dir, delPath, block,
 * unzip settings; any other field is passed on). Its zip is {@code <name>.zip}, or else the
 * folder {@code <name>/} zipped on the fly (entries sorted, fixed times: same files, same bytes).
 * <li>{@code tower.json} (optional): its members (setting, act) go into the charts reply as given.
 * </ul>
 * {@code POST /lighthouse/charts} (form field param) answers {setting, act, sources: {list}}, each
 * source being its descriptor with block as setting.update.block, unzip as setting.unzip, the
 * zip's MD5 as version and a link back here; a descriptor that is no JSON object answers 500.
 * {@code GET /sources/<name>.zip} serves the zip. {@code POST /reports/add} is recorded.
 */
public class TowerServer {
    private static final long ENTRY_TIME = 1577836800000L;
    private final File folder;
    private HttpServer server;
    /** Every request, as "METHOD path". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The param field of each charts request and of each report, in order. */
    public final List<String> chartsParams = new CopyOnWriteArrayList<>();
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public TowerServer(File folder) {
        this.folder = folder;
    }

    /** Starts on 127.0.0.1 at the port (0: any free one) and gives the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return base();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        int status = 200;
        byte[] body;
        try {
            if ("POST".equals(method) && "/lighthouse/charts".equals(path)) {
                chartsParams.add(param(exchange));
                body = charts().getBytes(StandardCharsets.UTF_8);
            } else if ("POST".equals(method) && "/reports/add".equals(path)) {
                reports.add(param(exchange));
                body = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            } else if ("GET".equals(method) && path.startsWith("/sources/") && path.endsWith(".zip")
                    && (body = zip(path.substring(9, path.length() - 4))) != null) {
                exchange.getResponseHeaders().set("Content-Type", "application/zip");
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.startsWith("param=")) {
                return URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        return null;
    }

    private String charts() throws Exception {
        JsonObject reply = new JsonObject();
        File tower = new File(folder, "tower.json");
        if (tower.isFile()) {
            for (Map.Entry<String, JsonElement> member : read(tower).entrySet()) {
                reply.add(member.getKey(), member.getValue());
            }
        }
        JsonArray list = new JsonArray();
        File[] descriptors = folder.listFiles((dir, name) -> name.endsWith(".source.json"));
        Arrays.sort(descriptors);
        for (File descriptor : descriptors) {
            String name = descriptor.getName().substring(0, descriptor.getName().length() - 12);
            JsonObject source = read(descriptor);
            JsonObject update = new JsonObject();
            update.add("block", source.has("block") ? source.remove("block") : JsonParser.parseString("0"));
            JsonObject setting = new JsonObject();
            setting.add("update", update);
            setting.add("unzip", source.remove("unzip"));
            source.add("setting", setting);
            source.addProperty("version", md5(zip(name)));
            source.addProperty("link", base() + "/sources/" + name + ".zip");
            list.add(source);
        }
        JsonObject sources = new JsonObject();
        sources.add("list", list);
        reply.add("sources", sources);
        return reply.toString();
    }

    private static JsonObject read(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The zip of the source: name.zip as it is, else the folder name/ zipped; null when neither. */
    private byte[] zip(String name) throws IOException {
        File zipFile = new File(folder, name + ".zip");
        if (zipFile.isFile()) {
            return Files.readAllBytes(zipFile.toPath());
        }
        Path root = new File(folder, name).toPath();
        if (!Files.isDirectory(root)) {
            return null;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                entry.setTime(ENTRY_TIME);
                zip.putNextEntry(entry);
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
