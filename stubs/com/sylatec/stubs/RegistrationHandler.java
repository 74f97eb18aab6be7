// Stand-in for the activation server (REG_URL): reads the device record that
// org.teltabex.xrg.registration.RegRequest posts (an EventTable in the XalProtocolRequest frame,
// version 1, XOR 0x5a) and answers the RootTable/DeviceRecordTable that ReportManager.RecordParser
// reads: a client id of its own making for the device, a token and the server time. The devices
// it has seen are kept in <dataDir>/reg-clients.properties, so a known device gets its id again.
package com.sylatec.stubs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class RegistrationHandler implements HttpHandler {
    public static final int VERSION = 1;
    public static final int XOR_KEY = 0x5a;

    private final StandInServer server;

    public RegistrationHandler(StandInServer server) {
        this.server = server;
    }

    /** The fields of EventTable that RegRequest fills, read by their slots. */
    public static class Record extends Table {
        public static Record read(ByteBuffer bb) {
            bb.order(ByteOrder.LITTLE_ENDIAN);
            Record r = new Record();
            r.bb = bb;
            r.bb_pos = bb.getInt(bb.position()) + bb.position();
            return r;
        }

        String str(int slot) { int o = __offset(4 + 2 * slot); return o != 0 ? __string(o + bb_pos) : null; }
        public String clientId() { return str(0); }
        public String oldClientId() { return str(1); }
        public String channel() { return str(4); }
        public String appId() { return str(5); }
        public String token() { return str(6); }
        public String reason() { return str(8); }
        public String versionName() { return str(13); }
        public String locale() { return str(14); }
        public String packageName() { return str(22); }
        public boolean force() { int o = __offset(4 + 2 * 24); return o != 0 && bb.get(o + bb_pos) != 0; }

        /** The device ids (PairTable: kind, id) of slot 19. */
        public Map<String, String> ids() {
            Map<String, String> ids = new LinkedHashMap<>();
            int o = __offset(4 + 2 * 19);
            if (o == 0) {
                return ids;
            }
            int n = __vector_len(o);
            for (int i = 0; i < n; i++) {
                Pair p = new Pair(__indirect(__vector(o) + i * 4), bb);
                ids.put(p.str(0), p.str(1));
            }
            return ids;
        }

        /** What the device is known by: its Android id, else another device id, else the SDK's own generated id. */
        public String deviceKey() {
            Map<String, String> ids = ids();
            if (ids.get("android") != null) {
                return "android:" + ids.get("android");
            }
            for (Map.Entry<String, String> e : ids.entrySet()) {
                return e.getKey() + ":" + e.getValue();
            }
            return "generated:" + oldClientId();
        }

        @Override
        public String toString() {
            return "package=" + packageName() + " app=" + appId() + " channel=" + channel() + " reason=" + reason()
                    + " force=" + force() + " client=" + clientId() + " ids=" + ids() + " version=" + versionName()
                    + " locale=" + locale();
        }
    }

    static class Pair extends Table {
        Pair(int pos, ByteBuffer buffer) { bb_pos = pos; bb = buffer; }
        String str(int slot) { int o = __offset(4 + 2 * slot); return o != 0 ? __string(o + bb_pos) : null; }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Record record;
        try {
            record = Record.read(XalFrame.read(exchange.getRequestBody(), VERSION, true, true, XOR_KEY).buffer());
        } catch (Exception e) {
            server.log("reg: unreadable request: " + e);
            XalFrame.send(exchange, 400, new byte[0]);
            return;
        }
        String key = record.packageName() + "|" + record.deviceKey();
        boolean isNew;
        String clientId;
        synchronized (RegistrationHandler.class) {
            File file = new File(server.dataDir, "reg-clients.properties");
            Properties clients = load(file);
            clientId = clients.getProperty(key);
            isNew = clientId == null;
            if (isNew) {
                clientId = md5(key).substring(0, 20);
                clients.setProperty(key, clientId);
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                clients.store(out, "device -> client id");
                out.close();
            }
        }
        String token = md5(clientId + "|" + record.appId()).substring(0, 16);
        long now = System.currentTimeMillis();
        server.log("reg: " + record + " -> client id " + clientId + (isNew ? " (new device)" : " (known device)"));

        FlatBufferBuilder fbb = new FlatBufferBuilder();
        int name = fbb.createString(clientId);
        int serial = fbb.createString(token);
        fbb.startObject(6);
        fbb.addLong(3, now, 0L);
        fbb.addOffset(2, serial, 0);
        fbb.addOffset(0, name, 0);
        int device = fbb.endObject();
        fbb.startObject(4);
        fbb.addOffset(3, device, 0);
        fbb.finish(fbb.endObject());
        XalFrame.send(exchange, 200, XalFrame.answer(VERSION, XOR_KEY, fbb.sizedByteArray()));
    }

    static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            FileInputStream in = new FileInputStream(file);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        }
        return p;
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
