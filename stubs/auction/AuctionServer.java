/* Stand-in for the auction server, written for this project: a small HTTP server on loopback. */
package auction;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the SDK's bid requests at /auction. Started with the programmatic bids it holds, per
 * placement; it answers a request with its bid for the request's placement when that bid's
 * partner is among the request's partners, else with the first loaded line item by batch and
 * line-item priority, else with no winner. A body it can't read gets an error.
 */
public final class AuctionServer {

    /** A programmatic bid: the partner, its placement, the price and the bid's JSON. */
    public static final class HeldBid {
        final String partnerId;
        final String partnerPlacement;
        final double price;
        final JSONObject bid;

        public HeldBid(String partnerId, String partnerPlacement, double price, JSONObject bid) {
            this.partnerId = partnerId;
            this.partnerPlacement = partnerPlacement;
            this.price = price;
            this.bid = bid;
        }
    }

    private final Map<String, HeldBid> bids = new HashMap<>();
    private HttpServer server;

    public AuctionServer hold(String placement, HeldBid bid) {
        bids.put(placement, bid);
        return this;
    }

    /** Starts on a free loopback port; returns the auction's URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auction", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/auction";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer;
        try {
            answer = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
            try {
                answer.put("error", "Unreadable bid request: " + e.getMessage());
            } catch (JSONException ignored) {
                // a string value always fits
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        HeldBid held = bids.get(request.getString("placement"));
        JSONArray partners = request.getJSONArray("partners");
        for (int i = 0; held != null && i < partners.length(); i++) {
            if (held.partnerId.equals(partners.getJSONObject(i).getString("partner_id"))) {
                return new JSONObject().put("winner", new JSONObject()
                        .put("partner_id", held.partnerId)
                        .put("partner_placement", held.partnerPlacement)
                        .put("price", held.price)
                        .put("bid", held.bid));
            }
        }
        JSONObject best = null;
        JSONArray lineItems = request.getJSONArray("line_items");
        for (int i = 0; i < lineItems.length(); i++) {
            JSONObject item = lineItems.getJSONObject(i);
            if (item.getBoolean("loaded") && (best == null || before(item, best))) {
                best = item;
            }
        }
        JSONObject answer = new JSONObject();
        if (best != null) {
            answer.put("winner", new JSONObject()
                    .put("line_item_id", best.getString("line_item_id"))
                    .put("partner_id", best.getString("partner_id"))
                    .put("partner_placement", best.getString("partner_placement")));
        }
        return answer;
    }

    private static boolean before(JSONObject a, JSONObject b) throws JSONException {
        int batch = Integer.compare(a.getInt("batch_priority"), b.getInt("batch_priority"));
        return batch < 0 || (batch == 0 && a.getInt("priority") < b.getInt("priority"));
    }
}
