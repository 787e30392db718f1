/*
 * Serializable value holder for one pokemon entry: large and small image paths, zukanId,
 * pokemonId, URL and name, all kept as strings with plain getters and setters. PrefsHelper stores
 * an instance in preferences through Java serialization. The field set and serialVersionUID
 * therefore decide whether a stored entry can still be read.
 */
package jp.bralerex.dsc.dao;

import java.io.Serializable;

/**
 * ポケモン情報クラス
 * フィールドはすべてStringで表す。
 */
public class Pokemon implements Serializable {

	/**
	 * Changing this value makes every stored entry fail to deserialize with InvalidClassException,
	 * so keep it when editing fields.
	 */
	private static final long serialVersionUID = 1355147789665373253L;
	/**
	 * 大画像パス。
	 */
	private String largeImage;
	/**
	 * 図鑑番号。
	 */
	private String zukanId;
	/**
	 * ポケモンコード。
	 */
    private String pokemonId;
    /**
     * 小画像パス。
     */
    private String smallImage;
    /**
     * URL。
     */
    private String url;
    /**
     * 名前。
     */
    private String name;

    /**
     * コンストラクタ。
     */
    public Pokemon() {
	}

    /**
     * コンストラクタ。
     * @param largeImage largeImage
     * @param zukanId zukanId
     * @param pokemonId pokemonId
     * @param smallImage smallImage
     * @param url url
     * @param name name
     */
    public Pokemon(String largeImage, String zukanId, String pokemonId,
			String smallImage, String url, String name) {
		// Every value is stored as given; nulls are accepted and no field is checked.
		this.largeImage = largeImage;
		this.zukanId = zukanId;
		this.pokemonId = pokemonId;
		// This goes through the setter instead of writing the field directly, so a subclass
		// overriding setSmallImage sees this value during construction.
		setSmallImage(smallImage);
		this.url = url;
		this.name = name;
	}

	/**
	 * @return the largeImage
	 */
	public String getLargeImage() {
		return largeImage;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the pokemonId
	 */
	public String getPokemonId() {
		return pokemonId;
	}

	/**
	 * @return the smallImage
	 */
	public String getSmallImage() {
		return smallImage;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the zukanId
	 */
	public String getZukanId() {
		return zukanId;
	}

	/**
	 * @param largeImage the largeImage to set
	 */
	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param pokemonId the pokemonId to set
	 */
	public void setPokemonId(String pokemonId) {
		this.pokemonId = pokemonId;
	}

	/**
	 * @param smallImage the smallImage to set
	 */
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param zukanId the zukanId to set
	 */
	public void setZukanId(String zukanId) {
		this.zukanId = zukanId;
	}
}
