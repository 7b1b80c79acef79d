/*
 * Carries a link string with its LinkType and optional extras; the browser dialog posts it with
 * null extras through the two-argument constructor.
 */
package de.belrivik.reddot.droid.eventbus;

import android.support.annotation.Nullable;

import de.belrivik.reddot.droid.link.LinkType;

import java.util.Map;

public class EventLink {

	public static class TypedLink {
		public final String link;
		public final LinkType type;
		/**
		 * May be null; IntentManager's calendar and map launchers check for null before reading
		 * keys such as start, end, lat and lng.
		 */
		public final Map<String, Object> extras;

		public TypedLink(String link, LinkType type) {
			this(link, type, null);
		}

		public TypedLink(String link, LinkType type, @Nullable Map<String, Object> extras) {
			this.link = link;
			this.type = type;
			this.extras = extras;
		}

		@Override
		public String toString() {
			return "TypedLink{" +
					"link='" + link + '\'' +
					", type=" + type +
					", extras=" + extras +
					'}';
		}
	}
}
