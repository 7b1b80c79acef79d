/*
 * Holds a type string, a caught Exception and the raw invalidData text. toString prints only the
 * exception and the data.
 */
package de.belrivik.reddot.droid.data.vo.content;

import de.belrivik.reddot.droid.data.vo.BaseVO;

public class InvalidContentVO extends BaseVO {
	public String type;
	public Exception exception;
	public String invalidData;

	@Override
	public String toString() {
		return "InvalidContentVO{" +
				"\n   exception=" + exception +
				"\n   invalidData='" + invalidData + '\'' +
				"\n}\n";
	}
}
