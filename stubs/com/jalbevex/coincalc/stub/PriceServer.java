// Stand-in for the price and rate servers (CoinGecko markets, Binance ticker price, the USDKRW query): answers on 127.0.0.1 from set prices.
package com.jalbevex.coincalc.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A price that is null or negative makes its request answer 500. Point the app at it with
 * System.setProperty("coincalc.hosts", server.getUrl()).
 */
public class PriceServer {
    private HttpServer server;
    private volatile Double btcKrw;
    private volatile Double btcUsd;
    private volatile Double usdKrw;

    public PriceServer(Double btcKrw, Double btcUsd, Double usdKrw) {
        this.btcKrw = btcKrw;
        this.btcUsd = btcUsd;
        this.usdKrw = usdKrw;
    }

    /** port 0 picks a free port. */
    public static PriceServer start(int port, Double btcKrw, Double btcUsd, Double usdKrw) throws Exception {
        PriceServer s = new PriceServer(btcKrw, btcUsd, usdKrw);
        s.listen(port);
        return s;
    }

    public void listen(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        System.out.println("PriceServer listening on " + getUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.stop(0);
                server = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBtcKrw(Double v) { btcKrw = v; }
    public void setBtcUsd(Double v) { btcUsd = v; }
    public void setUsdKrw(Double v) { usdKrw = v; }

    private static boolean ok(Double v) {
        return v != null && !(v < 0);
    }

    private static String plain(double v) {
        return new BigDecimal(Double.toString(v)).stripTrailingZeros().toPlainString();
    }

    void answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body;
        Double krw = btcKrw, usd = btcUsd, rate = usdKrw;
        if (path.equals("/api/v3/coins/markets")) {
            // CoinGecko: the app reads current_price up to the next comma.
            if (ok(krw)) {
                // CoinGecko's markets list carries many more fields per coin. Here the query, with
                // its currency and ids, is ignored, and the set KRW price is always given.
                body = "[{\"id\":\"bitcoin\",\"symbol\":\"btc\",\"name\":\"Bitcoin\",\"current_price\":" + plain(krw)
                        + ",\"last_updated\":\"" + java.time.Instant.now() + "\"}]";
            } else {
                code = 500;
                body = "{\"error\":\"internal server error\"}";
            }
        } else if (path.equals("/api/v3/ticker/price")) {
            // Binance: every symbol's ticker; the app picks BTCFDUSD.
            if (ok(usd)) {
                // Binance lists every trading symbol, but this answer holds only BTCFDUSD. The
                // price is an 8-decimal string, as Binance gives it, so 74000.0 becomes
                // "74000.00000000".
                body = "[{\"symbol\":\"BTCFDUSD\",\"price\":\"" + new BigDecimal(Double.toString(usd)).setScale(8, java.math.RoundingMode.HALF_UP).toPlainString() + "\"}]";
            } else {
                code = 500;
                body = "{\"code\":-1000,\"msg\":\"An unknown error occurred while processing the request.\"}";
            }
        } else if (path.startsWith("/query/")) {
            // The USDKRW query: [rate, change, change %] for each pair asked.
            if (ok(rate) && rate > 0) {
                // The query string is ignored, so both pairs are always sent. For a rate of
                // 1350.0, the KRWUSD value is 1/1350.
                body = "{\"USDKRW\":[" + plain(rate) + ",0,0],\"KRWUSD\":[" + plain(1.0 / rate) + ",0,0]}";
            } else {
                code = 500;
                body = "{\"error\":\"internal server error\"}";
            }
        } else {
            code = 404;
            body = "{\"error\":\"not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
