/*
 * Builds a custom window title for an Activity, chosen by a type from 0 to 6. The constructor runs
 * constructCommon, which requests the custom-title feature and picks the theme and title layout.
 * It then sets the content layout, and init installs the title layout and sets it up for the type.
 * The order matters, because Android requires the feature request before setContentView and
 * setFeatureInt after it. Touches on the title field are turned into pressed-state drawables and
 * onAction calls to the registered listener.
 */
package com.lge.sns.client.cc;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.InfoUtil;

public class Sns_Lime_Common_Title implements View.OnTouchListener {

	Activity currentActivity;
	Window currentWindow;
	/**
	 * Title layout given to setFeatureInt, which constructCommon may replace according to the
	 * type; it is separate from the content layout passed to the constructor.
	 */
	private int layoutValue = R.layout.lime_title_view_layout;
	private int state = 100;
	private Button leftButton = null;
	private Button rightButton = null;
	private RelativeLayout rlTitle = null;
	private TextView titleTextview = null;

	private ImageView titleImage;

	private int titleType;
	private CharSequence title;
	private CharSequence subTitle;

	// search
	private Sns_Lime_Common_SearchView mrSearchView;
	private int gaugeValue;
	private int progressMaxValue = 100;

		
	/**
	 * The layoutValue parameter is the Activity's content layout and shadows the field that holds
	 * the title layout.
	 */
	public Sns_Lime_Common_Title(Activity activity, int layoutValue, int type,
			CharSequence title) {

		constructCommon(activity, type, title);
		activity.setContentView(layoutValue);
		init();

	}

	private void constructCommon(Activity activity, int type, CharSequence title) {

		// Types outside 0..6 throw before any state is set.
		if (!(type >= 0 && type <= 6))
			throw new IndexOutOfBoundsException();

		this.currentActivity = activity;
		this.titleType = type;
		this.title = title;

		if (activity == null)
			return;
		currentActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // custom
																			// title
																			// 사용
																			// 하기
		currentWindow = activity.getWindow();

		if (type == 3) {
			this.currentActivity.setTheme(R.style.Theme_TitleSizeMulti);

			layoutValue = R.layout.lime_titlemulti_view_layout;
		} else {
			this.currentActivity.setTheme(R.style.Theme_TitleSize);

			if (type == 6
					|| type == 5)
				layoutValue = R.layout.lime_search_main_layout;
		}

		// For type 4, Theme_NoTitle is set after Theme_TitleSize and replaces it, while the
		// default title layout is kept.
		if (type == 4) {
			this.currentActivity.setTheme(R.style.Theme_NoTitle);

		}

	}

	public void setTitleListener(Sns_Lime_Common_Title_Listener listener) {
		this.listener = listener;
	}

	private Sns_Lime_Common_Title_Listener listener;

	/**
	 * Down shows the pressed drawable and up restores the normal one, then notifies the listener.
	 * Returning true consumes every event, so the touched view gets no other touch handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (leftButton != null && view == leftButton) {
				leftButton.setBackgroundResource(R.drawable.general_header_btn_left_pre);
			} else if (rightButton != null && view == rightButton) {
				rightButton.setBackgroundResource(R.drawable.facebook_btn_sel_all_pre);
			}

			break;

		case MotionEvent.ACTION_UP:

			if (leftButton != null && view == leftButton) {
				leftButton.setBackgroundResource(R.drawable.general_header_btn_left_nor);
			} else if (rightButton != null && view == rightButton) {
				rightButton.setBackgroundResource(R.drawable.facebook_btn_sel_all_nor);
			}
			if (listener != null) {
				listener.onAction(view);
			}

			break;
		}

		return true;
	}

	/**
	 * Type 5 or 6 sets up the search view with that type, types 1 and 3 make the title field
	 * touchable, type 2 shows the spinner, and types 0 and 4 do nothing more.
	 */
	private void init() {

		currentWindow.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutValue);

		setTitleText(title);

