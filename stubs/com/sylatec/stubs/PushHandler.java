// Stand-in for the push server (PUSH_URL, "/push/"): "broadcast/binddevice" takes the device binding
// PushBindRequest sends (a JSON object, gzip when "Content-Encoding: gzip", with registrationId,
// appId, sp, platform, clientId, timestamp, ext), keeps the token bound a client and app, and answers
// {"error_code", "error_msg"} as BaseJsonResponseWithFilter reads it: 0 when bound, 1 when the
// registration id or a numeric app id is missing or the body is no JSON.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class PushHandler implements HttpHandler {
    private final StandInServer server;
    /** The registration id bound to each "appId/clientId". */
    public final Map<String, String> bindings = new ConcurrentHashMap<>();

    public PushHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"POST".equals(exchange.getRequestMethod()) || !path.equals("/push/broadcast/binddevice")) {
            XalFrame.send(exchange, 404, new byte[0]);
            return;
        }
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String text = IOUtils.toString(in, StandardCharsets.UTF_8);
        server.log("push bind " + text);
        int code = 1;
        String message;
        try {
            JSONObject bind = new JSONObject(text);
            String token = bind.optString("registrationId");
            String appId = bind.optString("appId");
            if (token.isEmpty() || !appId.matches("[1-9][0-9]*")) {
                message = "registrationId and a numeric appId are required";
            } else {
                bindings.put(appId + "/" + bind.optString("clientId"), token);
                code = 0;
                message = "bound";
            }
        } catch (Exception e) {
            message = "bad request: " + e.getMessage();
        }
        byte[] answer = ("{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(message) + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        XalFrame.send(exchange, 200, answer);
    }
}
