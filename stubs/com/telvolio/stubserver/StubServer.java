/*
 * Runs one HttpServer whose root handler maps each request to a file through resolve and streams
 * it with send, answering 404 with no body when resolve finds nothing; the constructor starts the
 * server.
 */
package com.telvolio.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's back-end servers (ad info and pictures, version info, init data, WeChat's code
 * exchange), which cannot be had here: a small HTTP server on 127.0.0.1 that serves files from a folder.
 * GET /a/b answers the file a/b, or a/b.json; when a/b is a folder, the file in it named by one of the
 * query's values (e.g. /api/adve?type=sidead answers api/adve/sidead.json). "Range: bytes=N-" answers 206.
 * Start: java -cp target/classes com.telvolio.stubserver.StubServer stubs/server 18080
 */
public class StubServer {

    private final HttpServer server;

    private StubServer(final File root, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = resolve(root, exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                send(exchange, file);
            }
        });
        server.start();
    }

    public static StubServer start(File root, int port) throws IOException {
        return new StubServer(root, port);
    }

    public void stop() {
        server.stop(0);
    }

    static File resolve(File root, String path, String query) {
        File file = new File(root, path);
        if (file.isDirectory() && query != null) {
            for (String pair : query.split("&")) {
                File named = new File(file, pair.substring(pair.indexOf('=') + 1) + ".json");
                if (pair.contains("=") && named.isFile()) {
                    return named;
                }
            }
        }
        if (file.isFile()) {
            return file;
        }
        File json = new File(root, path + ".json");
        return json.isFile() ? json : null;
    }

    private static void send(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        // A header of "bytes=0-" still gets status 200 with the whole file, because 206 is chosen
        // only when the start offset is above zero.
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, length - from);
        RandomAccessFile in = new RandomAccessFile(file, "r");
        OutputStream out = exchange.getResponseBody();
        try {
            in.seek(from);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/server");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(root, port);
        System.out.println("Serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }
}
