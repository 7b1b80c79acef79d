/*
 * Builds a full-screen slideshow cell and binds a SlideshowVO to it. createViewHolder sizes the
 * view to the screen minus the red bar and status bar, and stores the longer screen side as the
 * image size for the pager adapter. bindViewHolder resets the page indicator and the pager's
 * listeners, installs a new PanImagePagerAdapter, and adds a listener that loads the selected
 * page's image, records the position in the bundle and posts the page title. It also restarts a
 * frame-animated attention image that fades out after a delay or on click. Loading the first image
 * is deferred to the holder's heavy-work hook, and a position saved in the bundle is restored at
 * the end.
 */
package de.belrivik.reddot.droid.content.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewPropertyAnimator;

import de.greenrobot.event.EventBus;
import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.eventbus.EventBar;
import de.belrivik.reddot.droid.eventbus.EventContent;
import de.belrivik.reddot.droid.slideshow.PanImagePagerAdapter;
import de.belrivik.reddot.droid.slideshow.SlideshowIndicatorView;
import de.belrivik.reddot.droid.util.Boast;
import de.belrivik.reddot.droid.util.Helper;

public class SlideshowBlockDataBinder extends AbstractContentDataBinder {

    /**
     * Used for screen metrics and resources at create time, and handed to each new pager adapter
     * at bind time.
     */
    private final Context mContext;
    /**
     * Set in createViewHolder and read in bindViewHolder, so a holder must be created by this
     * binder before any bind uses the value.
     */
    private int mImageSize;
    private static final String KEY_PAGE_POSITION = "key_page_position";
    
    public SlideshowBlockDataBinder(Context context){
        mContext = context;
    }
    
    /**
     * Returning true asks for a per-item Bundle, which bindViewHolder uses to save and restore the
     * current page.
     */
    @Override
    public boolean needsBundle() {
        return true;
    }
    
    @Override
    public ContentViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_slideshow_pager, parent, false);
        
        // screensize
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        
        // subtract bar height and status bar height from the available height
        int extraHeight = mContext.getResources().getDimensionPixelSize(R.dimen.redbar_height);
        // The status bar height is looked up by name from the platform's resources. An id of 0
        // means it was not found, and then only the red bar height is subtracted.
        int statusBarHeightId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0)
            extraHeight += mContext.getResources().getDimensionPixelSize(statusBarHeightId);
        // Example: a 1080x1920 screen with a 150 px red bar and a 75 px status bar gives
        // extraHeight 225, a view of 1080x1695, and an image size of 1920.
        mImageSize = Math.max(metrics.widthPixels, metrics.heightPixels);
        view.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels, metrics.heightPixels - extraHeight));
        
        return new DataViewHolder(view);
    }
    
    @Override
    public void bindViewHolder(ContentViewHolder holder, Object vo, Bundle bundle, boolean scroll) {
        final SlideshowVO slideshowVO = (SlideshowVO) vo;
        final DataViewHolder dataViewHolder = (DataViewHolder) holder;
        
        // Holders are recycled, so the indicator count and selection are reset to page 0 on every
        // bind.
        dataViewHolder.getIndicator().setCount(slideshowVO.items.size());
        dataViewHolder.getIndicator().onPageSelected(0);
        
        // Clearing drops the listeners from an earlier bind, which still reference the old adapter
        // and VO. The indicator is added back first, so it sees each page change before the
        // listener below.
        dataViewHolder.getPager().clearOnPageChangeListeners();
        dataViewHolder.getPager().addOnPageChangeListener(dataViewHolder.getIndicator());
        
        final PanImagePagerAdapter pagerAdapter = new PanImagePagerAdapter(mContext, slideshowVO, mImageSize);
        dataViewHolder.getPager().setAdapter(pagerAdapter);
        dataViewHolder.getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                
                // Heavy work only loads page 0, so every other page's image is requested here when
                // that page is selected.
                pagerAdapter.requestImageForPosition(position);
                
                Boast.hide();
                // The saved position lets a later bind of the same item return to this page
                // through the setCurrentItem call at the end.
                bundle.putInt(KEY_PAGE_POSITION, position);
                
                SlideshowItemVO slideshowItemVO = slideshowVO.items.get(position);
                // A page with an empty label leaves the current title unchanged. The label must
                // not be null.
                if (slideshowItemVO.label.length() > 0) {
                    EventBus.getDefault().post(new EventBar.SetTitle(slideshowItemVO.label, slideshowItemVO.sublabel));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        
        // animated attention indicator, fades out after a delay or on click
        final ImageView detailAttentionImage = dataViewHolder.getDetailAttentionImage();
        // Recycled holders may still carry the hidden, faded state of an earlier bind.
        detailAttentionImage.setVisibility(View.VISIBLE);
        // An earlier bind may have faded it out.
        detailAttentionImage.setAlpha(1f);
        detailAttentionImage.setBackgroundResource(R.drawable.detail_attention_animated);
        // The animation is started in a posted Runnable, so it runs on a later pass of the view's
        // message loop, after the background above is in place.
        detailAttentionImage.post(new Runnable() {
            public void run() {
                AnimationDrawable frameAnimation = (AnimationDrawable) detailAttentionImage.getBackground();
                frameAnimation.setCallback(detailAttentionImage);
                // Passing restart=true makes the frame animation begin again from its first frame.
                frameAnimation.setVisible(true, true);
                frameAnimation.start();
            }
        });
        
        Helper.createTouchDelegate(detailAttentionImage, 1.5f);
        detailAttentionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventContent.SlideshowAttentionClick());
                
                // Tapping posts an event and fades the image to transparent over the configured
                // duration.
                ViewPropertyAnimator.animate(detailAttentionImage).setDuration(mContext.getResources().getInteger(R.integer.detail_attention_duration)).alpha(0);
            }
        });
        
        // Without a tap, the same fade starts by itself after the configured delay.
        ViewPropertyAnimator.animate(detailAttentionImage).setStartDelay(mContext.getResources().getInteger(R.integer.detail_attention_delay)).setDuration(mContext.getResources().getInteger(R.integer.detail_attention_duration)).alpha(0);
        
        // Preload only first image
        dataViewHolder.setHeavyWorkListener(new ContentViewHolder.HeavyWorkListener() {
            @Override
            public void run() {
                pagerAdapter.requestImageForPosition(0);
            }
        });
        // While the list is scrolling, the first-image preload is not started here. It runs only
        // when doHeavyWork is called on the holder later.
        if (!scroll)
            dataViewHolder.doHeavyWork();
        
        // readjust page_position if needed
        if (bundle != null)
            dataViewHolder.getPager().setCurrentItem(bundle.getInt(KEY_PAGE_POSITION, 0), false);
    }
    
    /**
     * Looks up the pager, indicator and attention image once per inflated view, so rebinding does
     * not search the view tree again.
     */
    static class DataViewHolder extends ContentViewHolder {
        private final ViewPager mPager;
        private final SlideshowIndicatorView mIndicator;
        private final ImageView mDetailAttentionImage;

        public DataViewHolder(View itemView) {
            super(itemView);
            mPager = (ViewPager) itemView.findViewById(R.id.frag_slideshow_pager);
            mIndicator = (SlideshowIndicatorView) itemView.findViewById(R.id.frag_slideshow_page_indicator);
            mDetailAttentionImage =  (ImageView) itemView.findViewById(R.id.frag_slideshow_attention);
        }
        public ViewPager getPager() {
            return mPager;
        }
        public SlideshowIndicatorView getIndicator() {
            return mIndicator;
        }
        public ImageView getDetailAttentionImage() {
            return mDetailAttentionImage;
        }
    }

}
