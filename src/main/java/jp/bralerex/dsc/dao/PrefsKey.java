/*
 * Gathers the SharedPreferences key strings in one final holder whose private constructor blocks
 * instantiation, so callers use them only as static constants. Each string is the name a value is
 * stored under, so changing a string leaves values saved under the old name unread.
 */
package jp.bralerex.dsc.dao;

/**
 * SharedPreferencesで使用するキー類です。
 */
public final class PrefsKey { // finalにし、インスタンス化させない
	private PrefsKey(){};
	// ストレージへ保存するキー
	public static final String PREFS_KEY_WELCOME_POKEMON_B64 = "welcomePokemon";
	public static final String PREFS_KEY_TRAINER_IMAGE_B64 = "trainerImage";
	public static final String PREFS_KEY_TRAINER_CARD_NAME = "trainer_card_name";
	public static final String PREFS_KEY_TRAINER_CARD_MESSAGE = "trainer_card_message";
	public static final String PREFS_KEY_LAST_USED_TAB = "last_used_tab";
	/**
	 * The per-tab URL keys run from tab1 to tab5, one constant each, rather than being built from
	 * a tab number.
	 */
	public static final String PREFS_KEY_LAST_URL_TAB1 = "last_url_tab1";
	public static final String PREFS_KEY_LAST_URL_TAB2 = "last_url_tab2";
	public static final String PREFS_KEY_LAST_URL_TAB3 = "last_url_tab3";
	public static final String PREFS_KEY_LAST_URL_TAB4 = "last_url_tab4";
	public static final String PREFS_KEY_LAST_URL_TAB5 = "last_url_tab5";
	public static final String PREFS_KEY_LASTEXECUTE_TIMESTAMP = "lastexecute_timestamp";
	public static final String PREFS_KEY_BACKGROUND_ID = "backgroundId";
	public static final String PREFS_KEY_BACKGROUND_IMAGE = "backgroundImage";
	public static final String PREFS_KEY_BACKGROUND_TITLE = "backgroundTitle";
}
