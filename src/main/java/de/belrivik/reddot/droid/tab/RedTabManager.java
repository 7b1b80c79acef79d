/*
 * Builds a horizontally scrolling row of tab buttons from an array of strings and keeps the active
 * one centred. The row stays hidden and fully transparent until its first layout; it then selects
 * the initial tab, becomes visible and fades in. The first and last buttons get extra padding so
 * that they too can scroll to the centre. Button clicks notify the listener, and ViewPager
 * scrolling changes the active tab.
 */
package de.belrivik.reddot.droid.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewPropertyAnimator;

import de.belrivik.reddot.droid.R;
import de.belrivik.reddot.droid.util.RedGlobalLayoutListener;

import java.util.ArrayList;

public class RedTabManager implements ViewPager.OnPageChangeListener
{
	public interface OnTabClickListener
	{
		void OnTabClicked(int index);
	}

	private final String          TAG = "REDDOT_COMPETITION_TABMANAGER";

	private final Context         mContext;
	private final LayoutInflater  mInflater;
	private final LinearLayout    mTabLayout;
	private final HorizontalScrollView      mTabRoot;
	private Button               mCurrentBtn;
	private String[]              mContent;
	/**
	 * Buttons in content order; a button's position in this list is the tab index reported to the
	 * listener.
	 */
	private ArrayList<Button>     mButtons;
	
	private final OnTabClickListener mOnTabClickListener;

	public RedTabManager(Context context, View viewRoot, String[] content, final int selectedIndex, OnTabClickListener onTabClickListener)
	{
		this.mContext = context;
		this.mContent = content;
		this.mOnTabClickListener = onTabClickListener;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//
		// Build the Menu with the given content
		//
		mTabRoot = (HorizontalScrollView) viewRoot.findViewById(R.id.compound_tab_root);
		mTabLayout = (LinearLayout) viewRoot.findViewById(R.id.compound_tab_layout);
		mTabLayout.setVisibility(View.INVISIBLE);
		mButtons = new ArrayList<Button>();

		viewRoot.setAlpha(0);

		for (int i = 0; i < mContent.length; i++)
		{
			String item = mContent[i];

			Button btn = (Button) mInflater.inflate(R.layout.compound_tabbutton, mTabLayout, false);
			btn.setOnClickListener(btnClickHandler);
			mButtons.add(btn);
			mTabLayout.addView(btn);

			btn.setText(item);

			// With a single item only this branch runs, so only the left padding is applied.
			// Example: a 1080 px wide root and a 200 px button give 540 - 100 = 440 px of left
			// padding.
			if (i == 0)
			{
				//
				// Left padding lets the first item scroll to the center
				//
				new RedGlobalLayoutListener(btn)
				{
					@Override
					public void onGlobalLayout(View view)
					{
						// The existing right padding is kept, so the right-padding listener and
						// this one can run in either order.
						int paddingRight = mTabLayout.getPaddingRight();
						int paddingLeft = mTabRoot.getWidth() / 2 - view.getWidth() / 2;
						mTabLayout.setPadding(paddingLeft, 0, paddingRight, 0);

						dismissListener();
					}
				};
			}
			else if (i == mContent.length - 1)
			{
				//
				// Right padding lets the last item scroll to the center
				//
				new RedGlobalLayoutListener(btn)
				{
					@Override
					public void onGlobalLayout(View view)
					{
						int paddingRight = mTabRoot.getWidth() / 2 - view.getWidth() / 2;
						int paddingLeft = mTabLayout.getPaddingLeft();
						mTabLayout.setPadding(paddingLeft, 0, paddingRight, 0);

						dismissListener();
					}
				};
			}
		}

		// Runs once after the first layout, when the buttons have their widths. It selects the
		// starting tab, shows the row, and fades the root from alpha 0 to 1 over 300 ms after a
		// 150 ms delay.
		new RedGlobalLayoutListener(mTabLayout)
		{
			@Override
			public void onGlobalLayout(View view)
			{
				setActiveTab(selectedIndex);
				view.setVisibility(View.VISIBLE);

				ViewPropertyAnimator.animate(viewRoot).setStartDelay(150).setDuration(300).alpha(1);

				dismissListener();
			}
		};
	}

	/**
	 * Sets the given tab item to active state and scrolls it to the center
	 * 
	 * @param index index of the tab to activate
	 */
	public void setActiveTab(int index)
	{
		if (mCurrentBtn != null)
		{
			mCurrentBtn.setBackgroundResource(R.drawable.button_tabbar_states_normal);
		}

		// An index outside 0..count-1 makes the list throw; the previous button was already reset
		// to its normal background.
		final Button btn = mButtons.get(index);
		btn.setBackgroundResource(R.drawable.button_tabbar_states_active);

		new RedGlobalLayoutListener(btn)
		{
			@Override
			public void onGlobalLayout(View view)
			{
				// Scrolls so the button's centre sits at the middle of the root. Example: left
				// 800, width 200, root 1080 give 800 - 540 + 100 = 360.
				int scrollPos = view.getLeft() - mTabRoot.getWidth() / 2 + view.getWidth() / 2;
				mTabRoot.scrollTo(scrollPos, 0);

				dismissListener();
			}
		};

		mCurrentBtn = btn;
	}

	private View.OnClickListener btnClickHandler = new View.OnClickListener() {
		@Override
		public void onClick(View view)
		{
			// The clicked view's index in mButtons becomes the tab index; the listener is told
			// before the tab is highlighted.
			int index = mButtons.indexOf(view);

			mOnTabClickListener.OnTabClicked(index);
			setActiveTab(index);
		}
	};

	@Override
	public void onPageScrolled(int position, float pageOffset, int pageOffsetPixels)
	{
		// Rounding switches the tab halfway through a swipe: position 2 with offset 0.6 gives 3.
		// This runs on every scroll callback, so setActiveTab is called many times during one
		// swipe.
		int approxIndex = Math.round(position + pageOffset);
		setActiveTab(approxIndex);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{	
	}
}
