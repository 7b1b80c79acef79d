/*
 * Holds one field-less marker event whose class alone identifies it to subscribers.
 */
package de.belrivik.reddot.droid.eventbus;

public class EventContent {
	public static class SlideshowAttentionClick { }
}
