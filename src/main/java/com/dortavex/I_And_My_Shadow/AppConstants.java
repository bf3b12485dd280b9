package com.dortavex.I_And_My_Shadow;

import unnamed.AppUtils;

/**
 * The Class AppConstants is used for specific app configuration only; 
 */
public final class AppConstants {

	public static String privacyUrl = "http://apps.example/pp/pp.html";

	/**
	 * Built when the class loads, so AppUtils.vendor must already be set by then.
	 */
	public static String aboutText = "This game is developed purely for fun by " + AppUtils.vendor;

	public static String tipText = "press keys/touch to move and jump.";
}
