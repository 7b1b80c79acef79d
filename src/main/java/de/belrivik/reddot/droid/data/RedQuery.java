package de.belrivik.reddot.droid.data;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AbstractAjaxCallback;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * AQuery that POSTs a JSON body. postJson, fileCache and expire apply to the next ajax or image
 * call only: that call sends the body as UTF-8 application/json to its URL, and afterwards all
 * three are reset.
 */
public class RedQuery extends AbstractAQuery<RedQuery> {

    private JSONObject mJson;

    private Boolean mFileCache;

    private Long mExpire;

    public RedQuery(Activity act) {
        super(act);
    }

    /**
     * AQuery creates further instances through this constructor by reflection.
     */
    public RedQuery(View root) {
        super(root);
    }

    public RedQuery(Context context) {
        super(context);
    }

    public RedQuery postJson(JSONObject json) {
        mJson = json;
        return this;
    }

    public RedQuery fileCache(boolean fileCache) {
        mFileCache = fileCache;
        return this;
    }

    /**
     * Milliseconds after which a file-cached result counts as stale.
     */
    public RedQuery expire(long expire) {
        mExpire = expire;
        return this;
    }

    @Override
    protected <K> RedQuery invoke(AbstractAjaxCallback<?, K> cb) {
        if (mJson != null) {
            try {
                StringEntity entity = new StringEntity(mJson.toString(), "UTF-8");
                entity.setContentType("application/json; charset=UTF-8");
                cb.param(AQuery.POST_ENTITY, entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Left unset, the callback keeps its own settings, e.g. those image(url, memCache,
        // fileCache, ...) gave it.
        if (mFileCache != null) {
            cb.fileCache(mFileCache);
        }
        if (mExpire != null) {
            cb.expire(mExpire);
        }
        return super.invoke(cb);
    }

    @Override
    protected void reset() {
        super.reset();
        mJson = null;
        mFileCache = null;
        mExpire = null;
    }
}
