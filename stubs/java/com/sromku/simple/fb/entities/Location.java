// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. A profile's location (its place name).
package com.sromku.simple.fb.entities;

public class Location {

	private final String name;

	public Location(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
