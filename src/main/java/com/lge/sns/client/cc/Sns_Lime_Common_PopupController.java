/*
 * Builds a popup dialog's window content from settings gathered beforehand, picking a layout
 * branch from an integer dialog type: 1 toast, 2 list, 3 spinner progress, 4 horizontal progress,
 * 5 seek bar, 6 custom view, anything else a normal title and message popup. PopupParams collects
 * values builder-style, and its apply copies them into a controller, building the list view and
 * adapter early. installContent then inflates the base layout and reads those fields once, so
 * apply and the setters must run first. Button clicks go through a Handler: the button's stored
 * Message is sent first, then a dismiss message is posted.
 */
package com.lge.sns.client.cc;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lge.sns.R;

import java.lang.ref.WeakReference;

/**
 * Not a view itself; it needs the dialog's DialogInterface and Window, and every setup step looks
 * views up in that window after installContent has set its content.
 */
public class Sns_Lime_Common_PopupController {
	private final Context mContext;
	private final DialogInterface mDialogInterface;
	private final Window mWindow;
	
	private CharSequence mTitle;
	private CharSequence mMessage;
	private ListView mListView;
	/**
	 * -1 means no checked row; setupListDialog checks and selects only values above -1.
	 */
	private int mCheckedItem = -1;
	/**
	 * Read once by setupContent; 0 and any value outside 1 to 6 give the normal popup.
	 */
	private int mDialogType = 0;
	private View mView;
	/**
	 * Set true only by the five-argument setCustomView; it makes setupCustomDialog fill the window
	 * and place the view through decor padding.
	 */
	private boolean mViewPositionSpecified = false;
	
	private ProgressBar mProgress;
	/**
	 * These fields cache progress settings given before the progress bar view exists;
	 * setupHorizontalProgressDialog replays max, value and indeterminate once it has found the
	 * bar.
	 */
	private int mProgressVal;
	private int mProgressMax;
	private int mProgressIncrementBy;
	private boolean mProgressIndeterminate;
	
	private SeekBar.OnSeekBarChangeListener mSeekListener;
	/**
	 * setProgressVal writes straight to mProgress only while this flag is true, so it must not be
	 * true before the bar has been found.
	 */
	public boolean mProgressStarted;
	
	/**
	 * Position and size are used only by the custom dialog type; width and height fall back to
	 * WRAP_CONTENT when no position was given.
	 */
	private int mViewX;
	private int mViewY;
	private int mViewWidth;
	private int mViewHeight;

	private Button mButtonLeft;
	private CharSequence mButtonLeftText;
	/**
	 * A template Message, copied on each click; when built by setButton from a listener, its
	 * target is mButtonHandler.
	 */
	private Message mButtonLeftMessage;

	private Button mButtonRight;
	private CharSequence mButtonRightText;
	private Message mButtonRightMessage;

	private Handler mButtonHandler;
	
	private TextView mTitleView;  
    private TextView mMessageView;
    private ListAdapter mAdapter;
	
