/*
 * Holds one integer age threshold, refreshIfOlderThan, which toString prints on an indented line.
 */
package de.belrivik.reddot.droid.data.vo;

public class CacheStateVO extends BaseVO {
	public int refreshIfOlderThan;

	@Override
	public String toString() {
		return "CacheStateVO{" +
				"\n   refreshIfOlderThan=" + refreshIfOlderThan +
				"\n}\n";
	}
}
