/*
 * Callbacks from DemandDataAdapter for the outcome of a chunk load and for taps on loaded cells.
 */
package de.belrivik.reddot.droid.competition;

import de.belrivik.reddot.droid.data.vo.competition.CompetitionItemVO;

public interface DemandDataListener {
	public void onDataReceived(boolean success);

	public void onClick(CompetitionItemVO vo);
}
