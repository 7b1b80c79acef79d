package de.belrivik.reddot.droid.data;

/**
 * Helper for date and time durations to create expire times.
 */
public class Expire {

	/**
	 * Builder that adds up a duration in milliseconds
	 * 
	 */
	public static class InternalExpire {

		/**
		 * Milliseconds. Negative counts subtract.
		 */
		private long mDuration = 0;

		/**
		 * A month is fixed at 30 days: months(1).get() is 2592000000.
		 */
		public InternalExpire months(int num) {
			mDuration += ONE_MONTH * num;
			return this;
		}

		public InternalExpire weeks(int num) {
			mDuration += ONE_WEEK * num;
			return this;
		}

		public InternalExpire days(int num) {
			mDuration += ONE_DAY * num;
			return this;
		}

		public InternalExpire hours(int num) {
			mDuration += ONE_HOUR * num;
			return this;
		}

		public InternalExpire minutes(int num) {
			mDuration += ONE_MINUTE * num;
			return this;
		}

		public InternalExpire seconds(int num) {
			mDuration += ONE_SECOND * num;
			return this;
		}

		public InternalExpire millis(int num) {
			mDuration += num;
			return this;
		}

		public long get() {
			return mDuration;
		}

		/**
		 * Truncates toward zero: millis(1500).getSecond() is 1. The int cast wraps for durations
		 * beyond about 24855 days.
		 */
		public int getSecond() {
			return (int) (mDuration / ONE_SECOND);
		}

	}

	/** Time multiplikator for 30 days */
	public static final long ONE_MONTH = 1000l * 60l * 60l * 24l * 30l;

	/** Time multiplikator for 7 days */
	public static final long ONE_WEEK = 1000l * 60l * 60l * 24l * 7l;

	/** Time multiplikator for one day */
	public static final long ONE_DAY = 1000l * 60l * 60l * 24l;

	/** Time multiplikator for one hours */
	public static final long ONE_HOUR = 1000l * 60l * 60l;

	/** Time multiplikator for one minute */
	public static final long ONE_MINUTE = 1000l * 60l;

	/** Time multiplikator for one second */
	public static final long ONE_SECOND = 1000l;

	/**
	 * Each static entry starts a new builder that further units can be chained onto, e.g.
	 * days(1).hours(2).getSecond() is 93600.
	 */
	public static InternalExpire months(int num) {
		return new InternalExpire().months(num);
	}

	public static InternalExpire weeks(int num) {
		return new InternalExpire().weeks(num);
	}

	public static InternalExpire days(int num) {
		return new InternalExpire().days(num);
	}

	public static InternalExpire hours(int num) {
		return new InternalExpire().hours(num);
	}

	public static InternalExpire minutes(int num) {
		return new InternalExpire().minutes(num);
	}

	public static InternalExpire seconds(int num) {
		return new InternalExpire().seconds(num);
	}

	public static InternalExpire millis(int num) {
		return new InternalExpire().millis(num);
	}
}
