// Stand-in for the file hosts the SDK downloads from (APKs, images, download-library files and m3u8
// playlists): serves the files under StandInServer.dataDir/files at "/files/<path>", honouring a
// "Range: bytes=a-" or "bytes=a-b" header with a 206 answer, and 404 for a missing file.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class FileHandler implements HttpHandler {
    private final StandInServer server;

    public FileHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/files".length());
        String range = exchange.getRequestHeaders().getFirst("Range");
        server.log("files " + path + (range != null ? " " + range : ""));
        File root = new File(server.dataDir, "files").getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) {
            XalFrame.send(exchange, 404, new byte[0]);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            // Only a single start-end or start- range is read. A suffix range such as
            // "bytes=-500", which an HTTP server answers with the last 500 bytes, makes parseLong
            // throw on the empty start here.
            start = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(parts[1].trim()));
            }
            if (start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                XalFrame.send(exchange, 416, new byte[0]);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        long count = end - start + 1;
        exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            IOUtils.copyLarge(in, out, start, count);
        }
        exchange.close();
    }
}
