/*
 * Serializable root that the value objects extend, with a fixed serialVersionUID.
 */
package de.belrivik.reddot.droid.data.vo;

import java.io.Serializable;

public class BaseVO implements Serializable {
	private static final long serialVersionUID = 1L;
}
