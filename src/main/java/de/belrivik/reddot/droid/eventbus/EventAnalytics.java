/*
 * Immutable analytics payloads: a screen view given by name, or an event made of a category, an
 * action and any number of labels, each printed over several lines by toString.
 */
package de.belrivik.reddot.droid.eventbus;

import java.util.Arrays;

public class EventAnalytics {

	public static class TrackScreen {
		public final String screen;

		public TrackScreen(String screen) {
			this.screen = screen;
		}

		@Override
		public String toString() {
			return "TrackScreen{" +
					"\n   screen='" + screen + '\'' +
					"\n}" +
					"\n";
		}
	}

	public static class TrackEvent {
		public final String categoryId;
		public final String actionId;
		public final String[] labelIds;

		/**
		 * Labels are varargs, so omitting them gives an empty array that prints as [], while an
		 * explicitly passed null array is stored and printed as null.
		 */
		public TrackEvent(String categoryId, String actionId, String... labelIds) {
			this.categoryId = categoryId;
			this.actionId = actionId;
			this.labelIds = labelIds;
		}

		@Override
		public String toString() {
			return "TrackEvent{" +
					"\n   categoryId='" + categoryId + '\'' +
					"\n   actionId='" + actionId + '\'' +
					"\n   labelIds=" + Arrays.toString(labelIds) +
					"\n}" +
					"\n";
		}
	}

}
