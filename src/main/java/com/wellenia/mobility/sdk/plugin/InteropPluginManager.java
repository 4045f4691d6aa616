package com.wellenia.mobility.sdk.plugin;

/**
 * Singleton giving access to the IntentBuilder.
 * 
 */
public class InteropPluginManager {

	private static InteropPluginManager INSTANCE;
	private IntentBuilder intentBuilder;

	/**
	 * Ensure that constructor cannot be used
	 */
	private InteropPluginManager() {

	}

	/**
	 * Returns the single shared instance, creating it on first use.
	 * 
	 * @return the shared InteropPluginManager
	 */
	public static synchronized InteropPluginManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new InteropPluginManager();
		}
		return INSTANCE;
	}


	/**
	 * This is the creator method of instantiating IntentBuilder class within the 
	 * current InteropPluginManager class
	 * @return a new IntentBuilder
	 */
	public IntentBuilder getIntentBuilder() {
		intentBuilder = new IntentBuilder();
		return intentBuilder;
	}

}
