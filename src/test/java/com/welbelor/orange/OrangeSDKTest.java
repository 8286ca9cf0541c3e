/*
 * Checks OrangeSDK through the strings that NewRelic records in NewRelic.calls, one per agent
 * call. Expected calls are matched by prefix with calls(). OrangeSDK keeps isInitialized and
 * curProvider as static fields, so setUp resets them and clears the record before each test. Only
 * init with "newrelic" opens the path to the agent; calls made before it, or after an unknown
 * provider, record nothing.
 */
package com.welbelor.orange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.newrelic.agent.android.NewRelic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrangeSDKTest {
	private Activity activity;

	@Before
	public void setUp() {
		OrangeSDK.isInitialized = false;
		OrangeSDK.curProvider = "";
		NewRelic.calls.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The calls recorded by the NewRelic stand-in that start with the given name. */
	private static List<String> calls(String prefix) {
		// Reads under the list's lock, since the advertising-id thread may add to it meanwhile.
		List<String> found = new ArrayList<String>();
		synchronized (NewRelic.calls) {
			for (String call : NewRelic.calls) {
				if (call.startsWith(prefix)) {
					found.add(call);
				}
			}
		}
		return found;
	}

	@Test
	public void initNewRelicThenEachCallReachesTheAgent() {
		OrangeSDK.init(activity, "newrelic");

		// One init records exactly one of each start-up call.
		assertEquals(1, calls("enableFeature(NetworkRequests)").size());
		assertEquals(1, calls("start(YOUR_NEWRELIC_APP_TOKEN, true)").size());
		assertEquals(1, calls("setAttribute(Orange Version, 1.8)").size());

		OrangeSDK.setUsername("uid-7");
		OrangeSDK.setAttribute("server", "s1");
		OrangeSDK.removeAttribute("server");
		OrangeSDK.recordCustomEvent("levelUp", "level=10");

		assertEquals(1, calls("setUserId(uid-7)").size());
		assertEquals(1, calls("setAttribute(server, s1)").size());
		assertEquals(1, calls("removeAttribute(server)").size());
		// The custom event is expected under the type OrangeEvent, with its text in a map under
		// the key contents.
		assertEquals(1, calls("recordCustomEvent(OrangeEvent, levelUp, {contents=level=10})").size());
		// OrangeSDK::forceCrashException is expected to throw OrangeTestCrashException.
		assertThrows(OrangeTestCrashException.class, OrangeSDK::forceCrashException);
	}

	@Test
	public void advertisingIdIsSetAsAttributeAfterInit() throws Exception {
		// Read first, so the expected attribute value is known.
		String adid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();

		OrangeSDK.init(activity, "newrelic");

		// The id is looked up on a background thread.
		for (int i = 0; i < 2000 && calls("setAttribute(adid, ").isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, calls("setAttribute(adid, " + adid + ")").size());
	}

	@Test
	public void callsBeforeInitDoNothing() {
		OrangeSDK.setUsername("uid-7");
		OrangeSDK.setAttribute("server", "s1");
		OrangeSDK.removeAttribute("server");
		OrangeSDK.recordCustomEvent("levelUp", "x");
		OrangeSDK.networkReport("https://example.com/a", "GET", 200, 1L);

		assertTrue(calls("setUserId(").isEmpty());
		assertTrue(calls("setAttribute(server").isEmpty());
		assertTrue(calls("removeAttribute(").isEmpty());
		assertTrue(calls("recordCustomEvent(").isEmpty());
		// The prefix "notice" covers both noticeHttpTransaction and noticeNetworkFailure.
		assertTrue(calls("notice").isEmpty());
	}

	@Test
	public void unknownProviderLeavesItUninitialised() {
		OrangeSDK.init(activity, "crashlytics");
		OrangeSDK.setUsername("uid-7");

		// An unknown provider leaves isInitialized false, so the following setUsername is dropped
		// too.
		assertFalse(OrangeSDK.isInitialized);
		assertTrue(calls("start(").isEmpty());
		assertTrue(calls("setUserId(").isEmpty());
	}

	@Test
	public void networkReportMapsStatusCodes() {
		OrangeSDK.init(activity, "newrelic");
		String url = "https://example.com/api";
		// 200 should give one transaction; 404, 503 and 201 should give failures named BadURL,
		// BadServerResponse and Unknown, in call order.
		int[] statuses = {200, 404, 503, 201};
		for (int status : statuses) {
			OrangeSDK.networkReport(url, "POST", status, 1000L);
		}

		List<String> ok = calls("noticeHttpTransaction(" + url + ", POST, 200, 1000, ");
		assertEquals(1, ok.size());
		// The successful transaction ends with two zero fields.
		assertTrue(ok.get(0).endsWith(", 0, 0)"));
		List<String> failures = calls("noticeNetworkFailure(" + url + ", POST, 1000, ");
		assertEquals(3, failures.size());
		String[] expected = {"BadURL", "BadServerResponse", "Unknown"};
		for (int i = 0; i < expected.length; i++) {
			assertTrue(failures.get(i), failures.get(i).endsWith(", " + expected[i] + ")"));
		}
	}
}
