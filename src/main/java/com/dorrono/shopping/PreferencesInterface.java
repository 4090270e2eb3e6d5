/*
 * Holds the shared-preferences file name and the key names under which user and checkout values
 * are stored.
 */
package com.dorrono.shopping;

public interface PreferencesInterface {
	
	public static final String MyPREFERENCES = "UserPrefs",
			Name = "nameKey", Email = "emailKey", PID="pid", VID="vid", Image = "imageKey",
			userId = "userId", CITY="city", userType="userType",
			userSocial_id = "userSocialID", userPhone = "userPhone",
			PTITLE = "p_title", VTITLE = "v_title", MRP ="mrp";
}
