/*
 * Gson fills the items list from the JSON "items" array; each Item wraps one follower's user.
 */
package br.com.lorvinia.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped followers list of a user: {"items":[{"user":{...}, "following":...}]}.
 */
public class Follower implements Serializable {

	private static final long serialVersionUID = 2757240556808056284L;

	@SerializedName("items")
	private List<Item> items;

	public List<Item> getItems() {
		// Null when the JSON has no "items" key.
		return items;
	}
}
