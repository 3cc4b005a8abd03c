package com.app.choumei.hairstyle.crouton;

/**
 * A lifecycle callback for when a Crouton is shown and when it is removed.
 */
public interface LifecycleCallback {

	/**
	 * Indicates that the Crouton has been removed.
	 */
	void onRemoved();

	/**
	 * Indicates that this Crouton has been shown and is visible now.
	 */
	void onDisplayed();
}
