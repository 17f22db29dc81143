package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped task, the part of a usertask that every user who wants it shares.
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 4244989527154328431L;

	@SerializedName("categories")
	private List<Category> categories;
	/**
	 * The snake_case key "desc_html" is mapped onto the camel-case field by the annotation.
	 */
	@SerializedName("desc_html")
	private String descHtml;
	@SerializedName("description")
	private String description;
	@SerializedName("difficulty")
	private String difficulty;
	/**
	 * Seconds, as text.
	 */
	@SerializedName("duration")
	private String duration;
	/**
	 * Numbers from the server are kept as text, the way callers pass them on.
	 */
	@SerializedName("id")
	private String id;
	@SerializedName("location")
	private String location;
	@SerializedName("number")
	private String number;
	@SerializedName("title")
	private String title;

	public String getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDescHtml() {
		return descHtml;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getDuration() {
		return duration;
	}

	public String getLocation() {
		return location;
	}

	public List<Category> getCategories() {
		return categories;
	}
}
