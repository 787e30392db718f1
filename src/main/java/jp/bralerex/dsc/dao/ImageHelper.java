/*
 * Loads, converts and saves bitmaps through a process-wide singleton that keeps the first Context
 * it is given in a static field. save decodes Base64 PNG data, such as a canvas data URL, and
 * writes it to a timestamped PNG on external storage, or in the app's files directory when no
 * external storage is mounted, then registers the file with the media store. Asset images are
 * loaded once and cached in static fields. Bitmaps can also be serialized to and from bytes or
 * Base64 by wrapping them in CachedBitmap.
 */
package jp.bralerex.dsc.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;

import jp.bralerex.card.R;
import jp.bralerex.dsc.util.CachedBitmap;
import jp.bralerex.dsc.util.LogUtils;

public class ImageHelper {
    public static final String ASSETS_POKEMON = "pokemon";
    private static final String TAG = ImageHelper.class.getSimpleName();
    /**
     * Static caches filled on the first load or by the setters; each holds one bitmap no matter
     * which file name was asked for.
     */
    private static Bitmap large_bmp = null;
    private static Bitmap small_bmp = null;
    private static ImageHelper thiz = null;

    /**
     * Set only when the singleton is first created; every instance method reaches assets,
     * resources and the content resolver through it.
     */
    private static Context ctx = null;

    private ImageHelper(Context ctx) {
        ImageHelper.ctx = ctx;
    }

