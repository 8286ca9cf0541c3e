/*
 * Part of the stand-in server (see StandInServer): the game's own pay-verify URL, the "callbackurl"
 * of the plugin's Pay call (MocaaSDKPlugin.Paycallback POSTs the order there; ReCommitOrder sends
 * unconsumed purchases the same way). It answers the order's transaction id when the order is well
 * formed (known account and product, a transaction id, an amount, and a receipt that names the same
 * product), and an empty 400 otherwise, which the plugin treats as "not verified".
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

public final class PayVerify implements HttpHandler {
    private final MocaaStore store;

    public PayVerify(StandInServer server) {
        this.store = server.mocaa;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> order = StandInServer.form(StandInServer.body(exchange));
        String tid = order.getOrDefault("transaction_id", "");
        String problem = problem(order);
        String path = exchange.getRequestURI().getPath();
        if (problem != null) {
            StandInServer.log("POST " + path + ": order '" + tid + "' refused: " + problem);
            StandInServer.send(exchange, 400, "text/plain", "");
            return;
        }
        store.verifiedOrders.put(tid, order);
        MocaaStore.Purchase purchase = store.purchases.get(tid);
        if (purchase != null) {
            purchase.delivered = true;
        }
        StandInServer.log("POST " + path + ": order " + tid + " verified: " + order.get("store_product_id") + " for account "
                + order.get("game_acoount_no") + ", " + order.get("amount") + " " + order.getOrDefault("currency_code", ""));
        StandInServer.send(exchange, 200, "text/plain", tid);
    }

    /** What is wrong with the order, or null when it is well formed. */
    private String problem(Map<String, String> order) {
        String tid = order.getOrDefault("transaction_id", "");
        if (tid.isEmpty() || tid.equals("null")) {
            return "no transaction id";
        }
        int accountNo;
        try {
            accountNo = Integer.parseInt(order.getOrDefault("game_acoount_no", ""));
        } catch (NumberFormatException e) {
            return "game account no '" + order.get("game_acoount_no") + "'";
        }
        if (store.account(accountNo) == null) {
            return "unknown game account " + accountNo;
        }
        String productId = order.getOrDefault("store_product_id", "");
        if (store.product(productId) == null) {
            return "unknown product '" + productId + "'";
        }
        if (order.getOrDefault("amount", "").isEmpty()) {
            return "no amount";
        }
        String storeType = order.getOrDefault("store_type", "");
        String receipt = order.getOrDefault("receipt_data", "");
        if (receipt.isEmpty()) {
            return "no receipt";
        }
        if (storeType.equals("playstore")) {
            try {
                JsonObject data = JsonParser.parseString(receipt).getAsJsonObject();
                if (!productId.equals(MocaaApi.s(data, "productId"))) {
                    return "receipt names product '" + MocaaApi.s(data, "productId") + "'";
                }
                String orderId = order.getOrDefault("order_Id", "");
                if (!orderId.isEmpty() && data.has("orderId") && !orderId.equals(MocaaApi.s(data, "orderId"))) {
                    return "receipt names order '" + MocaaApi.s(data, "orderId") + "'";
                }
            } catch (RuntimeException e) {
                return "receipt is not purchase JSON";
            }
        } else if (!storeType.equals("onestore")) {
            return "store type '" + storeType + "'";
        }
        return null;
    }
}
