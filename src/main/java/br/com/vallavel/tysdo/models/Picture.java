package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped picture entry: the URLs of one image in its sizes. A key missing from the entry
 * leaves its field null.
 */
public class Picture implements Serializable {

	private static final long serialVersionUID = -5894950396405262943L;

	@SerializedName("normal")
	private String normal;
	@SerializedName("small")
	private String small;

	public String getNormal() {
		return normal;
	}

	public String getSmall() {
		return small;
	}
}
