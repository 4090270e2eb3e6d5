package com.dorrono.utility;

public class RegularExp {

	/** A mobile number: exactly ten digits. */
	public static boolean validatePhone(String phone) {
		return phone.matches("[0-9]{10}");
	}
}
