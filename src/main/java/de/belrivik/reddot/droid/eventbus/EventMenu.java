/*
 * Event naming a selected MenuId, built either from the enum value directly or from a string id
 * resolved by MenuId.getById.
 */
package de.belrivik.reddot.droid.eventbus;

import de.belrivik.reddot.droid.menu.MenuId;

public class EventMenu {
	public final MenuId selectedId;

	public EventMenu(MenuId selectedId) {
		this.selectedId = selectedId;
	}

	public EventMenu(String selectedId) {
		this.selectedId = MenuId.getById(selectedId);
	}

	@Override
	public String toString() {
		return "EventMenu{" +
				"\n   selectedId=" + selectedId +
				"\n}" +
				"\n";
	}
}
