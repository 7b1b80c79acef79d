/*
 * Builds the categoryOverview request on top of PostBody: the competition and preload flag go into
 * both the JSON data and the cache key, so requests differing in either are cached apart.
 */
package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Categories of one competition; competition and preload are sent and end the cache key, e.g.
 * ":pd:false".
 */
public class CategoryOverviewPostBody extends PostBody {

  private final CompetitionId mCompetitionId;

  private final boolean mPreload;

  public CategoryOverviewPostBody(TheDevice device, CompetitionId competitionId) {
    // Without a preload argument the request sends false, so its key ends in false.
    this(device, competitionId, false);
  }

  public CategoryOverviewPostBody(TheDevice device, CompetitionId competitionId, boolean preload) {
    super(device);
    mType = "categoryOverview";
    mCompetitionId = competitionId;
    mPreload = preload;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("competition", mCompetitionId.toString());
    data.put("preload", mPreload);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    // The order is base key, competition, preload; changing it changes every key, and entries
    // cached under the old keys are no longer found.
    return super.buildCacheableURL()
        .append(DELIMITER)
        .append(mCompetitionId.toString())
        .append(DELIMITER)
        .append(mPreload);
  }
}
