// Stands in for the IAB vendor list server: serves vendorlist.json (beside this file, on the class
// path) for any language on the host and port of R.string.aatkit_vendorlist_url. The host starts it
// before the consent screen and stops it after.
package com.taltator.addapptr.consent;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

public class VendorlistServer {
    private static HttpServer server;

    public static void start(Context context) throws IOException {
        URL url = new URL(context.getString(R.string.aatkit_vendorlist_url));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try (InputStream in = VendorlistServer.class.getResourceAsStream("vendorlist.json")) {
                    body = in.readAllBytes();
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
