// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. The Facebook permissions the app asks for, with their Graph API names.
package com.sromku.simple.fb;

public enum Permission {

	PUBLIC_PROFILE("public_profile"),
	USER_FRIENDS("user_friends"),
	EMAIL("email"),
	PUBLISH_ACTION("publish_actions");

	/** The kind of permission a login was refused (OnLoginListener); this stand-in is never refused. */
	public enum Type {
	}

	final String graphName;

	Permission(String graphName) {
		this.graphName = graphName;
	}
}
