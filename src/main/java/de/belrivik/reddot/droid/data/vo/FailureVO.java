/*
 * Wraps one FailureType. The nested enum gives each type a text label, which toString returns and
 * getById matches back.
 */
package de.belrivik.reddot.droid.data.vo;

public class FailureVO {
	private FailureType type;

	public FailureType getType() {
		return type;
	}

	public FailureVO(FailureType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "FailureVO{" +
				"type=" + type +
				'}';
	}

	public enum FailureType {
		NONE(-1, "none"),
		STATUS_FALSE(0, "status false"),
		JSON_EXCEPTION(1, "json exception"),
		INVALID_RESULT(2, "invalid result"),
		INVALID_PARSER_TYPE(3, "invalid parser type"),
		EMPTY_DATA(4, "empty data"),
		CAST_ERROR(5, "cast error"),
		INVALID_TRANSFORM(6, "invalid transfrom"),
		INVALID_ENCODIND(7, "invalid encoding"),
		ASSET_NOT_FOUND(7, "asset not found"),
		TIMEOUT(8, "timeout");

		private int mIndex;
		private String mId;

		private FailureType(int index, String id) {
			mIndex = index;
			mId = id;
		}

		public final String toString() {
			return mId;
		}

		/**
		 * Scans the constants in order and compares labels ignoring case; the first match wins. No
		 * match, or a null id, returns NONE. Example: "TIMEOUT" gives TIMEOUT, and "foo" gives
		 * NONE.
		 */
		public static FailureType getById(String id) {
			FailureType[] types = values();

			for(int i = 0; i < types.length; ++i) {
				FailureType type = types[i];

				if (type.mId.equalsIgnoreCase(id)) {
					return type;
				}
			}

			return NONE;
		}
	}
}