    /**
     * ギャラリーに新規登録
     * @param savedFile 保存するファイル情報
     */
    private void addGallery(File savedFile) {
        try {
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = ctx.getContentResolver();

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The media store expects seconds since the epoch, hence the division of the
            // millisecond clock.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.SIZE, savedFile.length());
            values.put(MediaStore.Images.Media.TITLE, savedFile.getName());
            values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Base64エンコードされた文字列をBitmapへ転換
     * @param base64str Base64エンコードされたキャンバスのPNG画像文字列
     * @return Bitmap
     */
    private Bitmap convertBitmapFromPNG(String base64str) {
        /* Base64トークンを削除 */
        base64str = base64str.replaceFirst("data:image/png;base64,", "");

        byte[] pngBin = Base64.decode(base64str, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image; save then fails inside
        // saveImage and returns false.
        Bitmap bmp = BitmapFactory.decodeByteArray(pngBin, 0, pngBin.length);
        return bmp;
    }

    /**
     * Bitmap を ObjectOutputStreamでbyte[]へ転換
     * @throws IOException 
     */
    public static byte[] getByteObject(Bitmap b) throws IOException{

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objOut = new ObjectOutputStream(byteArrayOutputStream);

        // CachedBitmap is the serializable wrapper, and getBitmapObject reads the same type back.
        objOut.writeObject(new CachedBitmap(b));

        byte[] data = byteArrayOutputStream.toByteArray();
        return data;
    }

    /**
     * byte[] を ObjectInputStreamでBitmapへ転換
     * @throws IOException 
     * @throws ClassNotFoundException 
     */
    public static Bitmap getBitmapObject(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        ObjectInputStream objIn = new ObjectInputStream(byteArrayInputStream);
        // The cast throws ClassCastException if the stream holds any other object type.
        CachedBitmap obj = (CachedBitmap) objIn.readObject();

        return obj.getBitmap();
    }

    /**
     * 保存ファイルのパス生成
     */
    private String getFilePath(File appDir) {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        String path = appDir.getAbsolutePath() + "/";
        // Calendar months are zero-based, hence the +1. Every field after the year is zero-padded
        // to two digits, so the name is the local time to the second followed by .png, and two
        // saves within the same second aim at the same path.
        path = path + String.format("%4d%02d%02d%02d%02d%02d.png",
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH),
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                cal.get(Calendar.SECOND));

        return path;
    }

    public static ImageHelper getInstance(final Context context) {
        // The first caller's Context is kept; later calls get the same instance and their argument
        // is ignored.
        if (thiz == null) {
            thiz = new ImageHelper(context);

        }
        return thiz;
    }

    /*
     * SDカードが存在するかチェック
     */
    private boolean readySdcard() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts; a card mounted read-only falls back to internal storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ファイルへ保存
     * @param file 保存先のファイル情報
     * @throws IOException
     */
    private void saveImage(File file, Bitmap bmp) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 is ignored, but the call requires one.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            // Errors on close are swallowed so they cannot hide a finished write or replace an
            // exception already thrown.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public Bitmap convertFromBase64(final String objstr) {
        // Expects Base64 of bytes made by getByteObject; malformed Base64 throws
        // IllegalArgumentException from decode, while deserialization errors are logged and give
        // null.
        byte[] data = Base64.decode(objstr, Base64.DEFAULT);
        LogUtils.d(TAG, "byte-length:" + data.length);
        Bitmap bmp = null;
        try {
            bmp = getBitmapObject(data);
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            LogUtils.d(TAG, Log.getStackTraceString(e));
        }
        return bmp;
    }

    public String getImageDirPath() {
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/pokemon/";
        return dirPath;
    }

    public Bitmap getLargeBitmap(final String fname) {
        // After the first load the cached bitmap is returned for any fname; setLargeBitmap
        // replaces it.
        if (large_bmp != null) {
            return large_bmp;
        } else {
            try {
                final AssetManager as = ctx.getResources().getAssets();
                final InputStream is = as.open(ASSETS_POKEMON + "/" + fname);
                large_bmp = BitmapFactory.decodeStream(is);
                is.close();

            } catch (final IOException e) {
                // On IOException the cache stays null, so the next call tries to load again.
                LogUtils.d(TAG, Log.getStackTraceString(e));
            }

            return large_bmp;
        }
    }

    public Bitmap getSmallBitmap(final String fname) {
        if (small_bmp != null) {
            return small_bmp;
        } else {
            try {
                final AssetManager as = ctx.getResources().getAssets();
                final InputStream is = as.open(ASSETS_POKEMON + "/" + fname);
                final Bitmap bmp = BitmapFactory.decodeStream(is);
                is.close();

                // The square icon side is 95% of the icon_height dimension in pixels, truncated:
                // 48.0 px gives 45.6 and a 45 by 45 bitmap.
                float w = ctx.getResources().getDimension(R.dimen.icon_height);
                float wf = 0.95F * w;

                small_bmp = Bitmap.createScaledBitmap(bmp, (int)wf, (int)wf, true);

            } catch (final IOException e) {
                LogUtils.d(TAG, Log.getStackTraceString(e));
            }

            return small_bmp;
        }
    }

    /**
     * titleのbase64文字列をBitmapへ転換し保存
     *
     * @param title Base64の文字列
     */
    public boolean save(String title) {
        File appDir = null;

        /* イメージフォルダ存在チェック */
        if (readySdcard()) {
            appDir = new File(getImageDirPath());
            LogUtils.d(TAG, "dir:" + appDir);
            // If the directory cannot be created only an error is logged; the write below then
            // fails and save returns false.
            if (!appDir.exists()) {
                if (appDir.mkdirs()) {
                    LogUtils.d(TAG, "Success Create Dir");
                } else {
                    LogUtils.e(TAG, "Failed Create Dir");
                }
            }
        } else {
            appDir = ctx.getFilesDir();
        }

        File savedata = null;
        savedata = new File(getFilePath(appDir));
        LogUtils.d(TAG, "path:" + savedata);

        Bitmap bmp = this.convertBitmapFromPNG(title);

        try {
            saveImage(savedata, bmp);

            // A failed media store insert still returns true because the file has already been
            // written; only a failed write returns false.
            try {
                addGallery(savedata);
                LogUtils.d(TAG, "Success save image");
                return true;

            } catch (Exception e) {
                LogUtils.e(TAG, "Failed save image 1 " + e.getMessage());
                return true;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "Failed save image 2 " + e.getMessage());
            return false;
        }
    }

    public void setLargeBitmap(Bitmap bmp) {
        large_bmp = bmp;
    }

    public void setSmallBitmap(Bitmap bmp) {
        small_bmp = bmp;
    }
}
