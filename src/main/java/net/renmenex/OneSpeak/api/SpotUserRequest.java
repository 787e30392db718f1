/*
 * Builds a signed POST request that links this device's registration id to one spot id. The date
 * parameter and the key signature come from the same instant.
 */
package net.renmenex.OneSpeak.api;

import android.content.Context;

import java.util.Date;

import net.renmenex.OneSpeak.OneSpeakHelper;
import net.renmenex.OneSpeak.util.ApiSigner;
import net.renmenex.OneSpeak.settings.PreferenceStore;

public final class SpotUserRequest {

	public static final ApiRequest buildSpotUser(final Context context, final String spotId) {
		
		final ApiRequest result = new ApiRequest();
		
		final String regId = PreferenceStore.getRegistrationId(context);
		
		final Date now = new Date();
		final String dateStr = ApiSigner.formatDate(now);
		final String signature = ApiSigner.hash(ApiSigner.sign(context, now, regId));
		
		final String url = OneSpeakHelper.buildUrl(context, "/api/spot/user");
		
		result.setUrl(url);
		result.setType(1);
		
		result.addParam("device_id", regId);
		result.addParam("spot_id", spotId);
		result.addParam("date", dateStr);
		result.addParam("key", signature);
		
		return result;
	}
}
