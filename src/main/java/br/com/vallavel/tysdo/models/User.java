package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped user record; each field is filled from the JSON key named in its annotation.
 */
public class User implements Serializable {

	private static final long serialVersionUID = -2218333162718998484L;

	@SerializedName("birthday")
	private String birthday;
	@SerializedName("gender")
	private String gender;
	@SerializedName("lastname")
	private String lastName;
	@SerializedName("location")
	private String location;
	@SerializedName("name")
	private String name;
	/**
	 * Read by position: index 0 carries "normal", 1 "small", 2 "thumb" and 3 "mini".
	 */
	@SerializedName("picture")
	private List<Picture> picture;
	@SerializedName("username")
	private String userName;

	public String getUserName() {
		return userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public String getLocation() {
		return location;
	}

	public List<Picture> getPicture() {
		return picture;
	}
}
