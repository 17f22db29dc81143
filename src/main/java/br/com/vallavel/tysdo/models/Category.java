package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped task category.
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 8937220979826982160L;

	/**
	 * Read by position: six sizes of the category picture.
	 */
	@SerializedName("image")
	private List<Image> image;
	@SerializedName("title")
	private String title;

	public String getTitle() {
		return title;
	}

	public List<Image> getImage() {
		return image;
	}
}
