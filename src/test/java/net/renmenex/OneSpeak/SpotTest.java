/*
 * Robolectric tests run the spot code against StandInServer on its fixed local port: syncing the
 * spot list into SpotStore, picking nearby due spots, the signed fields of visit and track posts,
 * and HttpSender's choice of GET or POST and its success rule. stopServer shuts the server after
 * each test, so last() sees only that test's requests.
 */
package net.renmenex.OneSpeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.renmenex.OneSpeak.api.ApiRequest;
import net.renmenex.OneSpeak.api.HttpSender;
import net.renmenex.OneSpeak.api.SpotListRequest;
import net.renmenex.OneSpeak.api.SpotUserRequest;
import net.renmenex.OneSpeak.api.TrackRequest;
import net.renmenex.OneSpeak.settings.PreferenceStore;
import net.renmenex.OneSpeak.util.ApiSigner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SpotTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/**
	 * Builds an enabled spot; sentAt is in milliseconds, as the nearby test's values based on now
	 * show.
	 */
	private static LastLocation spot(String lat, String lng, String radius, String interval, long sentAt) {
		LastLocation spot = new LastLocation();
		spot.setLatitude(lat);
		spot.setLongitude(lng);
		spot.setAccuracy(radius);
		spot.setReceivedAt(interval);
		spot.setSentAt(sentAt);
		spot.setEnabled(true);
		return spot;
	}

	/**
	 * Newest recorded request; with none recorded, get(-1) throws IndexOutOfBoundsException.
	 */
	private StandInServer.Request last() {
		List<StandInServer.Request> all = server.requests();
		return all.get(all.size() - 1);
	}

	@Test
	public void spotListFromTheServerIsStored() throws Exception {
		File data = folder.newFolder();
		// Two full rows (id,lat,lng,radius,interval) and a three-field row that must be skipped,
		// with CRLF line ends.
		Files.write(new File(data, "spots.csv").toPath(),
				"1,35.5,139.25,100,60\r\n2,34.5,135.5,200,120\r\nshort,1,2\r\n".getBytes(StandardCharsets.UTF_8));
		server = StandInServer.start(StandInServer.PORT, data);
		PreferenceStore.setRegistrationId(app, "reg-1");
		// Spot 1's sentAt 5000 must survive the sync; spot 9, absent from the list, must end
		// disabled rather than removed.
		SpotStore before = new SpotStore();
		before.putSpot("1", spot("1", "1", "1", "1", 5000L));
		before.putSpot("9", spot("1", "1", "1", "1", 0L));
		before.save(app);

		ApiRequest request = SpotListRequest.buildSpotList(app);
		assertTrue(HttpSender.send(request));
		assertEquals("POST", last().method);
		assertEquals("/api/spot/list", last().path);
		assertEquals("reg-1", last().params.get("device_id"));
		// Gets the same request that send filled with the server's reply.
		SpotListRequest.applySpotList(app, request);

		SpotStore after = new SpotStore();
		after.load(app);
		LastLocation known = after.getSpot("1");
		// Row 1,35.5,139.25,100,60 gives the fields checked here, while sentAt 5000 is kept from
		// the old entry.
		assertEquals(5000L, known.getSentAt());
		assertEquals(35.5, known.getLatitude(), 0);
		assertEquals(139.25, known.getLongitude(), 0);
		assertEquals(100, known.getRadius(), 0);
		assertEquals(60, known.getInterval());
		assertTrue(known.isEnabled());
		LastLocation added = after.getSpot("2");
		assertEquals(0L, added.getSentAt());
		assertEquals(200, added.getRadius(), 0);
		assertEquals(120, added.getInterval());
		assertTrue(added.isEnabled());
		assertFalse(after.getSpot("9").isEnabled());
		assertNull(after.getSpot("short"));
	}

	@Test
	public void nearbySpotsAreAllDueInRangeOrOnlyTheNearest() {
		// From 35.0,139.0: here is due; waiting, about 111 m off, was sent now with interval 600;
		// farther, about 222 m off, was sent 61 s ago with interval 60, so it is due; outside is
		// about 111 km off; off is disabled; unplaced has latitude x.
		long now = System.currentTimeMillis();
		SpotStore store = new SpotStore();
		store.putSpot("here", spot("35.0", "139.0", "1000", "60", 0L));
		store.putSpot("waiting", spot("35.001", "139.0", "1000", "600", now));
		store.putSpot("farther", spot("35.002", "139.0", "1000", "60", now - 61000L));
		store.putSpot("outside", spot("36.0", "139.0", "1000", "60", 0L));
		LastLocation off = spot("35.0", "139.0", "1000", "60", 0L);
		off.setEnabled(false);
		store.putSpot("off", off);
		store.putSpot("unplaced", spot("x", "139.0", "1000", "60", 0L));

		// true returns every due spot in range, in no order the test relies on.
		List<String> all = store.findNearbySpots(35.0, 139.0, true);
		assertEquals(2, all.size());
		assertTrue(all.contains("here") && all.contains("farther"));
		assertEquals(List.of("here"), store.findNearbySpots(35.0, 139.0, false));
		// The nearest spot is still within its interval: it hides the farther due ones.
		assertEquals(List.of(), store.findNearbySpots(35.001, 139.0, false));
		assertEquals(List.of(), store.findNearbySpots(10.0, 10.0, true));
	}

	@Test
	public void spotVisitAndPositionPostTheirSignedFields() throws Exception {
		server = StandInServer.start(StandInServer.PORT, folder.newFolder());
		PreferenceStore.setRegistrationId(app, "reg-1");

		assertTrue(HttpSender.send(SpotUserRequest.buildSpotUser(app, "7")));
		assertSigned("POST /api/spot/user", Map.of("device_id", "reg-1", "spot_id", "7"));
		assertTrue(HttpSender.send(TrackRequest.buildTrack(app, 35.5, 139.0)));
		assertSigned("POST /api/user/track", Map.of("device_id", "reg-1", "latitude", "35.5", "longitude", "139.0"));
	}

	private void assertSigned(String request, Map<String, String> fields) {
		assertEquals(request, last().method + " " + last().path);
		// A copy, since the Request objects that requests() hands out are shared, and removing
		// keys would alter the server's record.
		Map<String, String> p = new HashMap<String, String>(last().params);
		// The key must hash the test account, the test key, the sent date and the registration id;
		// both are removed, so what is left must match fields exactly.
		assertEquals(ApiSigner.hash("test-account" + "test-key" + p.remove("date") + "reg-1"), p.remove("key"));
		assertEquals(fields, p);
	}

	@Test
	public void senderUsesGetForType2AndCountsOnly200() throws Exception {
		server = StandInServer.start(StandInServer.PORT, folder.newFolder());
		ApiRequest request = new ApiRequest();
		request.setUrl(OneSpeakHelper.buildUrl(app, "/api/device/response_log"));
		request.addParam("a", "1");
		request.addParam("b", "2");
		// Space, & and = must survive encoding, since the server splits on & and = before
		// decoding.
		request.addParam("c", "x y&z=1");
		for (int type : new int[] { 2, 1, 3 }) {
			request.setType(type);
			assertTrue(HttpSender.send(request));
			assertEquals(type == 2 ? "GET" : "POST", last().method);
			assertEquals(Map.of("a", "1", "b", "2", "c", "x y&z=1"), last().params);
			assertEquals("OK", request.getResponseBody());
		}

		// A path not under /api/ with no such file gets 404 Not Found: send returns false yet
		// still keeps the body.
		request.setUrl(OneSpeakHelper.buildUrl(app, "/nothing-here"));
		for (int type : new int[] { 2, 1 }) {
			request.setType(type);
			assertFalse(HttpSender.send(request));
			assertFalse(request.isSuccess());
			assertEquals("Not Found", request.getResponseBody());
		}
	}
}
