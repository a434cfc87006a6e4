/* Stand-in for the vendor's licence and registration server, which is not here: a small HTTP server
 * on this machine's loopback address that answers every path with a refusal ("INVALID") and keeps
 * the requests it received (path and query). Point the player at it with the system property
 * wemx.server set to url(). */
package com.ixmevex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WEMXServerStandIn {
    private static final byte[] REFUSAL = "INVALID".getBytes();

    private final HttpServer mServer;
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    public WEMXServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                exchange.sendResponseHeaders(200, REFUSAL.length);
                OutputStream body = exchange.getResponseBody();
                body.write(REFUSAL);
                body.close();
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://" + mServer.getAddress().getHostString() + ":" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }
}
