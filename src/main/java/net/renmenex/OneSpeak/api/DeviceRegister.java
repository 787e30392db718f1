/*
 * Builds the signed POST request that registers this device's push id. The old id and the
 * notification id go with it. The caller's push parameters are appended after the seven fixed
 * parameters, except any that reuse a fixed name, so the caller cannot override them.
 */
package net.renmenex.OneSpeak.api;

import android.content.Context;

import java.util.Date;
import java.util.List;

import net.renmenex.OneSpeak.OneSpeakHelper;
import net.renmenex.OneSpeak.util.ApiSigner;

import org.apache.http.NameValuePair;

public final class DeviceRegister {

	public static final ApiRequest buildRegister(final Context context, final String regId, final String oldRegId, final List<NameValuePair> pushParams, final String notificationId) {
		
		final ApiRequest result = new ApiRequest();
		
		final Date now = new Date();
		final String dateStr = ApiSigner.formatDate(now);
		// The signature is computed from the same Date that is sent as the date parameter.
		final String signature = ApiSigner.hash(ApiSigner.sign(context, now, regId));
		
		final String url = OneSpeakHelper.buildUrl(context, "/api/device/register");
		
		result.setUrl(url);
		result.setType(1);
		
		result.addParam("platform", "android");
		result.addParam("device_id", regId);
		result.addParam("device_id_old", oldRegId);
		result.addParam("date", dateStr);
		result.addParam("key", signature);
		result.addParam("service", "1");
		result.addParam("notification_id", notificationId);
		// pushParams must not be null. Example: [("key","x"),("lang","ja")] adds only lang=ja.
		for(int i = 0; i < pushParams.size(); i++){
			final NameValuePair pushItem = pushParams.get(i);
			final String paramKey = pushItem.getName();
			final String paramValue = pushItem.getValue();
			if(!"platform".equals(paramKey) &&
				!"device_id".equals(paramKey) &&
				!"device_id_old".equals(paramKey) &&
				!"date".equals(paramKey) &&
				!"key".equals(paramKey) &&
				!"service".equals(paramKey) &&
				!"notification_id".equals(paramKey)) {
				result.addParam(paramKey, paramValue);
			}
		}
		
		return result;
	}
}
