// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. The signed-in Facebook user's profile; any field may be null.
package com.sromku.simple.fb.entities;

public class Profile {

	private final String id;
	private final String name;
	private final String firstName;
	private final String lastName;
	private final String email;
	private final String gender;
	private final String username;
	private final Location location;

	public Profile(String id, String name, String firstName, String lastName, String email, String gender,
			String username, Location location) {
		this.id = id;
		this.name = name;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.gender = gender;
		this.username = username;
		this.location = location;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getGender() {
		return gender;
	}

	public String getUsername() {
		return username;
	}

	public Location getLocation() {
		return location;
	}
}
