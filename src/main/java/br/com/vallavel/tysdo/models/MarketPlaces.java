/*
 * Gson-bound, serializable description of a marketplace entry: identifiers, a name, three Picture
 * slots, a count and blocking data. Every field is private and reached only through its getter and
 * setter. Nothing validates or derives values, so what the JSON holds, or the field's default when
 * a key is absent, is what callers read back.
 */
package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarketPlaces implements Serializable {

	private static final long serialVersionUID = 2786742197582574132L;

	/**
	 * A primitive, so a missing blocked key leaves it false rather than null.
	 */
	@SerializedName("blocked")
	private boolean blocked;
	@SerializedName("close")
	private Picture close;
	/**
	 * The count arrives as text, not a number, so callers must parse it before doing arithmetic.
	 */
	@SerializedName("count")
	private String count;
	@SerializedName("id")
	private String id;
	@SerializedName("images")
	private Picture images;
	/**
	 * The Java name keyName differs in case from the JSON key keyname; only the annotation ties
	 * them together.
	 */
	@SerializedName("keyname")
	private String keyName;
	@SerializedName("name")
	private String name;
	@SerializedName("open")
	private Picture open;
	/**
	 * Mapped from unblock_url and stored as a raw string with no URL parsing.
	 */
	@SerializedName("unblock_url")
	private String unblockURL;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Picture getImages() {
		return images;
	}

	public void setImages(Picture images) {
		this.images = images;
	}

	public Picture getOpen() {
		return open;
	}

	public void setOpen(Picture open) {
		this.open = open;
	}

	public Picture getClose() {
		return close;
	}

	public void setClose(Picture close) {
		this.close = close;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public String getUnblockURL() {
		return unblockURL;
	}

	public void setUnblockURL(String unblockURL) {
		this.unblockURL = unblockURL;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
