/*
 * Builds the pieces of a signed request: the date as UTC digits, the string to sign, and its
 * SHA-256 hex digest. The string to sign is the manifest's account id and key, followed by the
 * date and the registration id. The hash of sign's string is the request key.
 */
package net.renmenex.OneSpeak.util;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.renmenex.OneSpeak.settings.MetaDataReader;

/**
 * The date parameter and the key of signed requests. The key is
 * hash(accountId + key + formatDate(date) + regId).
 */
public final class ApiSigner {

	private ApiSigner() {
	}

	/**
	 * yyyyMMddHHmmss in UTC, e.g. 20240102030405.
	 */
	public static final String formatDate(final Date date) {
		// A new formatter is made on each call, because SimpleDateFormat holds mutable state and
		// is not thread-safe.
		final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * 署名元の文字列を作成。Unset values count as "".
	 */
	public static final String sign(final Context context, final Date date, final String regId) {
		final StringBuilder sb = new StringBuilder();
		// The pieces are joined without separators in this order, so any change of order changes
		// every key.
		sb.append(orEmpty(MetaDataReader.getAccountId(context)));
		sb.append(orEmpty(MetaDataReader.getKey(context)));
		sb.append(formatDate(date));
		sb.append(orEmpty(regId));
		return sb.toString();
	}

	/**
	 * SHA-256 of the UTF-8 bytes, as 64 lower-case hex digits.
	 */
	public static final String hash(final String text) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			final byte[] bytes = digest.digest(orEmpty(text).getBytes(StandardCharsets.UTF_8));

			final StringBuilder sb = new StringBuilder(bytes.length * 2);
			for(final byte b : bytes) {
				// Masking gives 0 to 255, so a byte of -1 prints as "ff"; with %02x, each byte
				// always takes exactly two digits.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-256.
			throw new IllegalStateException(e);
		}
	}

	private static final String orEmpty(final String value) {
		return value == null ? "" : value;
	}
}
