/*
 * Event payload classes whose fields are final and set once in the constructor. SetTitle,
 * SearchTerm and SetButton carry values; the empty On… classes carry none. Most toString methods
 * print over several lines.
 */
package de.belrivik.reddot.droid.eventbus;

public class EventBar {
	public static class SetTitle {
		public final String title;
		public final String subtitle;

		public SetTitle(String title, String subtitle) {
			this.title = title;
			this.subtitle = subtitle;
		}

		@Override
		public String toString() {
			return "SetTitle{" +
					"\n   title='" + title + '\'' +
					"\n   subtitle='" + subtitle + '\'' +
					"\n}" +
					"\n";
		}
	}

	public static class SearchTerm {
		public final String searchTerm;

		public SearchTerm(String searchTerm) {
			this.searchTerm = searchTerm;
		}
		@Override
		public String toString() {
			return "SearchTerm{" +
					"\n   searchTerm='" + searchTerm + '\'' +
					"\n}" +
					"\n";
		}
	}

	public static class SetButton {
		public final int button;
		public final boolean enabled;

		public SetButton(int button, boolean enabled) {
			this.button = button;
			this.enabled = enabled;
		}

		/**
		 * Unlike the other payloads here, prints on a single line.
		 */
		@Override
		public String toString() {
			return "SetButton{" +
					"button=" + button +
					", enabled=" + enabled +
					'}';
		}
	}

	/**
	 * Marker events without fields; a subscriber tells them apart by class alone.
	 */
	public static class OnSidemenu { }
	public static class OnClose { }
	public static class OnBookmark { }
	public static class OnList { }
	public static class OnGrid { }
	public static class OnSearch { }
	public static class OnShare { }
	public static class OnInfo { }
	public static class OnPlus { }
	public static class OnOrientation { }
}
