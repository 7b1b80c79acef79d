/*
 * Overlay events. PullDown and Cancel have no fields and are posted by ImprintFragment's touch
 * handling. SelectionChange carries the chosen marker groups and a force flag.
 */
package de.belrivik.reddot.droid.eventbus;

import de.belrivik.reddot.droid.maps.MarkerGroup;

import java.util.ArrayList;

public class EventOverlay {
	public static class PullDown { }
	public static class Cancel { }

	public static class SelectionChange {
		public final ArrayList<MarkerGroup> selectedGroups;
		public final boolean forceUpdate;

		public SelectionChange(ArrayList<MarkerGroup> selectedGroups, boolean forceUpdate) {
			// The caller's list is stored by reference, so later changes to it show through this
			// event.
			this.selectedGroups = selectedGroups;
			this.forceUpdate = forceUpdate;
		}

		@Override
		public String toString() {
			return "SelectionChange{" +
					"\n   selectedGroups=" + selectedGroups +
					"\n   forceUpdate=" + forceUpdate +
					"\n}" +
					"\n";
		}
	}
}
