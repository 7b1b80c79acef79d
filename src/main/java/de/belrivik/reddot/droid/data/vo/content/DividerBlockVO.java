/*
 * Value object with no fields, so only its type carries meaning. toString returns fixed text.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class DividerBlockVO extends BaseVO {
	@Override
	public String toString() {
		return "DividerBlockVO{}";
	}
}
