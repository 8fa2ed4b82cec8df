// Stands in for the IAB vendor list server: serves stubs/com/taltator/addapptr/consent/vendorlist.json
// for any language on the host and port of R.string.aatkit_vendorlist_url. Tests start and stop it.
package com.taltator.addapptr.consent;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltator.addapptr.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

public class VendorlistServer {
    private static HttpServer server;

    public static void start(Context context) throws IOException {
        URL url = new URL(context.getString(R.string.aatkit_vendorlist_url));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(new File(System.getProperty("user.dir"),
                        "stubs/com/taltator/addapptr/consent/vendorlist.json").toPath());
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
