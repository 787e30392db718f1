/*
 * Builds the POST request for the spot list. applySpotList merges its comma-separated response
 * into the stored SpotStore: it disables every spot, updates and re-enables the spots listed, adds
 * new ones, then saves. Spots missing from the response stay stored but disabled, so
 * findNearbySpots skips them.
 */
package net.renmenex.OneSpeak.api;

import android.content.Context;

import net.renmenex.OneSpeak.LastLocation;
import net.renmenex.OneSpeak.OneSpeakHelper;
import net.renmenex.OneSpeak.SpotStore;
import net.renmenex.OneSpeak.settings.PreferenceStore;

public final class SpotListRequest {

	public static final ApiRequest buildSpotList(final Context context) {
		
		final ApiRequest result = new ApiRequest();
		
		final String regId = PreferenceStore.getRegistrationId(context);
		
		final String url = OneSpeakHelper.buildUrl(context, "/api/spot/list");
		
		result.setUrl(url);
		result.setType(1);
		
		result.addParam("device_id", regId);
		
		return result;
	}
	
	public static final void applySpotList(final Context context, final ApiRequest response) {
		
		// 保存済みのスポット一覧
		final SpotStore store = new SpotStore();
		// Loading before deactivating makes spots dropped by the server end up disabled rather
		// than lost.
		store.load(context);
		
		// 一旦すべて無効にする
		store.deactivateAll();
		
		// 改行コードを統一する
		final String resp = response.getResponseBody().replace("\r\n", "\n").replace("\r", "\n");
		
		// Blank lines split into one field and are skipped below.
		final String[] lines = resp.split("\n");
		
		for(final String line : lines) {
			
			final String[] data = line.split(",");
			// Lines with fewer than five fields are ignored, and fields after the fifth are not
			// used. Example: "12,35.6,139.7,100,60" stores spot "12" with latitude "35.6",
			// longitude "139.7", accuracy "100" and received-at "60".
			if(data.length >= 5) {
				
				final String spotId = data[0];
				OneSpeakHelper.log("  spotId=" + spotId);
				
				LastLocation lastLocation = store.getSpot(spotId);
				if(lastLocation == null) {
					lastLocation = new LastLocation();
					// A new spot starts with sentAt 0, so it passes the interval check in
					// findNearbySpots at once. Existing spots keep their sentAt, so resend
					// throttling survives a refresh.
					lastLocation.setSentAt(0L);
				}
				
				lastLocation.setLatitude(data[1]);
				lastLocation.setLongitude(data[2]);
				lastLocation.setAccuracy(data[3]);
				lastLocation.setReceivedAt(data[4]);
				lastLocation.setEnabled(true);
				
				store.putSpot(spotId, lastLocation);
			}
		}
		
		// Saved even when no line matched, in which case every stored spot remains disabled.
		store.save(context);
	}
}
