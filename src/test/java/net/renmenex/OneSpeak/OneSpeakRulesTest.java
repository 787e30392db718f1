/*
 * Checks OneSpeak helpers on their own, without network. It covers how DeviceRegister builds the
 * register parameters, how MetaDataReader reads and bounds manifest meta-data, and how
 * ResponseNotificationTable tracks notification ids. It also covers how SpotStore saves spots to a
 * private file and reacts to a file it cannot read. Meta-data is edited in place through the
 * shadow package manager, so later reads in the same test see each change.
 */
package net.renmenex.OneSpeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.renmenex.OneSpeak.api.ApiRequest;
import net.renmenex.OneSpeak.api.DeviceRegister;
import net.renmenex.OneSpeak.database.DatabaseHelper;
import net.renmenex.OneSpeak.database.ResponseNotificationTable;
import net.renmenex.OneSpeak.settings.MetaDataReader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneSpeakRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void registerDropsCallerParametersWithReservedNames() {
		List<NameValuePair> extra = new ArrayList<NameValuePair>();
		// Each name is offered with the value caller. Only user_id keeps that value, because the
		// request fills in the others itself.
		for (String name : new String[] { "platform", "device_id", "device_id_old", "date", "key", "service",
				"notification_id", "user_id" }) {
			extra.add(new BasicNameValuePair(name, "caller"));
		}
		ApiRequest request = DeviceRegister.buildRegister(app, "reg-2", "reg-1", extra, "n-1");

		List<String> sent = new ArrayList<String>();
		for (NameValuePair p : request.getParams()) sent.add(p.getName() + "=" + p.getValue());
		// Eight parameters arrive in a fixed order. The two in the middle are not compared.
		assertEquals(8, sent.size());
		assertEquals(List.of("platform=android", "device_id=reg-2", "device_id_old=reg-1"), sent.subList(0, 3));
		assertEquals(List.of("service=1", "notification_id=n-1", "user_id=caller"), sent.subList(5, 8));
	}

	@Test
	public void metaDataSenderIdFlagsAndIntervalFloors() {
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData;
		// The default sender id comes from the package meta-data, and a value of A reads as null.
		assertEquals("123456789", MetaDataReader.getSenderId(app));
		meta.putString("net.renmenex.OneSpeak.senderID", "A");
		assertNull(MetaDataReader.getSenderId(app));

		assertTrue(MetaDataReader.isSpotNotificationEnabled(app));
		// A string in place of a boolean reads as disabled.
		meta.putString("net.renmenex.OneSpeak.spotNotificationEnabled", "YES");
		assertFalse(MetaDataReader.isSpotNotificationEnabled(app));
		meta.putBoolean("net.renmenex.OneSpeak.notifyMultiEnabled", true);
		assertFalse(MetaDataReader.isNotifyMultiEnabled(app));

		meta.putInt("net.renmenex.OneSpeak.spotTrackingInterval", 30);
		assertEquals(30, MetaDataReader.getSpotTrackingInterval(app));
		// Values below 1 are raised to 1, so -5 and 0 both give 1. A missing timeout falls back to
		// 60.
		meta.putInt("net.renmenex.OneSpeak.spotTrackingInterval", -5);
		assertEquals(1, MetaDataReader.getSpotTrackingInterval(app));
		meta.putInt("net.renmenex.OneSpeak.GPSTrackingTimeout", 0);
		assertEquals(1, MetaDataReader.getGpsTrackingTimeout(app));
		meta.remove("net.renmenex.OneSpeak.GPSTrackingTimeout");
		assertEquals(60, MetaDataReader.getGpsTrackingTimeout(app));
	}

	@Test
	public void responseTableInsertsOnceAndMarksSent() {
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		// Inserting an id that is already stored returns false. Pending ids come back in insert
		// order.
		assertTrue(ResponseNotificationTable.insertNotificationId(db, "a"));
		assertTrue(ResponseNotificationTable.insertNotificationId(db, "b"));
		assertFalse(ResponseNotificationTable.insertNotificationId(db, "a"));
		assertEquals(List.of("a", "b"), ResponseNotificationTable.getPendingNotificationIds(db));

		// Marking reports false when an id is unknown, such as x, yet a is still marked as sent.
		// An empty list reports true.
		assertFalse(ResponseNotificationTable.markNotificationsSent(db, new ArrayList<String>(List.of("x", "a"))));
		assertEquals(List.of("b"), ResponseNotificationTable.getPendingNotificationIds(db));
		assertTrue(ResponseNotificationTable.markNotificationsSent(db, new ArrayList<String>()));
		db.close();
	}

	@Test
	public void spotStoreSavesLoadsAndDropsADamagedFile() throws Exception {
		// The latitude is set from the string 35.5 and read back as the number 35.5.
		LastLocation spot = new LastLocation();
		spot.setLatitude("35.5");
		spot.setSentAt(1234L);
		SpotStore store = new SpotStore();
		store.putSpot("1", spot);
		store.save(app);
		SpotStore loaded = new SpotStore();
		loaded.load(app);
		assertEquals(35.5, loaded.getSpot("1").getLatitude(), 0);
		assertEquals(1234L, loaded.getSpot("1").getSentAt());

		// The private file name that SpotStore saves to.
		String name = "__#onespeak_spot_list__.dat";
		FileOutputStream damaged = app.openFileOutput(name, 0);
		damaged.write("not a spot list".getBytes("UTF-8"));
		damaged.close();
		// Loading bytes that are not a serialized object empties the store and deletes the file. A
		// serialized object of the wrong type does the same.
		loaded.load(app);
		assertNull(loaded.getSpot("1"));
		assertFalse(app.getFileStreamPath(name).exists());

		ObjectOutputStream other = new ObjectOutputStream(app.openFileOutput(name, 0));
		other.writeObject("another type");
		other.close();
		loaded.load(app);
		assertNull(loaded.getSpot("1"));
		assertFalse(app.getFileStreamPath(name).exists());
	}
}
