// Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves: only the members this app
// calls. The Facebook app id and permissions that SimpleFacebook signs in with.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public class SimpleFacebookConfiguration {

	final String appId;
	final Permission[] permissions;

	private SimpleFacebookConfiguration(Builder builder) {
		appId = builder.appId;
		permissions = builder.permissions;
	}

	public static class Builder {
		private String appId;
		private Permission[] permissions = new Permission[0];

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

		/** The audience of what is published; this stand-in publishes nothing, so it is not kept. */
		public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
