// Stand-in for the user-tag server (REG_USERTAG_URL): reads the device record that
// org.teltabex.xut.TeltabexUserTagSDK posts (RegRequest, the same frame as activation) and answers
// the LabelTable (NAME, LABEL) it stores. The tags come from the data file
// <dataDir>/usertags.properties: a line "<client id>=<name>:<label>", or "*=<name>:<label>" for any
// client. A client with no line gets an empty table, which clears its tags.
package com.sylatec.stubs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class UserTagHandler implements HttpHandler {
    private final StandInServer server;

    public UserTagHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        RegistrationHandler.Record record;
        try {
            record = RegistrationHandler.Record.read(XalFrame.read(exchange.getRequestBody(),
                    RegistrationHandler.VERSION, true, true, RegistrationHandler.XOR_KEY).buffer());
        } catch (Exception e) {
            server.log("usertag: unreadable request: " + e);
            XalFrame.send(exchange, 400, new byte[0]);
            return;
        }
        Properties tags = RegistrationHandler.load(new File(server.dataDir, "usertags.properties"));
        String line = tags.getProperty(String.valueOf(record.clientId()), tags.getProperty("*"));
        FlatBufferBuilder fbb = new FlatBufferBuilder();
        int name = 0;
        int label = 0;
        if (line != null && line.indexOf(':') > 0) {
            name = fbb.createString(line.substring(0, line.indexOf(':')));
            label = fbb.createString(line.substring(line.indexOf(':') + 1));
        }
        fbb.startObject(2);
        fbb.addOffset(1, label, 0);
        fbb.addOffset(0, name, 0);
        fbb.finish(fbb.endObject());
        server.log("usertag: client " + record.clientId() + " (" + record.packageName() + ") -> " + (line == null ? "no tags" : line));
        XalFrame.send(exchange, 200, XalFrame.answer(RegistrationHandler.VERSION, RegistrationHandler.XOR_KEY, fbb.sizedByteArray()));
    }
}
