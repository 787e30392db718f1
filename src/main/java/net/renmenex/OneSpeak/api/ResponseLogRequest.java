/*
 * Builds an unsigned GET request that reports a notification response, with the stored
 * registration id and the notification id. Unlike the signed builders, it sends no date or key.
 */
package net.renmenex.OneSpeak.api;

import android.content.Context;

import net.renmenex.OneSpeak.OneSpeakHelper;
import net.renmenex.OneSpeak.settings.PreferenceStore;

public final class ResponseLogRequest {

	public static final ApiRequest buildResponseLog(final Context context, final String notificationId) {
		
		final ApiRequest result = new ApiRequest();
		
		final String regId = PreferenceStore.getRegistrationId(context);
		
		final String url = OneSpeakHelper.buildUrl(context, "/api/device/response_log");
		
		result.setUrl(url);
		result.setType(2);
		
		result.addParam("device_id", regId);
		result.addParam("notification_id", notificationId);
		
		return result;
	}
}
