/*
 * Callbacks for an item selection and for index changes, which also carry the total slice count.
 */
package de.belrivik.reddot.droid.world;

public interface WorldUpdateListener {
	public void onItemSelect(int index);

	public void onIndexChangeEvent(int index, int sliceCount);
}
