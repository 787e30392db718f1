/*
 * Splash screen that, on each start, passes the launch intent to OneSpeakManager, registers for
 * push, schedules SplashLaunchRunnable after the splash_wait delay, and chooses the welcome
 * Pokemon stored through PrefsHelper. The Pokemon comes from the pokemons array in JSONHelper's
 * data. For an ACTION_VIEW intent that has data, the pokemon query parameter names a row.
 * Otherwise a row is drawn at random, avoiding a value parsed from the previously stored Pokemon's
 * id when one exists. The launch cannot run before onStart returns, so the choice is saved first,
 * and onStop cancels a launch still pending.
 */
package jp.bralerex.card;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

import jp.bralerex.dsc.dao.JSONHelper;
import jp.bralerex.dsc.dao.Pokemon;
import jp.bralerex.dsc.dao.PrefsHelper;
import jp.bralerex.dsc.util.LogUtils;

import net.renmenex.OneSpeak.OneSpeakManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("JavascriptInterface")
public class SplashActivity extends WebPageActivity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Created on the main thread, so posted launches run on the main looper and never before
	 * onStart has returned.
	 */
	private final Handler launchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //メモリ解放
		super.cleanupView(findViewById(R.id.splash_top));

        System.gc();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The launch posted in onStart is dropped; the next onStart posts it again.
        launchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent myIntent = getIntent();
        OneSpeakManager.handleLaunchIntent( getApplicationContext(), myIntent);
        OneSpeakManager.registerPush( this);
        Runnable runnable = new SplashLaunchRunnable(this);
        
        // splash_wait is read as a delay in milliseconds, which is what postDelayed expects.
        launchHandler.postDelayed( runnable, getResources().getInteger( R.integer.splash_wait));

        // ランダムかカスタムブラウザ経由で表示するポケモンを決める
        try{
           // A JSONException from either read is caught below; it skips the choice but not the
           // launch already posted.
           JSONArray pokemons = JSONHelper.getInstance( SplashActivity.this).getJson_pokemon().getJSONArray("pokemons");
           Pokemon pokemon = PrefsHelper.getInstance( SplashActivity.this).getWelcomePokemonB64();
           if ( Intent.ACTION_VIEW.equals( myIntent.getAction())){
               Uri data = myIntent.getData();
               if ( data != null) {
                    // The parameter is used as a row index, so pokemon=3 picks the fourth entry. A
                    // missing parameter gives null, Integer.parseInt then throws
                    // NumberFormatException, and the catch below means nothing is saved.
                    String pokemon_id = data.getQueryParameter("pokemon");
                    
                    if (App.debuggable)
                    Toast.makeText( getApplicationContext(), "pokemon_id" + pokemon_id, Toast.LENGTH_SHORT).show( );
                    // カスタムブラウザからの遷移の場合
                    savePokemonFromJson( pokemons, Integer.parseInt( pokemon_id));

               }
           } else if ( pokemon != null ){
               // オープン時に「ハジメテ」以外でオープンした場合
           	   pickRandomWelcomePokemon( pokemons, Integer.parseInt( pokemon.getPokemonId()));
           } else {
                   // オープン時に「ハジメテ」であった場合
               pickRandomWelcomePokemon( pokemons, -1);
           }

        } catch ( JSONException e) {
        	LogUtils.d( TAG, Log.getStackTraceString(e));
        } catch ( NumberFormatException e) {
        	LogUtils.d( TAG, Log.getStackTraceString(e));
        }
    }
    
    /**
     * ポケモンJSONからポケモンオブジェクトを生成する
     * @param lotPokemonRowIndex - 抽選結果ポケモン
     */
    private void savePokemonFromJson( JSONArray pokemons, int lotPokemonRowIndex) {
        
        JSONObject p_json;
        
        try {
                
                // getJSONObject throws JSONException for an index outside the array or for an
                // entry that is not an object; the exception is logged and no Pokemon is saved.
                p_json = pokemons.getJSONObject( lotPokemonRowIndex);
                // Argument order is largeImage, zukanId, pokemonId, smallImage, url, name, the
                // same order pickRandomWelcomePokemon uses.
                Pokemon s_pokemon = new Pokemon(
                        p_json.getString("largeImage"),
                        p_json.getString("zukanId"),
                        p_json.getString("pokemonId"),
                        p_json.getString("smallImage"),
                        p_json.getString("url"),
                        p_json.getString("name")
                );
                PrefsHelper.getInstance( SplashActivity.this).setWelcomePokemonB64( s_pokemon);
        } catch ( JSONException e) {
        	LogUtils.d( TAG, Log.getStackTraceString(e));
        }
        
    }

    /**
     * Draws up to five random row indexes and saves the first one that differs from exceptIndex
     * and parses as a Pokemon. A draw equal to exceptIndex, or a row that fails to parse, uses up
     * one of the five, and after five such draws nothing is saved. -1 never equals a draw, since
     * draws run from 0 to length minus one. The array must not be empty, because nextInt needs a
     * positive bound.
     */
    private void pickRandomWelcomePokemon( JSONArray pokemons, int exceptIndex) {
            /**********
             * ランダムにポケモンを抽選
             */
            Random  rand = new Random();
            int n;
            JSONObject p_json;
            final int LOT_MAX = 5;
            int LOT_RETRY = 0;
            while ( LOT_RETRY < LOT_MAX) {
                LOT_RETRY++;
                n = rand.nextInt( pokemons.length());

                LogUtils.d( TAG, "LOT_RETRY[" + LOT_RETRY + "][rnd:" + n + "]");

                /**
                 * 現在起動中のアプリで出しているポケモン、以外のポケモンを選択
                 */
                if (n != exceptIndex ) {
                    try {
                            p_json = pokemons.getJSONObject( n);
                            Pokemon s_pokemon = new Pokemon(
                                    p_json.getString("largeImage"),
                                    p_json.getString("zukanId"),
                                    p_json.getString("pokemonId"),
                                    p_json.getString("smallImage"),
                                    p_json.getString("url"),
                                    p_json.getString("name")
                            );
                            PrefsHelper.getInstance( SplashActivity.this).setWelcomePokemonB64( s_pokemon);
                            // Stops at the first Pokemon saved.
                            break;
                    } catch ( JSONException e) {
                    	LogUtils.d( TAG, Log.getStackTraceString(e));
                    }
                }
            }

    }
    
}
