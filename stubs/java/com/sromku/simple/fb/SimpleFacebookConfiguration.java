// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. The Facebook app id, permissions and audience that SimpleFacebook signs in with.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public class SimpleFacebookConfiguration {

	final String appId;
	final Permission[] permissions;
	final SessionDefaultAudience defaultAudience;

	private SimpleFacebookConfiguration(Builder builder) {
		appId = builder.appId;
		permissions = builder.permissions;
		defaultAudience = builder.defaultAudience;
	}

	public static class Builder {
		private String appId;
		private Permission[] permissions = new Permission[0];
		private SessionDefaultAudience defaultAudience = SessionDefaultAudience.FRIENDS;

		public Builder() {
		}

		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			this.permissions = permissions != null ? permissions.clone() : new Permission[0];
			return this;
		}

		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			this.defaultAudience = defaultAudience;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