	/**
	 * Copies the stored message with Message.obtain, so the template stays reusable for later
	 * clicks while the copy is consumed by sendToTarget.
	 */
	View.OnClickListener mButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Message m = null;
			// A caller-supplied message needs a target Handler, because sendToTarget delivers to
			// it.
			if (v == mButtonLeft && mButtonLeftMessage != null) {
				m = Message.obtain(mButtonLeftMessage);
			} else if (v == mButtonRight && mButtonRightMessage != null) {
				m = Message.obtain(mButtonRightMessage);
			}
			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are
			// executed
			mButtonHandler.obtainMessage(1,
					mDialogInterface).sendToTarget();
		}
	};

	/**
	 * Used only by the toast type: tapping the toast body dismisses at once, with no button
	 * messages involved.
	 */
	View.OnClickListener mToastListener = new View.OnClickListener() {
		public void onClick(View v) {
				mDialogInterface.dismiss();
		}
	};

	/**
	 * Holds the dialog only weakly; if it has been collected, mDialog.get() returns null and that
	 * null is what the listener receives.
	 */
	private static final class ButtonHandler extends Handler {
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// BUTTON_POSITIVE and BUTTON_NEGATIVE are negative platform constants, so they cannot
			// clash with the dismiss code 1 used by mButtonListener.
			switch (msg.what) {
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_POSITIVE:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;
			// Dismiss request posted after each button click; obj is the DialogInterface given to
			// the controller.
			case 1:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}
	
	/* DialogInterface.BUTTON_POSITIVE: Popup Left Button, DialogInterface.BUTTON_NEGATIVE: Popup Right Button */
	public Sns_Lime_Common_PopupController(Context context, DialogInterface di, Window window) {
		mContext = context;
		mDialogInterface = di;
		mWindow = window;
		// The no-argument Handler constructor binds to the current thread's Looper, so the
		// controller must be built on a Looper thread, and button messages run there.
		mButtonHandler = new ButtonHandler(di);
	}

	public void installContent() {
		// requestFeature has to come before setContentView; Window throws if a feature is
		// requested after content is set.
		mWindow.requestFeature(Window.FEATURE_NO_TITLE);
		mWindow.setContentView(R.layout.lime_popupdialog_layout);
		// Clearing the decor background leaves only the drawables of the inflated popup layout
		// visible.
		mWindow.getDecorView().setBackgroundDrawable(null);
		setupView();
	}
	
	/**
	 * Before installContent this only stores the title; afterwards it also updates whichever view
	 * setup put in mTitleView, which is the progress text for types 4 and 5.
	 */
	public void setTitle(CharSequence title) {
		mTitle = title;
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}
	
	/**
	 * mMessageView is the normal message view or the toast text; for the other types it stays
	 * null, so only the field changes.
	 */
	public void setMessage(CharSequence message) {
		mMessage = message;
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}
	
	/**
	 * Set the view to display in dialog.
	 */
	public void setCustomView(View view) {
		mView = view;
		// Resets any earlier positioned call, so the view is wrapped and placed by the default
		// layout.
		mViewPositionSpecified = false;
		mViewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		mViewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * Set the position coordinate, size of view to display in dialog.
	 */
	public void setCustomView(View view, int x, int y, int width, int height) {
		mView = view;
		mViewPositionSpecified = true;
		mViewX = x;
		mViewY = y;
		mViewWidth = width;
		mViewHeight = height;
	}
	
	/**
	 * Has an effect only before installContent, since setupContent reads the type once.
	 */
	public void setDialogType(int popupDialogtype) {
		mDialogType = popupDialogtype;
	}
	
	/**
	 * Without the started flag the value is only cached, even when the bar already exists.
	 */
	public void setProgressVal(int progressval) {
		if (mProgressStarted == true) {
			mProgress.setProgress(progressval);
		}
		else {
			mProgressVal = progressval;
		}
	}
	
	/**
	 * Once mProgress is found, types 4 and 5 go to the bar; otherwise the max is cached for
	 * setupHorizontalProgressDialog.
	 */
	public void setProgressMax(int progressMax) {
		if (mProgress != null) {
			mProgress.setMax(progressMax);
		}
		else {
			mProgressMax = progressMax;
		}
	}
	
	public void setIndeterminate(boolean indeterminate) {
		if (mProgress != null) {
			mProgress.setIndeterminate(indeterminate);
		}
		else {
			mProgressIndeterminate = indeterminate;
		}
	}
	
	/**
	 * Before the bar exists, increments add up: two calls with 5 leave mProgressIncrementBy at 10.
	 */
	public void setIncrementProgressBy(int diff) {
		if (mProgress != null) {
			mProgress.incrementProgressBy(diff);
		}
		else {
			mProgressIncrementBy += diff;
		}
	}

	/**
	 * Set a listener to be invoked when the position dialog buttons is pressed.
	 */
	public void setButton(int whichButton, CharSequence text,
			DialogInterface.OnClickListener listener, Message msg) {

		// With a listener but no message, builds one aimed at mButtonHandler whose what is the
		// button code and whose obj is the listener, which handleMessage unpacks; with neither, a
		// click only dismisses.
		if (msg == null && listener != null) {
			msg = mButtonHandler.obtainMessage(whichButton, listener);
		}

		// BUTTON_POSITIVE maps to the left button and BUTTON_NEGATIVE to the right; any other
		// code, BUTTON_NEUTRAL included, throws.
		switch (whichButton) {
		case DialogInterface.BUTTON_NEGATIVE:
			mButtonRightText = text;
			mButtonRightMessage = msg;
			break;
		case DialogInterface.BUTTON_POSITIVE:
			mButtonLeftText = text;
			mButtonLeftMessage = msg;
			break;

		default:
			throw new IllegalArgumentException("Button does not exist");
		}
	}
	
	/**
	 * Always false, so key events are never consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	private void setupView() {
		setupContent();
		// Types 1 and 3 set up their own button panel
		if (mDialogType != 1 &&
			mDialogType != 3) {
			boolean hasButtons = setupButtons();
			View buttonPanel = mWindow.findViewById(R.id.popupbuttonPanel);
			// When neither button has text the whole panel is removed; the custom type may already
			// have hidden it.
			if (!hasButtons) {
				buttonPanel.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Panel lookups need installContent to have set the layout, otherwise findViewById returns
	 * null and the cast fails at use.
	 */
	private void setupContent() {
		LinearLayout maincontentPanel = (LinearLayout) mWindow
		.findViewById(R.id.popupMainPanel);
		
		if (mDialogType == 1) {
			setupToastDialog(maincontentPanel);
		}
		else if (mDialogType == 2) {
			setupListDialog(maincontentPanel);
		}
		else if (mDialogType == 3) {
			setupSpinnerProgressDialog(maincontentPanel);
		}
		else if (mDialogType == 4) {
			setupHorizontalProgressDialog(maincontentPanel);
		}
		else if (mDialogType == 5) {
			setupSeekProgressDialog(maincontentPanel);
		}
		else if (mDialogType == 6) {
			setupCustomDialog(maincontentPanel);
		}
		else {
			setupNormalDialog(maincontentPanel);
		}
	}
	
	private void setupNormalDialog(LinearLayout contentPanel) {
		
		mTitleView = (TextView) mWindow.findViewById(R.id.popupTitle);
		
		boolean hasTextTitle = !TextUtils.isEmpty(mTitle) ? true : false;
		
		// Empty and null titles both hide the title view.
		if (hasTextTitle) {
			mTitleView.setText(mTitle);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
		
		mMessageView = (TextView) mWindow.findViewById(R.id.popupmessage);
		
		if (mMessageView != null) {
			if (mMessage != null) {
				mMessageView.setText(mMessage);
				mMessageView.setText(mMessage);
			
				// Grow the message area with the text length, up to 8 extra lines
				int aline = mMessage.length() / 30; 
			    if (aline >8) {
			    	aline = 8;
			    }
			
				// The cast holds only while the message view's parent in the layout is a
				// LinearLayout.
				LinearLayout.LayoutParams mMessageViewparams = (LinearLayout.LayoutParams) mMessageView.getLayoutParams();
			
				// Example: a 95-character message gives 95/30 = 3, so 32*3+85 = 181 px; 270 or
				// more characters are capped at 8 lines, 341 px.
				mMessageViewparams.height = 32*aline +85;
				mMessageView.setLayoutParams(mMessageViewparams);
			}
			else {
				mMessageView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Hides the base title and message, shows only the inflated toast body, and hides buttons even
	 * if button text was set.
	 */
	private void setupToastDialog(LinearLayout contentPanel) {
		mWindow.findViewById(R.id.popupTitle).setVisibility(View.GONE);
		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		LinearLayout toastView = (LinearLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lime_popupdialog_toast_layout, null);
		toastView.setOnClickListener(mToastListener);
		// Inflating with a null root leaves the view without LayoutParams; addView supplies
		// LinearLayout defaults, which the cast below depends on.
		contentPanel.addView(toastView);
		contentPanel.setBackgroundDrawable(null);
		mMessageView = (TextView) mWindow.findViewById(R.id.popuptoastmessage);
		if (!TextUtils.isEmpty(mMessage)) {
			mMessageView.setText(mMessage);

			LinearLayout.LayoutParams mtoastViewparams = (LinearLayout.LayoutParams) toastView.getLayoutParams();
		
			// Trimmed text over 30 characters gets a left-aligned 400x120 box pushed down 576 px;
			// shorter text, for example five characters, gets a centered 250x100 box padded 616 px
			// down.
			if (TextUtils.getTrimmedLength(mMessage) > 30) {
				mMessageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);	
				mtoastViewparams.height = 120;
				mtoastViewparams.width = 400;
				mtoastViewparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				mtoastViewparams.weight = 1.0f;
				toastView.setLayoutParams(mtoastViewparams);
				mWindow.getDecorView().setPadding(15,576,5,5);
			}
			else {
				mMessageView.setGravity(Gravity.CENTER);
				mtoastViewparams.height = 100;
				mtoastViewparams.width = 250;
				toastView.setLayoutParams(mtoastViewparams);
				mWindow.getDecorView().setPadding(60,616,15,10);
			}
			
		}	
		// setupView skips setupButtons for this type, so nothing shows this panel again.
		mWindow.findViewById(R.id.popupbuttonPanel).setVisibility(View.GONE);
	}
	
	private void setupListDialog(LinearLayout contentPanel) {		
		mTitleView = (TextView) mWindow.findViewById(R.id.popupTitle);
		boolean hasTextTitle = !TextUtils.isEmpty(mTitle) ? true : false;
		// -2 is WRAP_CONTENT, used in portrait; landscape caps the list at 260 px.
		int listHeight = -2;
		// Unlike the normal type, an empty title leaves the title view visible.
		if (hasTextTitle) {
			mTitleView.setText(mTitle);
		}
		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		
		Display display =
		    mWindow.getWindowManager().getDefaultDisplay();
		
		if(display.getHeight() >display.getWidth()){
			listHeight = -2;
		}
		else {
			listHeight = 260;
		}
		
		// Expand Popup Layout width/height for list
		if(mListView != null){
			contentPanel.setPadding(11, 27, 11, 0);
			// The list is fixed at 350 px wide and inserted only when PopupParams built one.
			contentPanel.addView(mListView, new LinearLayout.LayoutParams(350, listHeight));
		}
		
		if (mListView != null) {
			// The adapter from createListView is attached here, and the checked row is set only
			// after it so that position exists.
			if (mAdapter != null) {
				mListView.setAdapter(mAdapter);
				if (mCheckedItem > -1) {
					mListView.setItemChecked(mCheckedItem, true);
					mListView.setSelection(mCheckedItem);
				}
			}
		}
	}
	
	/**
	 * The spinner layout carries its own background and text; the base background, title, message
	 * and buttons are removed.
	 */
	private void setupSpinnerProgressDialog(LinearLayout contentPanel) {
		RelativeLayout progressView = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lime_popupdialog_spinprogress_layout, null);
		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		mWindow.findViewById(R.id.popupTitle).setVisibility(View.GONE);
		contentPanel.setBackgroundDrawable(null);
		contentPanel.addView(progressView);
		progressView.setBackgroundResource(R.drawable.general_popup_bg);
		// Found through the window, so this lookup only works after the spinner layout has been
		// added.
		TextView spinProgressTextView = (TextView) mWindow.findViewById(R.id.spinProgressText);
		if (!TextUtils.isEmpty(mMessage)) {
			spinProgressTextView.setText(mMessage);
		}
		mWindow.findViewById(R.id.popupbuttonPanel).setVisibility(View.GONE);
	}
	
	private void setupHorizontalProgressDialog(LinearLayout contentPanel) {
		LayoutInflater mprogressInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		mWindow.findViewById(R.id.popupTitle).setVisibility(View.GONE);
		
		LinearLayout progressView = (LinearLayout) mprogressInflater.inflate(R.layout.lime_popupdialog_horizontalprogress_layout, null);
		contentPanel.addView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The title, not the message, is the label for this type.
		mTitleView = (TextView) mWindow.findViewById(R.id.hztProgressText);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(mTitle);
		}
		
		mProgress = (ProgressBar) mWindow.findViewById(R.id.progress_horizontal);
		
		if (mProgressMax > 0) {
			setProgressMax(mProgressMax);
		}
		
		// setProgressVal still reaches the bar only when mProgressStarted is true; otherwise this
		// just stores the same value again.
		if (mProgressVal > 0) {
			setProgressVal(mProgressVal);
		}
		// Always applied, so the default false is also pushed to the bar.
		setIndeterminate(mProgressIndeterminate);
	}

	private void setupSeekProgressDialog(LinearLayout contentPanel) {
		LayoutInflater mprogressInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		mWindow.findViewById(R.id.popupTitle).setVisibility(View.GONE);
		
		LinearLayout progressView = (LinearLayout) mprogressInflater.inflate(R.layout.lime_popupdialog_seekbarprogress_layout, null);
		// The seek layout is as wide as the popup dimension and fixed at 216 px high.
		contentPanel.addView(progressView, new ViewGroup.LayoutParams(mContext.getResources().getDimensionPixelSize(R.dimen.lime_popup_width), 216));
		mTitleView = (TextView) mWindow.findViewById(R.id.SeekBarProgressText);
		if (!TextUtils.isEmpty(mTitle)) {
			mTitleView.setText(mTitle);
		}
		
		mProgress = (ProgressBar) mWindow.findViewById(R.id.progress_seekbar);
		
		if (null != mProgress && mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            // mSeekListener comes from PopupParams.apply; when null, the bar gets no listener.
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
	}

	/**
	 * Drops the base title, message, background and padding, leaving only the custom panel and
	 * possibly the buttons.
	 */
	private void setupCustomDialog(LinearLayout contentPanel) { 
		mWindow.findViewById(R.id.popupTitle).setVisibility(View.GONE);
		mWindow.findViewById(R.id.popupmessage).setVisibility(View.GONE);
		contentPanel.setBackgroundDrawable(null);
		contentPanel.setPadding(0, 0, 0, 0);		

		if (mView != null) {
			
			LinearLayout	customPanel = (LinearLayout) mWindow.findViewById(R.id.popupcustomPanel);
			LinearLayout.LayoutParams customPanelparams = (LinearLayout.LayoutParams) customPanel.getLayoutParams();
			// mViewWidth and mViewHeight wrap the content unless the positioned setCustomView was called.
			customPanelparams.width = mViewWidth;
			customPanelparams.height = mViewHeight;
			// The same width and height size both the panel and the view, so a fixed width from
			// the positioned setter also narrows the button panel below.
			customPanel.addView(mView, new ViewGroup.LayoutParams(mViewWidth, mViewHeight));
			customPanel.setLayoutParams(customPanelparams);
			customPanel.setVisibility(View.VISIBLE);
			// Buttons with no text are also hidden individually later by setupButtons.
			if (TextUtils.isEmpty(mButtonLeftText) && TextUtils.isEmpty(mButtonRightText)) {
				mWindow.findViewById(R.id.popupbuttonPanel).setVisibility(View.GONE);
			}
			else {
				LinearLayout buttonpannel = (LinearLayout) mWindow.findViewById(R.id.popupbuttonPanel);
				LinearLayout.LayoutParams buttonPanelparams = (LinearLayout.LayoutParams) buttonpannel.getLayoutParams();
				buttonPanelparams.width = mViewWidth;
				buttonpannel.setLayoutParams(buttonPanelparams);
			}
		}
		
		if(mViewPositionSpecified) {
			// The window fills the screen and the decor padding places the view: x=20, y=100 puts
			// it 20 px from the left and 100 px from the top.
			mWindow.setLayout(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			/* Fullscreen window; the custom view is placed through the decor padding */
			mWindow.getDecorView().setPadding(mViewX, mViewY, 15, 15);
		}
	}
	
	/**
	 * Builds a two-bit mask of visible buttons: left only gives 1, right only gives 2, both give
	 * 3, and only 1 or 2 get the single-button style.
	 */
	private boolean setupButtons() {
		int BIT_BUTTON_LEFT = 1;
		int BIT_BUTTON_RIGHT = 2;
		
		int whichButtons = 0;
		
		mButtonLeft = (Button) mWindow.findViewById(R.id.popupbuttonleft);
		
		// Both buttons get the click listener, even when hidden for lacking text.
		mButtonLeft.setOnClickListener(mButtonListener);
			if (TextUtils.isEmpty(mButtonLeftText)) {
				mButtonLeft.setVisibility(View.GONE);
			} else {
				mButtonLeft.setText(mButtonLeftText);
				mButtonLeft.setVisibility(View.VISIBLE);
				whichButtons = whichButtons | BIT_BUTTON_LEFT;
			}
		
			mButtonRight = (Button) mWindow.findViewById(R.id.popupbuttonright);

		mButtonRight.setOnClickListener(mButtonListener);
			if (TextUtils.isEmpty(mButtonRightText)) {
				mButtonRight.setVisibility(View.GONE);
			} else {
				mButtonRight.setText(mButtonRightText);
				mButtonRight.setVisibility(View.VISIBLE);
				whichButtons = whichButtons | BIT_BUTTON_RIGHT;
			}
			
		if (whichButtons == BIT_BUTTON_LEFT) {
			setupOneButton(mButtonLeft);		
		}
		else if (whichButtons == BIT_BUTTON_RIGHT) {
			setupOneButton(mButtonRight);
		}

		return whichButtons != 0;
	}	

	/**
	 * Widens the lone button to the popup width and centers it; the cast needs its layout parent
	 * to be a LinearLayout.
	 */
	private void setupOneButton(Button button) {
		button.setBackgroundResource(R.drawable.lime_popup_onebutton);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
		params.width = mContext.getResources().getDimensionPixelSize(R.dimen.lime_popup_width);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.weight = 0.5f;
		button.setLayoutParams(params);
	}
	
	/**
	 * createListView casts the root of the inflated list layout to this class, so that layout must
	 * use it.
	 */
	public static class PopupListView extends ListView {

		/**
		 * Set from PopupParams.mPopupListOnMeasure in createListView.
		 */
		boolean mPopupListViewOnMeasure = true;

		public PopupListView(Context context)
		{
			super(context);
		}
		
		public PopupListView(Context context, AttributeSet attrs) 
		{
			super(context, attrs);
		}
		
		public PopupListView(Context context, AttributeSet attrs, int defStyle) 
		{
			super(context, attrs, defStyle);
		}
	}
	
	/**
	 * Holds settings until apply copies them into a controller; apply must run before
	 * installContent for them to show.
	 */
	public static class PopupParams {
		public final Context mContext;
		public final LayoutInflater mInflater;
		public int mIconId = -1;
		public CharSequence mTitle;
		public CharSequence mMessage;
		public CharSequence mLeftButtonText;
		public CharSequence mRightButtonText;
		public ListAdapter mAdapter;
		public CharSequence[] mItems;
		public View mView;
		public int mViewX, mViewY, mViewWidth, mViewHeight;
		public boolean mViewPositionSpecified = false;
		public Cursor mCursor;
		public boolean[] mCheckedItems;
		public boolean mIsMultiChoice;
		public boolean mIsSingleChoice;
		public int mDialogType;
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		public int mProgressMax;
		public int mProgressVal;
		public boolean mProgressIndeterminate;
		public SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
		public boolean mCancelable;
		public DialogInterface.OnClickListener mLeftButtonListener;
		public DialogInterface.OnClickListener mRightButtonListener;
		public DialogInterface.OnClickListener mOnClickListener;
		public DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;
		public AdapterView.OnItemSelectedListener mOnItemSelectedListener;
		public int mCheckedItem = -1;
		/**
		 * Cursor column whose int value 1 marks a multi-choice row as checked.
		 */
		public String mIsCheckedColumn;
		/**
		 * Cursor column holding the row labels for the cursor-backed adapters.
		 */
		public String mLabelColumn;
		public boolean mPopupListOnMeasure = true;
		public OnPrepareListViewListener mOnPrepareListViewListener;

		/**
		 * Called with the new list before its click listeners and choice mode are set, and before
		 * any adapter is attached.
		 */
		public static interface OnPrepareListViewListener {
			void onPrepareListView(
					ListView listView);
		}

		public PopupParams(Context context) {
			mContext = context;
			// Dialogs built from these params are cancelable unless changed.
			mCancelable = true;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Values are copied only when non-null, or for progress only when positive, so zero or
		 * null leaves the controller's defaults.
		 */
		public void apply(Sns_Lime_Common_PopupController dialog) {
			dialog.mDialogType = mDialogType;
			if (mTitle != null) {
				dialog.setTitle(mTitle);
			}

			if (mMessage != null) {
				dialog.setMessage(mMessage);
			}

			if (mLeftButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE,
						mLeftButtonText, mLeftButtonListener, null);
			}

			if (mRightButtonText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						mRightButtonText, mRightButtonListener, null);
			}

			// The list is built for any type, but only setupListDialog, type 2, adds it to the
			// window.
			if (mItems != null || mCursor != null || mAdapter != null) {
				createListView(dialog);
			}
			if (mView != null) {
				if (mViewPositionSpecified) {
					dialog.setCustomView(mView, mViewX, mViewY, mViewWidth,
							mViewHeight);
				} else {
					dialog.setCustomView(mView);
				}
			}

			// Before installContent mProgress is null, so these values are only cached.
			if (mProgressVal > 0) {
				dialog.setProgressVal(mProgressVal);
			}

			if (mProgressMax > 0) {
				dialog.setProgressMax(mProgressMax);
			}

			dialog.setIndeterminate(mProgressIndeterminate);

			if (mOnSeekBarChangeListener != null) {
				dialog.mSeekListener = mOnSeekBarChangeListener;
			}
		}

		/**
		 * Picks an adapter: multi-choice uses item arrays or a cursor with label and checked
		 * columns; otherwise a given mAdapter wins when there is no cursor, then mItems, with a
		 * cursor taking precedence over both.
		 */
		private void createListView(final Sns_Lime_Common_PopupController dialog) {
			final PopupListView listView = (PopupListView) mInflater.inflate(R.layout.lime_popupdialog_listview_layout, null);
			final ListAdapter adapter;
			int layout;

			if (mIsMultiChoice) {
				if (mCursor == null) {
					adapter = new ArrayAdapter<CharSequence>(mContext,
							R.layout.lime_popupdialog_list_multichoice_layout,
							R.id.listitemText, mItems) {
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							// getView only marks rows as checked and never clears them; a missing
							// mCheckedItems marks nothing.
							if (mCheckedItems != null) {
								boolean isItemChecked = mCheckedItems[position];
								if (isItemChecked) {
									listView.setItemChecked(position, true);
								}
							}
							return view;
						}
					};
				} else {
					adapter = new CursorAdapter(mContext, mCursor, false) {
						private final int mLabelIndex;
						private final int mIsCheckedIndex;

						{
							// The initializer runs after the CursorAdapter constructor, so
							// getCursor returns mCursor; getColumnIndexOrThrow throws
							// IllegalArgumentException when a column name is missing.
							final Cursor cursor = getCursor();
							mLabelIndex = cursor.getColumnIndexOrThrow(mLabelColumn);
							mIsCheckedIndex = cursor.getColumnIndexOrThrow(mIsCheckedColumn);
						}

						public void bindView(View view, Context context,
								Cursor cursor) {
							final CheckedTextView text = (CheckedTextView) view.findViewById(R.id.listitemText);
							text.setText(cursor.getString(mLabelIndex));
							// Checked only when the column equals 1; 0 and any other value uncheck
							// the row.
							listView.setItemChecked(cursor.getPosition(), cursor.getInt(mIsCheckedIndex) == 1);
						}

						public View newView(Context context, Cursor cursor,
								ViewGroup parent) {
							return mInflater.inflate(R.layout.lime_popupdialog_list_multichoice_layout, parent, false);
						}
					};
				}
			} else {
				layout = mIsSingleChoice ? R.layout.lime_popupdialog_list_singlechoice_layout: R.layout.lime_popupdialog_list_item_layout;
				if (mCursor == null) {
					adapter = mAdapter != null ? mAdapter: new ArrayAdapter<CharSequence>(mContext,layout, R.id.listitemText, mItems);
				} else {
					adapter = new SimpleCursorAdapter(mContext, layout,
							mCursor, new String[] { mLabelColumn },
							new int[] { R.id.listitemText });
				}
			}

			if (mOnPrepareListViewListener != null) {
				mOnPrepareListViewListener.onPrepareListView(listView);
			}

			/*
			 * The adapter is set on the ListView later, in setupListDialog().
			 */
			dialog.mAdapter = adapter;
			// Stored now and applied by setupListDialog after the adapter is attached.
			dialog.mCheckedItem = mCheckedItem;

			// A plain click listener takes precedence over the checkbox listener; it dismisses
			// after each click unless the list is single-choice.
			if (mOnClickListener != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v, int position, long id) {
						mOnClickListener.onClick(dialog.mDialogInterface, position);
						if (!mIsSingleChoice) {
							dialog.mDialogInterface.dismiss();
						}
					}
				});
			} else if (mOnCheckboxClickListener != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v, int position, long id) {
						if (mCheckedItems != null) {
							// By the time this runs, the ListView has already toggled the row's
							// checked state, and that state is copied back into mCheckedItems.
							mCheckedItems[position] = listView.isItemChecked(position);
						}
						mOnCheckboxClickListener.onClick(dialog.mDialogInterface, position, listView.isItemChecked(position));
					}
				});
			}

			if (mOnItemSelectedListener != null) {
				listView.setOnItemSelectedListener(mOnItemSelectedListener);
			}

			// With neither flag the list stays in no-choice mode, where setItemChecked keeps no
			// state.
			if (mIsSingleChoice) {
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			} else if (mIsMultiChoice) {
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			}
			listView.mPopupListViewOnMeasure = mPopupListOnMeasure;
			// setupListDialog reads this field; a null list there means nothing is added.
			dialog.mListView = listView;
		}
	}
}
