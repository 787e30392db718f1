/*
 * Trainer card settings screen. It shows the background title, name, message and trainer photo
 * stored in PrefsHelper, and lets the user replace the photo with an image picked under
 * REQUEST_GALLERY. Taps on rows and fields go to ActionClickListener. onResume re-reads every
 * field, so values changed elsewhere show up when the screen returns. A picked image is cropped to
 * its centre square, downsampled by its width over 320, Base64 encoded, stored as the trainer
 * image and shown in the thumbnail; onResume decodes the same string back.
 */
package jp.bralerex.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import jp.bralerex.dsc.dao.ImageHelper;
import jp.bralerex.dsc.dao.JSONHelper;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.ConvertUtils;
import jp.bralerex.dsc.util.LogUtils;

public class TrainerCardEditActivity extends WebPageActivity {
    private static final String TAG                 = TrainerCardEditActivity.class.getSimpleName();

    /**
     * onActivityResult accepts only results carrying this request code, so the gallery pick has to
     * be started with it.
     */
    static final int         REQUEST_GALLERY = 0;
    TextView bg_image_title;
    TextView ed_name;
    TextView ed_messages;
    private ImageView iv_thumb;
	
	LinkedList<WebView> aryWv = new LinkedList<WebView>();

    /**
     * Crops the centre square of the image. A 1280x720 image gives left 280, top 0, right 1000,
     * bottom 720; a 720x1280 image gives top 280 and bottom 1000. The sample size is width / 320,
     * which is 4 for 1280 and yields a 180x180 bitmap. Below 320 wide it is 0, which the decoder
     * treats as 1. Returns null when the stream cannot be read.
     */
    private Bitmap trimBitmap(InputStream is) {
        Bitmap bitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        try {

            BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(is, true);
            int orgW = (bitmapRegionDecoder.getWidth());
            int orgH = (bitmapRegionDecoder.getHeight());
            LogUtils.d( TAG, "orgW:" + orgW);
            LogUtils.d( TAG, "orgH:" + orgH);

            int scale = 0;

            // 中央の正方形領域を切り出す
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            
            if (orgW > orgH) {
                left = (orgW - orgH) / 2;
                top = 0;
                right = left + orgH;
                bottom = orgH;
            } else if (orgW < orgH) {
                left = 0;
                top = (orgH - orgW) / 2;
                right = orgW;
                bottom = top + orgW;
            } else {
                left = 0;
                top = 0;
                right = orgW;
                bottom = orgH;
            }

            LogUtils.d( TAG, "scale:" + scale);
            LogUtils.d( TAG, "left:" + left);
            LogUtils.d( TAG, "top:" + top);
            LogUtils.d( TAG, "right:" + right);
            LogUtils.d( TAG, "bottom:" + bottom);
            int div = Math.max(orgW / 320, orgW / 320);
            
            Rect rect = new Rect(left, top, right, bottom);
            options.inJustDecodeBounds = false;
            options.inSampleSize = div;
            bitmap = bitmapRegionDecoder.decodeRegion(rect, options);
            // Releases the decoder once the region is decoded; closing the stream is left to the
            // caller.
            bitmapRegionDecoder.recycle();

        } catch (IOException e) {
            LogUtils.d( TAG, Log.getStackTraceString(e));
        }
        return bitmap;
    }
    
    
    /**
     * アルバム選択結果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            try {
                // The stream is opened from the picked content URI and closed after cropping. Any
                // exception from here on is swallowed, so a failure before the save leaves both
                // the stored image and the thumbnail unchanged.
                InputStream is = getContentResolver().openInputStream(data.getData());

                    //画像の切り出し
                	Bitmap bitmap = trimBitmap(is);

                    //入力ストリーム開放
                	is.close();

			        byte[] bitmapBytes = ImageHelper.getByteObject(bitmap);
			        LogUtils.d(TAG, "len1:" + bitmapBytes.length);
			        // Base64.DEFAULT output contains line breaks; onResume passes the stored
			        // string to ImageHelper.convertFromBase64 to rebuild the thumbnail.
			        String base64 = Base64.encodeToString( bitmapBytes, Base64.DEFAULT);
                    PrefsHelper prefsHelper = PrefsHelper.getInstance( TrainerCardEditActivity.this);
                    prefsHelper.setTrainerImageB64(base64);
                    iv_thumb.setImageBitmap( bitmap);
                    
            } catch (Exception e) {
                
            }
        }
    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

		TextView headerTitle = (TextView)findViewById(R.id.iv_header_title);
		headerTitle.setText(R.string.title_trainercard_edit);

		ImageView closeButton = (ImageView)findViewById(R.id.iv_btn_headerleft);
		closeButton.setBackgroundResource(R.drawable.header_back_btn);
		closeButton.setPadding(0, 0, 0, 0);
		// click_listener is set by a field initializer, which runs before onCreate, so it already
		// holds an ActionClickListener here even though it is declared further down.
		closeButton.setOnClickListener(click_listener);
		
        RelativeLayout l_image_photo = (RelativeLayout)findViewById(R.id.l_image_photo);
        RelativeLayout l_image_bg = (RelativeLayout)findViewById(R.id.l_image_bg);
        RelativeLayout l_name = (RelativeLayout)findViewById(R.id.l_name);
        RelativeLayout l_message = (RelativeLayout)findViewById(R.id.l_message);
        l_image_photo.setOnClickListener(click_listener);
        l_image_bg.setOnClickListener(click_listener);
        l_name.setOnClickListener(click_listener);
        l_message.setOnClickListener(click_listener);
        
        bg_image_title = (TextView)findViewById(R.id.tv_cardbg_txt);
        ed_name = (TextView)findViewById(R.id.ed_name);
        ed_messages = (TextView)findViewById(R.id.ed_message);
        ed_name.setOnClickListener(click_listener);
        ed_messages.setOnClickListener(click_listener);
        
        iv_thumb = (ImageView)findViewById(R.id.iv_thumb);
        
        // Keeps the message on a single line instead of wrapping it.
        ed_messages.setHorizontallyScrolling(true);


    }
    
    private View.OnClickListener click_listener = new ActionClickListener(this);


    
	@Override
	protected void onDestroy(){
		super.onDestroy();
		
		super.cleanupView(findViewById(R.id.setting_top));
		
		System.gc();
	}

    @Override
    protected void onPause() {
        super.onPause();

    }
    
    @Override
    protected void onResume(){
        super.onResume();
    	// Every field is re-read on each resume. An empty stored value falls back to a default:
    	// the JSON default background text for the title, and the default_input string for the
    	// name and the message.
    	String bg_title = PrefsHelper.getInstance(this).getBackgroundTitle();
    	if( bg_title.equals("")){
    		bg_title = JSONHelper.getInstance(this).getDefaultBackgroundText();
    	}
    	bg_image_title.setText( bg_title);
    	String name = PrefsHelper.getInstance(this).getTrainercardName();
    	if( name.equals("")){
    		name = (String) this.getResources().getText(R.string.default_input);
    	}
    	ed_name.setText( name);
    	
        String trainerImageB64 = PrefsHelper.getInstance(this).getTrainerImageB64();
        // The thumbnail is replaced only when an image string is stored; otherwise the layout's
        // own image stays.
        if( !trainerImageB64.equals("")){
            Bitmap trainerFrame = ImageHelper.getInstance(this).convertFromBase64(trainerImageB64);
            iv_thumb.setImageBitmap( trainerFrame);
        }
    	
        String message = PrefsHelper.getInstance(this).getTrainercardMessage();
    	if( message.equals("")){
    		message = (String) this.getResources().getText(R.string.default_input);
    	}
    	
    	// The message is reformatted for display only; the stored message is not changed.
    	message = ConvertUtils.toMessageFormat(message);
    	
    	ed_messages.setText( message);
    }

}
