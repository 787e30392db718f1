/*
 * Serializable holder for one spot's centre, radius, send interval, last send time and enabled
 * flag. The String setters parse trimmed text; on any failure, including null text, they log the
 * input and keep the previous value, so defaults survive bad columns. sentAt and enabled take
 * typed values.
 */
package net.renmenex.OneSpeak;

import java.io.Serializable;

/**
 * One spot kept by SpotStore. The setters take the spot list's text columns; a column that is
 * not a number leaves the value as it was.
 */
public final class LastLocation implements Serializable {

	/**
	 * Fixed at 1 so that stored instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	// 未設定の緯度・経度は360より大きい値
	private double latitude = 999;
	private double longitude = 999;
	// 範囲(メートル)
	private double radius = 0;
	// 送信間隔(秒)
	private long interval = 0;
	// 前回の送信時刻(ミリ秒)
	private long sentAt = 0L;
	private boolean enabled = false;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(final String latitude) {
		// Example: " 35.68 " sets 35.68, while "abc" keeps the current value, which is 999 if
		// nothing was set before.
		this.latitude = parseDouble(latitude, this.latitude);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(final String longitude) {
		this.longitude = parseDouble(longitude, this.longitude);
	}

	/**
	 * The spot's radius in metres, set by setAccuracy.
	 */
	public double getRadius() {
		return radius;
	}

	public void setAccuracy(final String accuracy) {
		this.radius = parseDouble(accuracy, this.radius);
	}

	/**
	 * Seconds between two sends for this spot, set by setReceivedAt.
	 */
	public long getInterval() {
		return interval;
	}

	public void setReceivedAt(final String receivedAt) {
		try {
			// Long.parseLong rejects decimals, so "30.0" keeps the old interval while "30" sets 30
			// seconds.
			this.interval = Long.parseLong(receivedAt.trim());
		} catch (RuntimeException e) {
			OneSpeakHelper.log("bad interval: " + receivedAt);
		}
	}

	public long getSentAt() {
		return sentAt;
	}

	public void setSentAt(final long sentAt) {
		this.sentAt = sentAt;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	private static double parseDouble(final String text, final double current) {
		// Null text throws NullPointerException at trim, and the RuntimeException catch takes that
		// too, so null keeps the current value.
		try {
			// Double.parseDouble also accepts forms such as "1e3" and "NaN", which pass through as
			// numbers.
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			OneSpeakHelper.log("bad number: " + text);
			return current;
		}
	}
}
