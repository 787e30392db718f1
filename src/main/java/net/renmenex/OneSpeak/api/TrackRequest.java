/*
 * Builds a signed POST request that reports the device's coordinates with its registration id, a
 * date and a key made from that same date.
 */
package net.renmenex.OneSpeak.api;

import android.content.Context;

import java.util.Date;

import net.renmenex.OneSpeak.OneSpeakHelper;
import net.renmenex.OneSpeak.util.ApiSigner;
import net.renmenex.OneSpeak.settings.PreferenceStore;

public final class TrackRequest {

	public static final ApiRequest buildTrack(final Context context, final double latitude, final double longitude) {
		
		final ApiRequest result = new ApiRequest();
		
		final String regId = PreferenceStore.getRegistrationId(context);
		
		final Date now = new Date();
		final String dateStr = ApiSigner.formatDate(now);
		final String signature = ApiSigner.hash(ApiSigner.sign(context, now, regId));
		
		final String url = OneSpeakHelper.buildUrl(context, "/api/user/track");
		
		result.setUrl(url);
		result.setType(1);
		
		result.addParam("device_id", regId);
		// String.valueOf gives Java's double form, so 35.0 becomes "35.0" and 0.0001 becomes
		// "1.0E-4".
		result.addParam("latitude", String.valueOf(latitude));
		result.addParam("longitude", String.valueOf(longitude));
		result.addParam("date", dateStr);
		result.addParam("key", signature);
		
		return result;
	}
}
