/*
 * Immutable event pairing an int timestamp with a boolean status, printed over several lines by
 * toString.
 */
package de.belrivik.reddot.droid.eventbus;

public class EventSync {
	public final int timestamp;
	public final boolean status;

	public EventSync(int timestamp, boolean status) {
		this.timestamp = timestamp;
		this.status = status;
	}

	@Override
	public String toString() {
		return "EventSync{" +
				"\n   timestamp=" + timestamp +
				"\n   status=" + status +
				"\n}" +
				"\n";
	}
}
