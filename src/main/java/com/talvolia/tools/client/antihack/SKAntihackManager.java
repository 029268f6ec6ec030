package com.talvolia.tools.client.antihack;

/**
 * Anti-hack hooks called at start-up and on resume; no check is made here yet.
 */
public class SKAntihackManager {
	public static void onCreate() {
	}

	public static void onResume() {
	}
}
