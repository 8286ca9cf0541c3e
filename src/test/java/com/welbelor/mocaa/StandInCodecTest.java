package com.welbelor.mocaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The stand-in server speaks the SDK's body codec: a request body encrypted by CryptoUtil with the
 * session key it builds (salt + access token + UUID) is understood, and the encrypted answer
 * decrypts with CryptoUtil to the computed result; a web-view header encrypted the same way names
 * the account to the server's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInCodecTest {
    private static final String UUID = "0123456789ABCDEF0123456789ABCDEF";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        return c;
    }

    private static String send(HttpURLConnection c, String body) throws Exception {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    private static String read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void bodiesAndHeadersRoundTripThroughCryptoUtil() throws Exception {
        String token = new JSONObject(send(open("/v2/oauth/token", "POST"),
                "grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET")).getString("access_token");
        // As CryptoUtil.createSessionKey and encryptPayload build the key and the nonce.
        byte[] key = CryptoUtil.HexToByte(CryptoUtil.toHex(CryptoUtil.KeyGenerate(token + UUID).getBytes(StandardCharsets.UTF_8)));
        byte[] nonce = CryptoUtil.HexToByte(CryptoUtil.toHex("KEY_SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8)));

        JSONObject login = new JSONObject().put("service_code", "SVC005").put("store_type", "playstore")
                .put("partner_code", "PTN007").put("partner_user_id", UUID).put("partner_user_token", UUID)
                .put("params", new JSONObject().put("uuid", UUID).put("email", "guest@example.com"));
        HttpURLConnection c = open("/v2/user/login", "POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("UUID", UUID);
        c.setRequestProperty("Enc-Mode", "AESGCM");
        String encrypted = send(c, CryptoUtil.encrypt(login.toString(), key, nonce));
        // HttpRequester joins the answer's lines before decrypting.
        JSONObject answer = new JSONObject(CryptoUtil.decrypt(encrypted.replace("\n", ""), key, nonce));
        assertEquals(1, answer.getInt("return_code"));
        int accountNo = answer.getInt("game_account_no");
        assertEquals(server.mocaa.account(accountNo).pinId, answer.getString("pin_id"));

        HttpURLConnection page = open("/page/post", "GET");
        page.setRequestProperty("X-WELBELOR-Authorization", "Bearer " + token);
        page.setRequestProperty("X-WELBELOR-UUID", UUID);
        page.setRequestProperty("X-WELBELOR-GameAccountNo", URLEncoder.encode(CryptoUtil.encrypt(String.valueOf(accountNo), key, nonce), "utf-8"));
        assertTrue(read(page).contains("Account " + accountNo + ": 0 item(s)"));
    }
}
