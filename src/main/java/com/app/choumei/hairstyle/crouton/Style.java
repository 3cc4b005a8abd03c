/*
 * Fixed appearance presets for Crouton, a background color and a display time, readable only
 * inside this package; both built-in presets last 3000 ms.
 */
package com.app.choumei.hairstyle.crouton;

/**
 * Crouton的外观：背景色和显示时长
 */
public class Style {

	public static final Style ALERT = new Style(0xffcc0000, 3000);
	public static final Style INFO = new Style(0xff0099cc, 3000);

	final int backgroundColor;
	final int durationInMilliseconds;

	private Style(int backgroundColor, int durationInMilliseconds) {
		this.backgroundColor = backgroundColor;
		this.durationInMilliseconds = durationInMilliseconds;
	}
}
