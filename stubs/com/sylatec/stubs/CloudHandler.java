// Stand-in for the cloud config servers (CLOUD_ATTRIBUTE_URL /cloud/c, CLOUD_FILE_URL /cloud/f, and
// the file download host /cloud/d/<name>). It reads the frame org.galsatia.model.XalProtocolRequest
// writes for org.dorravio's requests (prefix 0x2018, version 6, OS byte, length, CRC32, raw deflate
// XORed with 101) and answers in the frame FlatBufferParser/SyncResponseParser read, with the tables
// of org.dorravio.library.attribute.schema and file.schema. Its data is under <dataDir>/cloud:
// attributes/<module>.properties (one attribute module a file, its version the CRC32 of the file)
// files/<name> (one cloud file a file, its version the MD5) and updates/<package>.properties (the app
// update record of a package, keys named as PluginInfo's fields, sent with every file sync since the
// SDK replaces its list). A module or file whose version the request already holds gets no data.
package com.sylatec.stubs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;

public class CloudHandler implements HttpHandler {
    private static final int VERSION = 6;
    private static final int XOR_KEY = 101;
    /** Sync interval the server hands out, in minutes (attribute "level", catalog "count"). */
    private static final int INTERVAL_MINUTES = 10;
    /** The FileMeta slots of an update record, as PluginInfo(FileMeta) reads them; slots 1, 5, 18 are ints. */
    private static final String[] UPDATE_FIELDS = {"packageName", "versionCode", "versionName", "downloadUrl",
            "downloadMd5", "downloadSize", "md5", "title", "titleAlt", "iconUrl", "brief", "category", "signature",
            "nightIconUrl", "nightTitle", "nightSubtitle", "actionLabel", "actionIcon", "flags"};

    private final StandInServer server;
    public final File attributeDir;
    public final File fileDir;
    public final File updateDir;
    /** Every module version served by this server: module -> crc -> its keys, to tell removed keys. */
    private final Map<String, Map<Integer, Properties>> served = new HashMap<>();

