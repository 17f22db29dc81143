package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped "custom" payload of a push message: the controller names the screen to open
 * ("usertask" or "profile") and data says which one.
 */
public class GCMCustom implements Serializable {

	private static final long serialVersionUID = -1837269345436748388L;

	@SerializedName("controller")
	private String controller;
	@SerializedName("data")
	private GCMData data;

	public String getController() {
		return controller;
	}

	public GCMData getData() {
		return data;
	}
}
