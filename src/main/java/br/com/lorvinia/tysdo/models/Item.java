/*
 * Holds one entry of a followers list; Gson maps only its "user" object and skips other keys.
 */
package br.com.lorvinia.tysdo.models;

import br.com.vallavel.tysdo.models.User;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped entry of a followers list.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = -2380968752736849294L;

	@SerializedName("user")
	private User user;

	public User getUser() {
		// Null when the entry has no "user" key.
		return user;
	}
}
