/*
 * Supplies slideshow pages for a ViewPager, each inflated from a layout holding a
 * BetterPanImageView, and loads a page's image only when asked. mImages tracks the image views of
 * the pages currently instantiated, keyed by position. requestImageForPosition loads at once when
 * that page exists; otherwise it remembers the position in mImageRequests, which instantiateItem
 * checks so the load happens once the page is created.
 */
package de.belrivik.reddot.droid.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.data.DataRequest;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowItemVO;
import de.belrivik.reddot.droid.data.vo.slideshow.SlideshowVO;
import de.belrivik.reddot.droid.util.Boast;
import de.belrivik.reddot.droid.util.SparseIterator;

import java.util.ArrayList;

public class PanImagePagerAdapter extends PagerAdapter {

	private SparseArray<BetterPanImageView> mImages;
	private ArrayList<Integer> mImageRequests;
	private SlideshowVO mSlideshowVO;
	private final Context mContext;
	/**
	 * Width and height in pixels passed to every image request.
	 */
	private final int mImageSize;

	public PanImagePagerAdapter(Context context, SlideshowVO slideshowVO, int imageSize) {
		this.mContext = context;
		this.mSlideshowVO = slideshowVO;
		this.mImageSize = imageSize;
		this.mImages = new SparseArray<BetterPanImageView>();
		this.mImageRequests = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		return this.mSlideshowVO.items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		ViewGroup layout = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.compound_slideshow_pan_item, null);

		BetterPanImageView imageView = (BetterPanImageView) layout.findViewById(R.id.compound_slideshow_pan_item_imageView);
		// The entry for a position is replaced when the page is instantiated again. destroyItem
		// removes it, so a request for a destroyed page is queued for its next instantiation.
		this.mImages.put(position, imageView);
		
		collection.addView(layout);
		
		// Positions stay in mImageRequests after loading, so a requested page is loaded again
		// whenever it is instantiated, subject to the drawable check in loadImageForPosition.
		if(this.mImageRequests.contains(position)) {
			loadImageForPosition(position);
		}
		
		final SlideshowItemVO itemVO = this.mSlideshowVO.items.get(position);
		
		// Pages with an empty caption get no click listener.
		if(!itemVO.caption.isEmpty()) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Boast.makeText(mContext, itemVO.caption, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		return layout;
	}
	
	public void requestImageForPosition(int position) {
		final BetterPanImageView imageView = this.mImages.get(position);
		
		if(imageView != null) {
			loadImageForPosition(position);
		}
		else {
			this.mImageRequests.add(position);
		}
	}
	
	/**
	 * Starts a fetch only for an instantiated page whose view has no drawable yet, so repeated
	 * calls for a filled page do nothing; the callback sets the bitmap on the view captured here.
	 */
	public void loadImageForPosition(int position) {
		final BetterPanImageView imageView = this.mImages.get(position);
		if(imageView != null && imageView.getDrawable() == null) {
			final SlideshowItemVO itemVO = this.mSlideshowVO.items.get(position);
			DataRequest.getImage(imageView, itemVO.image, false, true, this.mImageSize, this.mImageSize, false, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					imageView.setImageBitmap(bm);
				}
			});
		}
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
		// Removing the entry makes a later requestImageForPosition for this page queue instead of
		// loading into a discarded view.
		this.mImages.remove(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself, so an identity comparison matches a
		// page to its view.
		return view == object;
	}
	
	/**
	 * Covers the views of the pages currently instantiated.
	 */
	public SparseIterator<BetterPanImageView> getAllImages() {
		return new SparseIterator<BetterPanImageView>(this.mImages);
	}
}