    public CloudHandler(StandInServer server) {
        this.server = server;
        attributeDir = new File(server.dataDir, "cloud/attributes");
        fileDir = new File(server.dataDir, "cloud/files");
        updateDir = new File(server.dataDir, "cloud/updates");
        attributeDir.mkdirs();
        fileDir.mkdirs();
        updateDir.mkdirs();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/cloud/d/")) {
                download(exchange, URLDecoder.decode(path.substring("/cloud/d/".length()), "UTF-8"));
            } else if (path.equals("/cloud/c")) {
                reply(exchange, attributes(TableReader.root(readRequest(exchange))));
            } else if (path.equals("/cloud/f")) {
                reply(exchange, files(TableReader.root(readRequest(exchange)), exchange.getRequestHeaders().getFirst("Host")));
            } else {
                server.log("cloud: unknown path " + path);
                XalFrame.send(exchange, 404, new byte[0]);
            }
        } catch (IOException | RuntimeException e) {
            server.log("cloud: bad request to " + path + ": " + e);
            XalFrame.send(exchange, 400, new byte[0]);
        }
    }

    /** Attribute sync: the request's slot 12 lists the modules with the crc the client holds. */
    private byte[] attributes(TableReader request) throws IOException {
        FlatBufferBuilder fbb = new FlatBufferBuilder();
        List<Integer> sets = new ArrayList<>();
        StringBuilder asked = new StringBuilder();
        StringBuilder answered = new StringBuilder();
        for (int i = 0; i < request.length(12); i++) {
            TableReader module = request.element(12, i);
            String name = module.string(0);
            int clientCrc = module.i32(2);
            asked.append(asked.length() > 0 ? ", " : "").append(name).append('=').append(clientCrc);
            File file = new File(attributeDir, name + ".properties");
            if (!file.isFile()) continue;
            byte[] bytes = Files.readAllBytes(file.toPath());
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            int crc = (int) crc32.getValue();
            Properties now = load(bytes);
            Map<Integer, Properties> versions = served.computeIfAbsent(name, k -> new HashMap<>());
            versions.put(crc, now);
            List<Integer> attrs = new ArrayList<>();
            if (crc != clientCrc) {
                for (String key : new TreeSet<>(now.stringPropertyNames())) {
                    attrs.add(attribute(fbb, key, now.getProperty(key), 0));
                }
                Properties before = versions.get(clientCrc);
                int removed = 0;
                if (before != null) {
                    for (String key : before.stringPropertyNames()) {
                        if (!now.containsKey(key)) {
                            attrs.add(attribute(fbb, key, before.getProperty(key), 1));
                            removed++;
                        }
                    }
                }
                answered.append(answered.length() > 0 ? ", " : "").append(name).append(" v").append(crc)
                        .append(' ').append(attrs.size() - removed).append(" keys").append(removed > 0 ? ", " + removed + " removed" : "");
            }
            int attrsOffset = offsets(fbb, attrs);
            int nameOffset = fbb.createString(name);
            fbb.startObject(6);
            fbb.addLong(3, file.lastModified(), 0L);
            fbb.addOffset(5, attrsOffset, 0);
            fbb.addInt(1, crc, 0);
            fbb.addOffset(0, nameOffset, 0);
            sets.add(fbb.endObject());
        }
        server.log("cloud attributes: asked " + asked + "; served " + (answered.length() > 0 ? answered : "no new data"));
        int itemsOffset = offsets(fbb, sets);
        int nameOffset = fbb.createString("c");
        fbb.startObject(7);
        fbb.addLong(5, System.currentTimeMillis(), 0L);
        fbb.addOffset(4, itemsOffset, 0);
        fbb.addInt(2, INTERVAL_MINUTES, 0);
        fbb.addOffset(0, nameOffset, 0);
        fbb.finish(fbb.endObject());
        return fbb.sizedByteArray();
    }

    private static int attribute(FlatBufferBuilder fbb, String key, String value, int type) {
        int k = fbb.createString(key);
        int v = fbb.createString(value);
        fbb.startObject(3);
        fbb.addInt(2, type, 0);
        fbb.addOffset(1, v, 0);
        fbb.addOffset(0, k, 0);
        return fbb.endObject();
    }

    /** File sync: the request's slot 13 lists (name, md5) of the files the client holds. */
    private byte[] files(TableReader request, String host) throws IOException {
        Map<String, String> held = new TreeMap<>();
        for (int i = 0; i < request.length(13); i++) {
            TableReader pair = request.element(13, i);
            held.put(pair.string(0), pair.string(1));
        }
        FlatBufferBuilder fbb = new FlatBufferBuilder();
        List<Integer> pages = new ArrayList<>();
        StringBuilder answered = new StringBuilder();
        File[] files = fileDir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (!file.isFile()) continue;
            String md5 = RegistrationHandler.md5(Files.readAllBytes(file.toPath()));
            if (md5.equalsIgnoreCase(held.get(file.getName()))) continue;
            answered.append(answered.length() > 0 ? ", " : "").append(file.getName()).append(" md5 ").append(md5);
            int key = fbb.createString(file.getName());
            int url = fbb.createString("http://" + host + "/cloud/d/" + URLEncoder.encode(file.getName(), "UTF-8"));
            int md5Offset = fbb.createString(md5);
            fbb.startObject(8);
            fbb.addLong(7, file.lastModified(), 0L);
            fbb.addInt(4, (int) file.length(), 0);
            fbb.addOffset(3, md5Offset, 0);
            fbb.addOffset(2, url, 0);
            fbb.addOffset(0, key, 0);
            pages.add(fbb.endObject());
        }
        List<Integer> metas = new ArrayList<>();
        File[] updates = updateDir.listFiles((dir, name) -> name.endsWith(".properties"));
        for (File file : updates == null ? new File[0] : updates) {
            Properties record = load(Files.readAllBytes(file.toPath()));
            record.putIfAbsent("packageName", file.getName().substring(0, file.getName().length() - ".properties".length()));
            int[] values = new int[UPDATE_FIELDS.length];
            for (int i = 0; i < values.length; i++) {
                String value = record.getProperty(UPDATE_FIELDS[i]);
                if (value != null) values[i] = isInt(i) ? Integer.parseInt(value.trim()) : fbb.createString(value);
            }
            fbb.startObject(values.length);
            for (int i = 0; i < values.length; i++) {
                if (isInt(i)) fbb.addInt(i, values[i], 0); else fbb.addOffset(i, values[i], 0);
            }
            metas.add(fbb.endObject());
            answered.append(answered.length() > 0 ? ", " : "").append("update ").append(record.getProperty("packageName"))
                    .append(' ').append(record.getProperty("versionCode"));
        }
        server.log("cloud files: client holds " + held + "; served " + (answered.length() > 0 ? answered : "no new data"));
        int metaOffset = offsets(fbb, metas);
        int pageOffset = offsets(fbb, pages);
        int nameOffset = fbb.createString("f");
        fbb.startObject(7);
        fbb.addLong(6, System.currentTimeMillis(), 0L);
        fbb.addOffset(4, pageOffset, 0);
        fbb.addOffset(3, metaOffset, 0);
        fbb.addInt(5, INTERVAL_MINUTES, 0);
        fbb.addOffset(0, nameOffset, 0);
        fbb.finish(fbb.endObject());
        return fbb.sizedByteArray();
    }

    private static boolean isInt(int slot) {
        return slot == 1 || slot == 5 || slot == 18;
    }

    private static Properties load(byte[] bytes) throws IOException {
        Properties properties = new Properties();
        properties.load(new InputStreamReader(new ByteArrayInputStream(bytes), StandardCharsets.UTF_8));
        return properties;
    }

    private void download(HttpExchange exchange, String name) throws IOException {
        File file = new File(fileDir, name);
        if (name.contains("/") || !file.isFile()) {
            server.log("cloud download: " + name + " not found");
            XalFrame.send(exchange, 404, new byte[0]);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        server.log("cloud download: " + name + " (" + bytes.length + " bytes)");
        XalFrame.send(exchange, 200, bytes);
    }

    private static int offsets(FlatBufferBuilder fbb, List<Integer> offsets) {
        fbb.startVector(4, offsets.size(), 4);
        for (int i = offsets.size() - 1; i >= 0; i--) fbb.addOffset(offsets.get(i));
        return fbb.endVector();
    }

    /** Prefix, then XalFrame's frame with the OS byte: version, OS byte, length, CRC32, XORed raw deflate. */
    private static byte[] readRequest(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        in.readShort();
        return XalFrame.read(in, VERSION, true, false, XOR_KEY).payload;
    }

    /** The same frame back, without the OS byte. */
    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        new DataOutputStream(frame).writeShort(0x2018);
        frame.write(XalFrame.answer(VERSION, XOR_KEY, body));
        XalFrame.send(exchange, 200, frame.toByteArray());
    }
}
