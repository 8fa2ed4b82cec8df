// Stands in for the app's payment backend (orders, transaction tokens, payment status): a local
// HTTP server on the loopback address at the port of the setting payment_backend_url. Every
// order and login is unpaid unless a test calls markPaidForTest.
package com.galrilio.silenteye.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PaymentBackendServer {

    private static final int PORT = 8765;
    private static final Map<String, String> orderLogins = new HashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        orderLogins.clear();
        paid.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange.getRequestBody());
                String answer = answer(exchange.getRequestURI().getPath(), form);
                byte[] bytes = (answer == null ? "{}" : answer).getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Test-only: marks an order id or a login (email, or country code + number) as paid. */
    public static synchronized void markPaidForTest(String orderIdOrLogin) {
        paid.add(orderIdOrLogin);
    }

    private static synchronized String answer(String path, Map<String, String> form) {
        String orderId = form.get("order_id");
        switch (path) {
            case "/razorpay/order":
                String newId = "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14);
                orderLogins.put(newId, form.get("email"));
                return "{\"status\":1,\"order_id\":\"" + newId + "\"}";
            case "/razorpay/status":
                if (orderId == null || !orderLogins.containsKey(orderId)) {
                    return "{\"status\":false}";
                }
                return "{\"status\":true,\"txn_status\":\"" + status(orderId) + "\"}";
            case "/paytm/checksum":
                orderLogins.put(orderId, form.get("email"));
                return "{\"body\":{\"txnToken\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}";
            case "/paytm/status":
                return "{\"txn_status\":\"" + (orderLogins.containsKey(orderId) ? status(orderId) : "f") + "\"}";
            case "/purchase/status":
                return "{\"purchased\":" + purchased(form.get("login")) + "}";
            default:
                return null;
        }
    }

    private static String status(String orderId) {
        return paid.contains(orderId) ? "s" : "f";
    }

    private static boolean purchased(String login) {
        if (login == null || login.isEmpty()) {
            return false;
        }
        if (paid.contains(login)) {
            return true;
        }
        for (Map.Entry<String, String> order : orderLogins.entrySet()) {
            if (login.equals(order.getValue()) && paid.contains(order.getKey())) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
