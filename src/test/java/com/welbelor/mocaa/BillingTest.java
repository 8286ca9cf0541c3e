/*
 * setUp starts a fresh StandInServer, points the SDK at it through a system property, initializes
 * MocaaSDK with TestSupport options and requires result code 1 first. Every listener appends to
 * one shared list, and next pops the oldest entry after idling the main looper, so outcomes are
 * read in arrival order. tap fetches the page the overlay WebView last loaded, finds a link by id
 * and follows it as the page's WebViewClient would, which drives the web billing flow without a
 * browser.
 */
package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaBillingResult;
import com.welbelor.mocaa.result.MocaaResult;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.MocaaStore;
import standin.StandInServer;

/**
 * MocaaSDK's billing calls for both stores: Play (the stand-in set to paid by this test) and the
 * third-party web billing page with its wmp://Billing#Result link, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private StandInServer server;
    private Activity activity;
    /**
     * Typed as Object because MocaaResult, MocaaApiResult, MocaaBillingResult and whole result
     * lists all land in it.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("welbelor.server", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle options = TestSupport.options();
        MocaaSDK.initialize(activity, options, (result, isOpen, message) -> results.add(result));
        assertEquals(1, ((MocaaResult) next()).getResultCode());
    }

    @After
    public void tearDown() {
        // The paid flag is static and the Play test turns it on, so it is reset here to keep it
        // from leaking into the next test.
        BillingClient.paidInTests = false;
        System.clearProperty("welbelor.server");
        server.stop();
    }

    /** Waits for the next result a listener hands over. */
    private Object next() throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds; if the
        // list is still empty, remove(0) throws IndexOutOfBoundsException instead of a clear
        // assertion.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return results.remove(0);
    }

    private JSONArray products(String store) throws Exception {
        // The store switch must report code 1 before the product listing is asked for, and the
        // listing's items array is returned.
        MocaaSDK.setBillingStore(activity, store, results::add);
        assertEquals(1, ((MocaaResult) next()).getResultCode());
        MocaaSDK.getBillingProducts(activity, results::add);
        return ((MocaaApiResult) next()).getResponse().getJSONArray("items");
    }

    private List<MocaaBillingResult> unconsumed() throws InterruptedException {
        // Only the list is kept; the result argument is dropped.
        MocaaSDK.unconsumedProducts(activity, (result, list) -> results.add(list));
        @SuppressWarnings("unchecked")
        List<MocaaBillingResult> list = (List<MocaaBillingResult>) next();
        return list;
    }

    @Test
    public void playStorePurchasesListsConsumesAndForceConsumes() throws Exception {
        // The Play listing has three products, and a purchase made before paidInTests is set must
        // end with code 100301.
        assertEquals(3, products("playstore").length());
        MocaaSDK.purchaseProduct(activity, "gem_60", "T-1", "100001@3", results::add);
        assertEquals(100301, ((MocaaBillingResult) next()).getResultCode());

        // From here the billing client treats purchases as paid, so each product returns code 1,
        // its own transaction id, and price 0.99 or 4.99.
        BillingClient.paidInTests = true;
        for (String product : new String[] {"gem_60", "gem_330"}) {
            MocaaSDK.purchaseProduct(activity, product, "T-" + product, "100001@3", results::add);
            MocaaBillingResult paid = (MocaaBillingResult) next();
            assertEquals(1, paid.getResultCode());
            assertEquals("T-" + product, paid.getTransactionId());
            assertEquals("gem_60".equals(product) ? "0.99" : "4.99", paid.getPurchaseData().getString("PRICE"));
        }
        List<MocaaBillingResult> owned = unconsumed();
        // Both paid purchases stay unconsumed, and the first keeps transaction id T-plus-product
        // and the payload 100001@3 it was bought with.
        assertEquals(2, owned.size());
        MocaaBillingResult first = owned.get(0);
        assertEquals("T-" + first.getProductId(), first.getTransactionId());
        assertEquals("100001@3", first.getDeveloperPayload());

        // Consuming one purchase leaves one, then forceConsumeAllProducts must report 1 and leave
        // the list empty.
        MocaaSDK.consumedProduct(activity, first, results::add);
        assertEquals(first.getTransactionId(), ((MocaaBillingResult) next()).getTransactionId());
        assertEquals(1, unconsumed().size());
        MocaaSDK.forceConsumeAllProducts(activity, results::add);
        assertEquals(1, ((MocaaResult) next()).getResultCode());
        assertTrue(unconsumed().isEmpty());
    }

    @Test
    public void thirdPartyBillsOnTheWebPageAndListsWhatTheGameHasNotVerified() throws Exception {
        // Creates a guest account tied to this device's cached UUID; after payment, the server's
        // purchase record must carry this account's number.
        MocaaStore.Account account = server.mocaa.createAccount("SVC005", MocaaStore.GUEST, MocaaDevice.getCachedUUID(), "");
        MocaaSDK.login(activity, LoginProviderType.GUEST, (result, id, email) -> results.add(result));
        // Login success is checked through the server return code, not the result code.
        assertEquals(1, ((MocaaApiResult) next()).getServerReturnCode());
        JSONArray items = products("thirdparty");
        assertEquals("gem_60", items.getJSONObject(0).getString("StoreProductID"));

        MocaaSDK.purchaseProduct(activity, "gem_330", "", "{}", results::add);
        // Tapping cancel on the billing page must end the purchase with code 100302.
        tap("cancel");
        assertEquals(100302, ((MocaaBillingResult) next()).getResultCode());

        // With an empty transaction id argument, the result reports Web-7, the id given in the
        // payload JSON.
        MocaaSDK.purchaseProduct(activity, "gem_60", "", "{\"transaction_id\":\"Web-7\"}", results::add);
        tap("pay");
        // The pay tap leads to a page whose result link is tapped next, and the listener result is
        // expected only after that second tap.
        tap("result");
        MocaaBillingResult paid = (MocaaBillingResult) next();
        assertEquals(1, paid.getResultCode());
        assertEquals("Web-7", paid.getTransactionId());
        assertEquals(99, paid.getPriceAmount());
        assertEquals("USD", paid.getPurchaseData().getString("currency_code"));
        assertEquals(account.no, server.mocaa.purchases.get("Web-7").gameAccountNo);

        // Only Web-7 is listed as unconsumed; after it is consumed, force-consuming the rest must
        // still report 1.
        List<MocaaBillingResult> open = unconsumed();
        assertEquals(1, open.size());
        assertEquals("Web-7", open.get(0).getTransactionId());
        MocaaSDK.consumedProduct(activity, open.get(0), results::add);
        assertEquals("Web-7", ((MocaaBillingResult) next()).getTransactionId());
        MocaaSDK.forceConsumeAllProducts(activity, results::add);
        assertEquals(1, ((MocaaResult) next()).getResultCode());
    }

    /** Taps the link with this id on the page the overlay web view shows, as the user would. */
    private void tap(String id) throws Exception {
        // Idles first so that a page load posted by the previous step has reached the WebView.
        ShadowLooper.idleMainLooper();
        WebView web = webView(activity.getWindow().getDecorView());
        String page = shadowOf(web).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Replays any extra headers the WebView sent with its last load, so the server sees the
        // same request.
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        (headers != null ? headers : new HashMap<String, String>()).forEach(connection::setRequestProperty);
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The pattern needs the anchor to put id right before href, both in double quotes; any
        // other layout fails the next assert.
        Matcher anchor = Pattern.compile("<a id=\"" + id + "\" href=\"([^\"]*)\"").matcher(html);
        assertTrue(id + " on " + page, anchor.find());
        // Unescapes &amp; in the href, then keeps an href containing :// as it is and resolves any
        // other href against the page URL.
        String href = anchor.group(1).replace("&amp;", "&");
        String url = href.contains("://") ? href : new URL(new URL(page), href).toString();
        // The page's WebViewClient is asked first, as a real WebView would do; only a URL it does
        // not take over is loaded into the view.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
    }

    /**
     * Depth-first search of the view tree that returns null when there is no WebView; when there
     * are several, the last one found in child order wins because found is overwritten.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        WebView found = null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView child = webView(((ViewGroup) view).getChildAt(i));
            found = child != null ? child : found;
        }
        return found;
    }
}
