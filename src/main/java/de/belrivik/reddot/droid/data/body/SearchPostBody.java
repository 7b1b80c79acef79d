/*
 * Builds a search request whose type depends on the competition and whose data carries the search
 * term; the term also ends the cache key.
 */
package de.belrivik.reddot.droid.data.body;

import android.net.Uri;

import de.belrivik.reddot.droid.competition.CompetitionId;
import de.belrivik.reddot.droid.device.TheDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPostBody extends PostBody {

  private final String mSearchTerm;

  private final CompetitionId mCompetitionId;

  public SearchPostBody(final TheDevice device, final String searchTerm,
      final CompetitionId competitionId) {
    super(device);
    mType = "search";

    mCompetitionId = competitionId;
    mSearchTerm = searchTerm;

    // Product design, communication design and design concepts each get their own type; any other
    // id, null included, keeps the plain search type set above.
    if (mCompetitionId == CompetitionId.PRODUCT_DESIGN) {
      mType = "searchProductDesign";
    }
    if (mCompetitionId == CompetitionId.COMMUNICATION_DESIGN) {
      mType = "searchCommunicationDesign";
    }
    if (mCompetitionId == CompetitionId.DESIGN_CONCEPTS) {
      mType = "searchDesignConcept";
    }
  }

  @Override
  protected JSONObject getData() throws JSONException {
    JSONObject data = super.getData();
    // The term is sent as given; only its cache key form is URL-encoded.
    data.put("search", mSearchTerm);
    return data;
  }

  @Override
  protected StringBuilder buildCacheableURL() {
    // The URL-encoded term ends the cache key, e.g. "red chair" gives ":red%20chair".
    return super.buildCacheableURL().append(DELIMITER).append(Uri.encode(mSearchTerm));
  }

}
