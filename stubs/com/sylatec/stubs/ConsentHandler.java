// Stand-in for the consent report server (GDPR_REPORT_URL): reads what
// com.zalrelin.core.net.ReportRequestBody posts (the Zeus frame of FantasyRequestBody: version 5,
// package header, raw deflate XOR 5) - a JSON envelope whose report is AES-encrypted under an RSA
// key ("key", "encryptBody", "type") - records it in <dataDir>/gdpr-reports.txt and answers the
// JSON that ReportResponseParser reads, {"results":[...]}, listing the items it could read and so
// takes as reported. An envelope it cannot open (the report sealed for another key, or no report)
// gets an empty list: nothing is marked reported and the SDK sends the items again.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ConsentHandler implements HttpHandler {
    public static final int VERSION = 5;

    private final StandInServer server;

    public ConsentHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json;
        XalFrame frame;
        try {
            frame = XalFrame.read(exchange.getRequestBody(), VERSION, false, true, VERSION);
            json = new String(frame.payload, StandardCharsets.UTF_8);
        } catch (Exception e) {
            server.log("gdpr: unreadable request: " + e);
            XalFrame.send(exchange, 400, new byte[0]);
            return;
        }
        JSONArray confirmed = new JSONArray();
        String content;
        try {
            JSONObject envelope = new JSONObject(json);
            JSONArray results = envelope.optJSONArray("results");
            if (results != null) {
                confirmed = results;
                content = results.length() + " items " + results;
            } else if (envelope.has("encryptBody")) {
                content = "report sealed with key " + envelope.optString("key") + " (type " + envelope.opt("type") + "), not readable here";
            } else {
                content = "no report in the envelope " + json;
            }
        } catch (Exception e) {
            content = "not JSON: " + json;
        }
        String line = "gdpr: package crc " + Integer.toHexString(frame.packageCrc) + " version " + frame.versionCode
                + ": " + content + " -> confirmed " + confirmed.length();
        synchronized (ConsentHandler.class) {
            server.dataDir.mkdirs();
            FileWriter out = new FileWriter(new File(server.dataDir, "gdpr-reports.txt"), true);
            out.write(System.currentTimeMillis() + " " + json + "\n");
            out.close();
        }
        server.log(line);
        byte[] answer = ("{\"results\":" + confirmed + "}").getBytes(StandardCharsets.UTF_8);
        XalFrame.send(exchange, 200, XalFrame.answer(VERSION, VERSION, answer));
    }
}
