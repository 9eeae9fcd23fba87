/*
 * Holds two string keys for first-run flags, so every reader and writer spells them alike.
 */
package com.cyridex.yewen.common;

/**
 * @ClassName: Preferences
 * @Description: Constants that are what the user preferences
 */
public class Preferences {

	public static final String FIRST_RUN = "first_run";
	
	public static final String FIRST_RUN_CHAT = "first_run_chat";
}
