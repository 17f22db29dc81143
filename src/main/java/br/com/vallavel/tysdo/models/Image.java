package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped entry of a usertask or category image array; "image" holds the full-size URL.
 */
public class Image implements Serializable {

	private static final long serialVersionUID = 2636224595564536227L;

	@SerializedName("image")
	private String image;

	public String getImage() {
		return image;
	}
}