		switch (titleType) {
		case 5:
		case 6:
			// add search view
			mrSearchView = ((Sns_Lime_Common_SearchView) currentActivity
					.findViewById(R.id.searchHeaderView));
			mrSearchView.setType(titleType);
			break;
		case 3:
			setTitleClick();
			break;
		case 1:
			setTitleClick();
			break;
		case 2:
			addCircleProgress();
			break;
		}

	}

	private ProgressBar mTitleProgressBar;

	/**
	 * The spinner is looked up once and cached; removeCircleProgress and getCirCleProgress share
	 * the same lazy lookup.
	 */
	public void addCircleProgress() {
		if (mTitleProgressBar == null)
			mTitleProgressBar = (ProgressBar) currentActivity
					.findViewById(R.id.title_circle_progress);
		mTitleProgressBar.setVisibility(View.VISIBLE);
	}

	public void removeCircleProgress() {
		if (mTitleProgressBar == null)
			mTitleProgressBar = (ProgressBar) currentActivity
					.findViewById(R.id.title_circle_progress);
		mTitleProgressBar.setVisibility(View.GONE);
	}

	public ProgressBar getCirCleProgress() {
		if (mTitleProgressBar == null)
			mTitleProgressBar = (ProgressBar) currentActivity
					.findViewById(R.id.title_circle_progress);
		return mTitleProgressBar;
	}

	public void setTitleText(CharSequence title) {
		this.title = title;
		if (currentActivity != null) {
			// The marquee is set up only on the first lookup: single line, endless repeat (-1),
			// and selected, which the marquee needs in order to scroll.
			if (titleTextview == null) {
				titleTextview = ((TextView) currentActivity
						.findViewById(R.id.mainTitle));
				titleTextview.setSingleLine();
				titleTextview.setMarqueeRepeatLimit(-1);
				titleTextview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				titleTextview.setSelected(true);
			}
			// A null title keeps the text already shown.
			if (title != null) {
				titleTextview.setText(title.toString());
			}
			if(InfoUtil.isOptimusGuiEnabled()) {
				titleTextview.setTextSize(16);
			}
		}

	}

	public void setTitleIcon(String snsId) {
		if (snsId == null || currentActivity == null) {
			return;
		}

		if (titleImage == null) {
			titleImage = (ImageView) currentActivity
					.findViewById(R.id.title_image);
			// The icon view is made visible only when it is first looked up.
			titleImage.setVisibility(View.VISIBLE);
		}

		titleImage.setImageResource(UIConst.getTitleIconResourceId(snsId));
	}

	public TextView getTitleTextView() {
		return this.titleTextview;
	}

	public void setSubTitleText(CharSequence title) {
		subTitle = title;
		if (currentActivity != null) {
			TextView textview = (TextView) currentActivity
					.findViewById(R.id.subTitle_multi);

			// Skipped silently when the current layout has no subtitle view.
			if (textview != null) {
				textview.setText(title);

			}
		}

	}

	public void setTitleBackground(int resid) {

		currentActivity.findViewById(R.id.title_custom_screen)
				.setBackgroundResource(resid);

	}

	public void setTitleClick() {
		rlTitle = (RelativeLayout) currentActivity
				.findViewById(R.id.title_field);
		if (rlTitle != null) {
			rlTitle.setVisibility(View.VISIBLE);
			rlTitle.setOnTouchListener(this);
		}
	}

	public Button getLeftButton() {
		return this.leftButton;
	}

	public Button getRightButton() {
		return this.rightButton;
	}

	public int getProgressValue() {
		return this.gaugeValue;
	}

	/**
	 * mrSearchView is set by init only for types 5 and 6, so this needs one of those types.
	 */
	public void setProgressValue(int value) {
		gaugeValue = value;
		mrSearchView.setProgress(value);

	}

	/**
	 * Matches the 100 cap that the search view applies in setProgress.
	 */
	public int getProgressMaxValue() {
		return this.progressMaxValue;
	}

}
