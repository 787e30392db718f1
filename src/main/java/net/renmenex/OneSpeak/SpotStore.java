/*
 * Keeps a map from spot id to LastLocation and stores it in a private app file using Java
 * serialization. load replaces the map with the file's contents, or with an empty map if the file
 * is missing or unreadable. putSpot and deactivateAll change the map in memory, and only save
 * writes it back, so callers load before reading and save after changing. findNearbySpots checks
 * enabled spots against a position, each spot's radius and each spot's resend interval, and
 * returns the ids that are due.
 */
package net.renmenex.OneSpeak;

import android.content.Context;
import android.location.Location;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class SpotStore {

	/**
	 * The constructor replaces this null with an empty map, and load puts either the deserialized
	 * map or a new empty one here.
	 */
	private HashMap<String, LastLocation> spots = null;
	
	public SpotStore() {
		reset();
	}
	
	@SuppressWarnings("unchecked")
	private final void readSpots(final ObjectInputStream oin) throws IOException, ClassNotFoundException {
		// The cast is unchecked, so a file holding another type fails later with
		// ClassCastException. When it fails inside load, the catch there deletes the file.
		this.spots = (HashMap<String, LastLocation>) oin.readObject();
	}
	
	private final void reset() {
		this.spots = new HashMap<String, LastLocation>();
	}
	
	/**
	 * When ignoreCriteria is false, the list holds at most one id.
	 */
	public final ArrayList<String> findNearbySpots(final double latitude, final double longitude, final boolean ignoreCriteria) {
		
		final ArrayList<String> result = new ArrayList<String>();
		
		// 最寄り地点を特定するための変数
		float nearestDist = -1;
		// A null id means no candidate has been found yet, so the starting distance of -1 is never
		// compared.
		String nearestSpotId = null;
		
		// ignoreCriteria が true の場合は範囲内のスポットをすべて、false の場合は最寄りのスポットのみを対象とする
		for(final String key : spots.keySet()) {
			
			OneSpeakHelper.log("spotId=" + key);
			
			// 各場所を取得し
			final LastLocation spot = spots.get(key);
			
			// 無効なスポットと緯度・経度が未設定のスポットは評価しない
			if(!spot.isEnabled() || spot.getLatitude() > 360 || spot.getLongitude() > 360) continue;
			
			// 現在地からの距離を求め
			final float[] results = new float[3];
			// distanceBetween writes the distance in meters to results[0], and the initial and
			// final bearings to results[1] and results[2].
			Location.distanceBetween(latitude, longitude, spot.getLatitude(), spot.getLongitude(), results);
			// The radius test below is strict, so a spot exactly at its radius does not match.
			final float distanceMeter = results[0];
			
			// 該当範囲内のものがチェック対象
			if(distanceMeter < spot.getRadius()) {
				
				OneSpeakHelper.log("    MATCH");
				
				if(ignoreCriteria) {
					
					// The interval is in seconds and is multiplied by 1000L so the sum is a long
					// in milliseconds. Example: interval 60 and sentAt 1,000,000 make the spot due
					// once currentTime reaches 1,060,000.
					final long currentTime = System.currentTimeMillis();
					final long sentTime = spot.getSentAt();
					
					// 前回の送信時間から一定時間経過しているものだけをリストに入れる
					if(sentTime + (spot.getInterval() * 1000L) <= currentTime) {
						result.add(key);
					}
				}
				else {
					
					// 最寄りの地点を特定する処理
					if(nearestSpotId == null || nearestDist > distanceMeter) {
						
						OneSpeakHelper.log("      Nearest spot change");
						// Because the test uses a strict >, a tie keeps the spot seen first, and
						// HashMap iteration order decides which that is.
						nearestDist = distanceMeter;
						nearestSpotId = key;
					}
				}
			}
		}
		
		// Only the single nearest spot is checked against its interval, so if it is not yet due
		// nothing is returned, even when a farther in-range spot is due.
		if(!ignoreCriteria && nearestSpotId != null) {
			
			final LastLocation spot = spots.get(nearestSpotId);
			
			final long currentTime = System.currentTimeMillis();
			final long sentTime = spot.getSentAt();
			
			// 前回の送信時間から一定時間経過している場合のみリストに入れる
			if((spot.getInterval() * 1000L) + sentTime <= currentTime) {
				result.add(nearestSpotId);
			}
		}
		
		return result;
	}
	
	/**
	 * locationアイテムを取得
	 */
	public final LastLocation getSpot(final String key) {
		// Returns null for an unknown id.
		return spots.get(key);
	}
	
	/**
	 * すべてのlocationアイテムを無効にする
	 */
	public final void deactivateAll() {
		
		// The stored objects are changed in place, so the change lasts only if save is called
		// afterwards.
		for(final String key : spots.keySet()) {
			final LastLocation info = spots.get(key);
			info.setEnabled(false);
		}
	}
	
	/**
	 * spot一覧を読み込み
	 */
	public final void load(final Context context) {
		// A missing file is not an error and leaves an empty map.
		if(!context.getFileStreamPath("__#onespeak_spot_list__.dat").exists()) {
			reset();
			return;
		}
		
		try (final FileInputStream fin = context.openFileInput("__#onespeak_spot_list__.dat")) {
			final ObjectInputStream oin = new ObjectInputStream(fin);
			readSpots(oin);
			oin.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the file after any read failure, such as corrupt or incompatible contents,
			// means the next load starts empty instead of failing again.
			context.deleteFile("__#onespeak_spot_list__.dat");
			reset();
		}
	}
	
	/**
	 * locationアイテムを保存
	 */
	public final void putSpot(final String key, final LastLocation info) {
		// Replaces any spot already stored under the same key.
		spots.put(key, info);
	}
	
	/**
	 * spot一覧を保存
	 */
	public final void save(final Context context) {
		// MODE_PRIVATE overwrites the whole file. On failure the stack trace is printed and the
		// in-memory map stays as it was.
		try (final FileOutputStream fos = context.openFileOutput("__#onespeak_spot_list__.dat", Context.MODE_PRIVATE)) {
			final ObjectOutputStream oos = new ObjectOutputStream(fos);
			
			oos.writeObject(spots);
			oos.flush();
			oos.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
