package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped usertask: one user's copy of a task (a wish), with its own status, text, photos and
 * counters. The shared task data is in the nested Task.
 */
public class UserTask implements Serializable {

	private static final long serialVersionUID = -8517124540810004302L;

	/**
	 * A primitive, so a missing key reads as 0.
	 */
	@SerializedName("comments")
	private int comments;
	@SerializedName("date")
	private String date;
	/**
	 * The server sends a number; Gson reads it as text, which is how callers pass it on.
	 */
	@SerializedName("id")
	private String id;
	/**
	 * Read by position, four sizes of the usertask photo; empty when it has none.
	 */
	@SerializedName("image")
	private List<Image> image;
	@SerializedName("incentives")
	private int incentives;
	/**
	 * Whether the viewer liked it.
	 */
	@SerializedName("liked")
	private boolean liked;
	@SerializedName("likes")
	private int likes;
	@SerializedName("location")
	private String location;
	/**
	 * The key "private" is a Java keyword, hence the Portuguese field name.
	 */
	@SerializedName("private")
	private boolean privacidade;
	/**
	 * "todo" or "done".
	 */
	@SerializedName("status")
	private String status;
	@SerializedName("task")
	private Task task;
	@SerializedName("text")
	private String text;

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getText() {
		return text;
	}

	public String getLocation() {
		return location;
	}

	public String getDate() {
		return date;
	}

	public int getLikes() {
		return likes;
	}

	public int getComments() {
		return comments;
	}

	public int getIncentives() {
		return incentives;
	}

	public boolean getLiked() {
		return liked;
	}

	public boolean getPrivacidade() {
		return privacidade;
	}

	public List<Image> getImage() {
		return image;
	}

	public Task getTask() {
		return task;
	}
}
