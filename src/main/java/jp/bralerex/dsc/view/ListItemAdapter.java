/*
 * Adapts a list of ListItem to rows of the list_row layout, showing each item's title and a
 * thumbnail decoded from the app's assets at the item's path. Rows are reused through convertView,
 * and the inflater is fetched lazily on the first getView call. The list is kept by reference, not
 * copied.
 */
package jp.bralerex.dsc.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.bralerex.card.R;
import jp.bralerex.dsc.util.LogUtils;

public class ListItemAdapter extends BaseAdapter {

	private static final String TAG = ListItemAdapter.class.getSimpleName();
	
	private Activity activity;
	
	private LayoutInflater inflater;
 
	// 表示するアイテム（リスト用）
	private List<ListItem> items;
	
	
	public ListItemAdapter(Activity activity, List<ListItem> items) {
		this.activity = activity;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row, null);
 
        
		View thumbnail = convertView.findViewById(R.id.thumbnail);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        
        ListItem item = items.get(position);
        // The thumbnail is decoded from assets on every bind, with no caching. If the asset cannot
        // be opened, the stream stays null, decodeStream returns null and the image is cleared.
        if ( thumbnail instanceof ImageView)
    	{
        	InputStream in = null;
        	LogUtils.d(TAG, item.getThumbnailPath());
    	    try {
				in = activity.getResources().getAssets().open(item.getThumbnailPath());
			} catch (IOException e) {
				LogUtils.d(TAG,Log.getStackTraceString(e));
			}
    	    Bitmap bmp = BitmapFactory.decodeStream(in);
    	    if (in != null) {
    	        try {
    	            in.close();
    	        } catch (IOException e) {
    	            LogUtils.d(TAG, Log.getStackTraceString(e));
    	        }
    	    }
    	    ((ImageView)thumbnail).setImageBitmap(bmp);
    	}
 
        title.setText(item.getTitle());
 
        return convertView;
	}

}
