// Stand-in for the crash report server (HERA_URL): reads the multipart form that
// org.zalronor.crash.upload.CrashUploader posts (the fields tag, app_label, version_name,
// version_code, client_id, channel_id and the report zip as "file"), keeps each zip in
// <dataDir>/hera/, prints the fields, the zip's entries and the first line of the crash.log stack
// trace, and answers 200. A form without a readable zip is refused with 400, which the SDK keeps
// for its next try.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

public class CrashHandler implements HttpHandler {
    private final StandInServer server;

    public CrashHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        byte[] body = IOUtils.toByteArray(exchange.getRequestBody());
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] zip = null;
        String zipName = null;
        if (b >= 0) {
            // Everything after "boundary=" is taken as the boundary with its quotes removed, so a
            // Content-Type parameter that follows it would end up inside the boundary, where a
            // full multipart reader would stop at the next semicolon.
            String boundary = "--" + type.substring(b + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String value = part.substring(headerEnd + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    zip = value.getBytes(StandardCharsets.ISO_8859_1);
                    zipName = fileName;
                } else if (name != null) {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        List<String> entries = new ArrayList<>();
        String trace = null;
        try {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries.add(e.getName());
                if (e.getName().endsWith("crash.log")) {
                    String log = new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8);
                    int s = log.indexOf("STACK_TRACE=");
                    trace = s < 0 ? null : log.substring(s + 12).split("\n")[0];
                }
            }
        } catch (Exception e) {
            entries.clear();
        }
        if (entries.isEmpty() || zipName == null) {
            server.log("hera: refused a report without a readable zip " + fields);
            XalFrame.send(exchange, 400, new byte[0]);
            return;
        }
        File dir = new File(server.dataDir, "hera");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, new File(zipName).getName()));
        out.write(zip);
        out.close();
        server.log("hera: " + fields + " " + zipName + " " + entries + " trace: " + trace);
        XalFrame.send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String headers, String name) {
        // Only quoted values that follow a space or a semicolon are found. An unquoted name=value,
        // which form-data headers also allow, gives null here.
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
