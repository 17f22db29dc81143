package br.com.vallavel.tysdo.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson-mapped answer of tasks/users.json: the users who want (or did) a task, each with their
 * usertask.
 */
public class UserByTask implements Serializable {

	private static final long serialVersionUID = 1153872251280002727L;

	/**
	 * Total number of such users, which may exceed the size of the returned page.
	 */
	@SerializedName("count")
	private int count;
	@SerializedName("tasks")
	private List<TaskDetailData> tasks;

	public int getCount() {
		return count;
	}

	public List<TaskDetailData> getTasks() {
		return tasks;
	}
}
