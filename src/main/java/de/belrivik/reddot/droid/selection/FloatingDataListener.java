/*
 * Receives a page-load outcome: true on success, false when nothing loaded.
 */
package de.belrivik.reddot.droid.selection;

public interface FloatingDataListener {
    public  void onDataReceived(boolean result);
}
