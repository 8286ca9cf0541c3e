/*
 * Part of the stand-in server (see StandInServer): the client-credentials access tokens it issues.
 */
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Tokens {
    private final Map<String, Long> expiry = new ConcurrentHashMap<>();

    /** Issues a new token valid for the given number of seconds. */
    public String issue(long seconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        expiry.put(token, System.currentTimeMillis() + seconds * 1000L);
        return token;
    }

    /** True when the token (a bare token or "Bearer token") was issued here and has not expired. */
    public boolean valid(String token) {
        if (token == null) {
            return false;
        }
        if (token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        Long until = expiry.get(token.trim());
        return until != null && until > System.currentTimeMillis();
    }

    /** Ends a token at once (so a test can see the client fetch a new one after a 401). */
    public void expire(String token) {
        expiry.put(token, 0L);
    }
}
