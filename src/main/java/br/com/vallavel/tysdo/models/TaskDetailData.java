/*
 * Gson-bound, serializable bundle of a User, a UserTask and the is_following flag, each with a
 * getter and setter.
 */
package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaskDetailData implements Serializable {

	private static final long serialVersionUID = 8504764099885325294L;

	@SerializedName("user")
	private User user;
	@SerializedName("usertask")
	private UserTask userTask;
	/**
	 * Primitive flag from is_following; when the key is absent it stays false. Its getter is
	 * isFollowing() and its setter is setFollowing(), following boolean bean naming.
	 */
	@SerializedName("is_following")
	private boolean isFollowing;
	
	public User getUser() {
		return user;
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public UserTask getUserTask() {
		return userTask;
	}
	
	public void setUserTask(UserTask userTask) {
		this.userTask = userTask;
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

	
	
}
