// Stand-in for the Odin device-info servers (ODIN_DEVICE_STABLE_URL /odin/ds,
// ODIN_DEVICE_DYNAMIC_URL /odin/dd, ODIN_USER_URL /odin/u): reads the OdinReport that
// odincore.report.OdinReportRequest posts (a FundamentalRequest frame: version 4, XOR 4) with the
// SDK's schema classes, prints the device info and answers the CommonStringResponse that Odin's
// parser reads: error code 0 when the report holds a device table, 1 otherwise.
package com.sylatec.stubs;

import com.google.flatbuffers.FlatBufferBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.galsatia.fb.protocol.CommonStringResponse;
import org.galsatia.fb.protocol.baseinfo.HostInfo;

import java.io.IOException;

import odincore.report.OdinReport;
import solsatec.schema.DeviceInfoTable;

public class OdinHandler implements HttpHandler {
    public static final int VERSION = 4;

    private final StandInServer server;

    public OdinHandler(StandInServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        OdinReport report;
        try {
            report = OdinReport.getRootAsOdinReport(XalFrame.read(exchange.getRequestBody(), VERSION, false, false, VERSION).buffer());
        } catch (Exception e) {
            server.log("odin " + path + ": unreadable request: " + e);
            XalFrame.send(exchange, 400, new byte[0]);
            return;
        }
        HostInfo host = report.baseInfo() == null ? null : report.baseInfo().hostInfo();
        String client = host == null ? null : host.clientId();
        DeviceInfoTable d = report.data();
        String info;
        if (d == null) {
            info = "no device table";
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("brand=").append(d.brand()).append(" model=").append(d.model())
                    .append(" manufacturer=").append(d.manufacturer()).append(" sdk=").append(d.sdkVersion());
            if (d.cpu() != null) {
                sb.append(" cpu cores=").append(d.cpu().cores()).append(" abis=").append(d.cpu().abisLength());
            }
            if (d.display() != null) {
                sb.append(" display refresh=").append(d.display().refreshRate()).append(" weights=").append(d.display().weightsLength());
            }
            if (d.gles() != null) {
                sb.append(" gles=").append(d.gles().version());
            }
            if (d.camera() != null) {
                sb.append(" cameras=").append(d.camera().count());
            }
            sb.append(" sensors=").append(d.offsetsLength()).append(" emulator=").append(d.emulator());
            info = sb.toString();
        }
        server.log("odin " + path + ": type " + report.type() + " version " + report.version() + " client " + client
                + " (" + (host == null ? null : host.packageName()) + "): " + info);

        FlatBufferBuilder fbb = new FlatBufferBuilder();
        int logId = fbb.createString(Long.toHexString(System.nanoTime()));
        int msg = fbb.createString(d == null ? "no device info" : "stored");
        fbb.finish(CommonStringResponse.createCommonStringResponse(fbb, logId, d == null ? 1 : 0, msg, 0));
        XalFrame.send(exchange, 200, XalFrame.answer(VERSION, VERSION, fbb.sizedByteArray()));
    }
}
