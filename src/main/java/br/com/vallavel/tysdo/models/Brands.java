/*
 * Gson-mapped, serializable record of a brand: an id, a display name, a Picture under the JSON key
 * images, and an oficial string. Each field has a plain getter and setter.
 */
package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Brands implements Serializable {

	private static final long serialVersionUID = -7281458861564127009L;

	@SerializedName("id")
	private String id;
	@SerializedName("images")
	private Picture images;
	@SerializedName("name")
	private String name;
	/**
	 * Kept as a String, spelled exactly as the JSON key; the code gives it no parsed or typed
	 * form.
	 */
	@SerializedName("oficial")
	private String oficial;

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

	public String getOficial() {
		return oficial;
	}

	public void setOficial(String oficial) {
		this.oficial = oficial;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
