// Stand-in for the SDK's servers (analytics, cloud, registration, consent, crash, Odin, push): one HTTP
// server on 127.0.0.1 that src/main/res/values/servers.xml points Configurations at. Each server's
// protocol is read and answered by its own handler class beside this one; what they receive is printed
// and kept in `received`.
package com.sylatec.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {
    public static final int DEFAULT_PORT = 18190;

    public final HttpServer server;
    /** The folder the servers keep their data in (cloud modules and files, keys). */
    public final File dataDir;
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context a server; each handler reads and answers its own protocol.
        server.createContext("/alex", new AnalyticsHandler(this));
        server.createContext("/cloud", new CloudHandler(this));
        server.createContext("/reg", new RegistrationHandler(this));
        server.createContext("/usertag", new UserTagHandler(this));
        server.createContext("/gdpr", new ConsentHandler(this));
        server.createContext("/hera/report", new CrashHandler(this));
        server.createContext("/odin", new OdinHandler(this));
        server.createContext("/files", new FileHandler(this));
        server.createContext("/push/", new PushHandler(this));
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer s = new StandInServer(port, dataDir);
        s.server.start();
        return s;
    }

    private static StandInServer shared;

    /** The one server of this process on DEFAULT_PORT, started on first use (for tests and the start command). */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = start(DEFAULT_PORT, new File("target/stubs-data"));
        }
        return shared;
    }

    /** Prints one thing a server received and keeps it for whoever started the server. */
    public void log(String line) {
        received.add(line);
        System.out.println("stand-in server: " + line);
    }

    public void stop() {
        server.stop(0);
    }

    /** java com.sylatec.stubs.StandInServer [port] [data folder] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs-data");
        start(port, dataDir);
        System.out.println("stand-in server on 127.0.0.1:" + port + ", data in " + dataDir);
    }
}
