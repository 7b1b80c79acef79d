/*
 * Lists competition identifiers, each with an index and a short string id that toString returns
 * and getById matches.
 */
package de.belrivik.reddot.droid.competition;

public enum CompetitionId {

	NONE(-1, "none"), PRODUCT_DESIGN(0, "pd"), COMMUNICATION_DESIGN(1, "cd"), JURY(2, "jury"), DESIGN_CONCEPTS(3, "dc");

	private int mIndex;
	private String mId;

	private CompetitionId(final int index, final String id) {
		mIndex = index;
		mId = id;
	}

	/**
	 * The match ignores case, so "PD" gives PRODUCT_DESIGN; a null or unknown id gives NONE.
	 */
	public static CompetitionId getById(final String id) {
		CompetitionId[] ids = CompetitionId.values();
		for (CompetitionId competitionId : ids) {
			if (competitionId.mId.equalsIgnoreCase(id))
				return competitionId;
		}
		return NONE;
	}

	@Override
	public final String toString() {
		return this.mId;
	}
}
