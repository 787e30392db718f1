/*
 * Wraps a Bitmap so it can pass through Java serialization. The bitmap field is transient, so the
 * custom writeObject stores it as PNG bytes after the default fields, and readObject decodes those
 * bytes back. Each write adds exactly one extra object, a byte array or null, which each read
 * consumes.
 */
package jp.bralerex.dsc.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CachedBitmap implements Serializable {
	private static final long serialVersionUID = -6298516694275121291L;
	transient Bitmap bitmap;

	public CachedBitmap() {
	}

	public CachedBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		stream.defaultReadObject();
		byte[] b = (byte[]) stream.readObject();
		// Null or empty bytes leave bitmap null, so getBitmap returns null for an object saved
		// without a picture.
		if (b != null && b.length > 0) {
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		if (bitmap != null) {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArray)) {
				stream.writeObject(byteArray.toByteArray());
				return;
			}
		}
		// readObject always reads one object, so no picture is written as null.
		stream.writeObject(null);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

}
