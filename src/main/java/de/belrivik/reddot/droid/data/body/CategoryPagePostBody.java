package de.belrivik.reddot.droid.data.body;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a category's entries. Competition, category id, count and offset are sent and end
 * the cache key, e.g. ":pd:166:20:40", so every page is cached on its own.
 */
public class CategoryPagePostBody extends PostBody {

  private final CompetitionId mCompetitionId;

  private final int mCategoryId;

  private final int mLimit;

  private final int mOffset;

  public CategoryPagePostBody(TheDevice device, CompetitionId competitionId, int categoryId,
      int limit, int offset) {
    super(device);
    mType = "categoryPage";
    mCompetitionId = competitionId;
    mCategoryId = categoryId;
    mLimit = limit;
    mOffset = offset;
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    data.put("competition", mCompetitionId.toString());
    data.put("categoryId", mCategoryId);
    data.put("count", mLimit);
    data.put("offset", mOffset);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    return super.buildCacheableURL()
        .append(DELIMITER)
        .append(mCompetitionId.toString())
        .append(DELIMITER)
        .append(mCategoryId)
        .append(DELIMITER)
        .append(mLimit)
        .append(DELIMITER)
        .append(mOffset);
  }
}
