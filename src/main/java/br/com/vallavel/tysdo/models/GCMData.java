/*
 * Serializable pair of strings, username and usertaskID, bound by Gson to JSON keys of the same
 * names and reached only through its getters and setters.
 */
package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GCMData implements Serializable {
	
	private static final long serialVersionUID = -2602966627885134220L;

	@SerializedName("username")
	private String username;
	@SerializedName("usertaskID")
	private String usertaskID;
	
	public String getUsername() {
		return username;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getUsertaskID() {
		return usertaskID;
	}
	
	public void setUsertaskID(String usertaskID) {
		this.usertaskID = usertaskID;
	}
}
