/*
 * A search header bar built as a frame layout that inflates its own layout and runs in one of two
 * modes, 5 or 6, chosen by setType. Clicking a header text view calls readyInputText, which shows
 * the editable mrSearchHeaderText in place of the placeholder views. Enter or D-pad center, and
 * the refresh button, go through setProgressEnvironment, which shows the stop button and starts a
 * search. The search, stop and refresh callbacks go to the event handler on new background
 * threads. setProgress passes a capped level to both the progress bar and the text view.
 */
package com.lge.sns.client.cc;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lge.sns.R;

public class Sns_Lime_Common_SearchView extends FrameLayout implements
		TextWatcher, View.OnClickListener, View.OnKeyListener {

	/**
	 * Read on the worker threads started by onSearchRequest, onStop and onRefresh; each callback
	 * is skipped while this is null.
	 */
	private Sns_Lime_Common_SearchEvent mrEventHandle;
	private ProgressBar mrProgressbar;
	private Sns_Lime_Common_SearchTextView mrSearchHeaderText;
	private Sns_Lime_Common_SearchTextView mrSearchHeaderTextWeb;
	private Sns_Lime_Common_SearchTextView mrSearchHeaderTextSearch;
	private RelativeLayout mrSearchDefaultImg;

	private RelativeLayout mrSearchHeaderTextViewBackground;
	private ImageButton mrClearButton;
	private ImageButton mrStopButton;
	private ImageButton mrRefreshButton;
	/**
	 * Last progress level, capped at progressMaxValue by setProgress.
	 */
	private int mnProgressLevel = 0;
	private int progressMaxValue = 100;
	/**
	 * Mode flag; setType accepts only 5 or 6, and 5 is the default before setType is called.
	 */
	private int viewType = 5;

	public Sns_Lime_Common_SearchView(Context arContext) {
		super(arContext);
		init(arContext);
	}

	public Sns_Lime_Common_SearchView(Context arContext, AttributeSet arAttrs) {
		super(arContext, arAttrs);
		init(arContext);
	}

	public Sns_Lime_Common_SearchView(Context arContext, AttributeSet arAttrs,
			int anDefStyle) {
		super(arContext, arAttrs, anDefStyle);
		init(arContext);
	}

	/**
	 * Passing this as the root attaches the inflated children to this frame, so the findViewById
	 * calls in init can find them.
	 */
	private void InflateView(Context arContext) {
		LayoutInflater inflater = LayoutInflater.from(arContext);
		inflater.inflate(R.layout.lime_search_view_layout, this); // 여기서 this 는
																	// frame
																	// view.
	}

	/**
	 * Any value other than 5 or 6 throws IndexOutOfBoundsException before viewType changes. In
	 * both modes mrSearchHeaderText stays hidden until readyInputText runs.
	 */
	public void setType(int type) {
		if(type != 6&&type != 5)
			throw new IndexOutOfBoundsException();
		viewType = type;
		if (type == 6) {
			mrSearchHeaderTextWeb.setVisibility(View.INVISIBLE);
			mrSearchHeaderText.setVisibility(View.INVISIBLE);
			mrSearchHeaderTextSearch.setVisibility(View.VISIBLE);
			mrSearchDefaultImg.setVisibility(View.VISIBLE);
		} else// type == 5
		{
			mrSearchHeaderTextSearch.setVisibility(View.INVISIBLE);
			mrSearchDefaultImg.setVisibility(View.INVISIBLE);
			mrSearchHeaderTextWeb.setVisibility(View.VISIBLE);
			mrSearchHeaderText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every view field is looked up here, so all other methods rely on the constructors having run
	 * this first. Only mrSearchHeaderText gets the text watcher, so afterTextChanged follows that
	 * view alone.
	 */
	private void init(Context arContext) {
		InflateView(arContext);
		mrProgressbar = (ProgressBar) findViewById(R.id.searchHeaderProgressBar);
		mrSearchHeaderText = (Sns_Lime_Common_SearchTextView) findViewById(R.id.searchHeaderText);
		mrSearchHeaderText.setOnClickListener(this);
		mrSearchHeaderText.setOnKeyListener(this);
		mrSearchHeaderText.addTextChangedListener(this);

		mrSearchHeaderTextWeb = (Sns_Lime_Common_SearchTextView) findViewById(R.id.searchHeaderTextWeb);
		mrSearchHeaderTextWeb.setOnClickListener(this);
		mrSearchHeaderTextWeb.setOnKeyListener(this);

		mrSearchHeaderTextSearch = (Sns_Lime_Common_SearchTextView) findViewById(R.id.searchHeaderTextSearch);
		mrSearchHeaderTextSearch.setOnClickListener(this);
		mrSearchHeaderTextSearch.setOnKeyListener(this);
		mrSearchDefaultImg = (RelativeLayout) findViewById(R.id.serch_default_img);

		mrSearchHeaderTextViewBackground = (RelativeLayout) findViewById(R.id.searchHeaderTextViewBackground);

		mrClearButton = (ImageButton) findViewById(R.id.btnClear);
		mrClearButton.setOnClickListener(this);
		// The stop button gets no click listener here; setProgressEnvironment attaches it when a
		// search starts.
		mrStopButton = (ImageButton) findViewById(R.id.btnStop);
		mrRefreshButton = (ImageButton) findViewById(R.id.btnRefresh);
		mrRefreshButton.setOnClickListener(this);

		// All three buttons start hidden. Clear appears once text is typed, stop appears when a
		// search starts, and refresh appears after a stop in mode 5.
		mrClearButton.setVisibility(View.INVISIBLE);
		mrStopButton.setVisibility(View.INVISIBLE);
		mrRefreshButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Swaps the placeholder views for the editable text view and switches the background to the
	 * input drawable.
	 */
	private void readyInputText() {
		if (viewType == 6) {
			mrSearchHeaderTextSearch.setFreezesText(true);
			mrSearchHeaderTextSearch.setFocusable(false);
			mrSearchHeaderTextSearch.setVisibility(View.INVISIBLE);
			mrSearchDefaultImg.setVisibility(View.INVISIBLE);
			mrSearchHeaderText.setVisibility(View.VISIBLE);
			// With no text yet, the placeholder and default image are shown again, so the hint
			// stays until afterTextChanged sees input.
			if(mrSearchHeaderText.getText().length()==0){
				mrSearchHeaderTextSearch.setVisibility(View.VISIBLE);
				mrSearchDefaultImg.setVisibility(View.VISIBLE);
			}
			mrSearchHeaderText.setFocusable(true);
		} else if (viewType == 5) {
			// Detaching the listeners means later clicks or keys on the web view no longer reach
			// onClick or onKey.
			mrSearchHeaderTextWeb.setOnClickListener(null);
			mrSearchHeaderTextWeb.setOnKeyListener(null);
			mrSearchHeaderTextWeb.setFocusable(false);
			mrSearchHeaderTextWeb.setVisibility(View.INVISIBLE);
			mrSearchHeaderText.setVisibility(View.VISIBLE);
			mrSearchHeaderText.setFocusable(true);
			mrRefreshButton.setVisibility(View.INVISIBLE);

		}
		mrSearchHeaderTextViewBackground.setBackgroundResource(R.drawable.general_header_text_box_input);

		mrSearchHeaderText.setCursorVisible(true);

		mrSearchHeaderText.setTextColor(Color.argb(255, 69, 74, 52));

	}

	/**
	 * Returns mrSearchHeaderText whatever type is passed.
	 */
	public Sns_Lime_Common_SearchTextView getSearchTextView(int type) {

		if (type == 5)
			return mrSearchHeaderText;
		return mrSearchHeaderText;
	}

	/**
	 * Does nothing when the text is empty. Otherwise it hides the cursor and the clear button,
	 * shows the stop button and wires its click, then fires the search request.
	 */
	private void setProgressEnvironment() {
		Sns_Lime_Common_SearchTextView searchTextView = getSearchTextView(5);
		if (searchTextView.getText().length() != 0) {
			searchTextView.setCursorVisible(false);
			mrClearButton.setVisibility(View.INVISIBLE);
			mrStopButton.setVisibility(View.VISIBLE);
			mrStopButton.setOnClickListener(this);
			mrRefreshButton.setVisibility(View.INVISIBLE);
			onSearchRequest();
		}

	}

	@Override
	public void onClick(View arView) {

		switch (arView.getId()) {
		case R.id.searchHeaderText:
			readyInputText();
			break;
		case R.id.searchHeaderTextSearch:
			readyInputText();
			break;
		case R.id.searchHeaderTextWeb:
			readyInputText();
			break;
		case R.id.btnClear:
			setClearMode();
			break;
		case R.id.btnStop:
			onStop();
			break;
		// If there is text, setProgressEnvironment has already sent onSearchRequest, so the
		// handler gets both a search request and a refresh.
		case R.id.btnRefresh:
			setProgressEnvironment();
			onRefresh();
			
			break;

		default:
			break;
		}
	}

	/**
	 * The key is always passed on to super, so this adds a search trigger without consuming the
	 * key.
	 */
	@Override
	public boolean onKeyDown(int anKeyCode, KeyEvent arKeyEvent) {
		switch (anKeyCode) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (mrSearchHeaderText.getText().length() != 0) {
				setProgressEnvironment();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(anKeyCode, arKeyEvent);
	}

	/**
	 * Only key-down events are forwarded, rebuilt as a bare KeyEvent carrying just the action and
	 * the code. Returning false lets the text view still handle the key itself.
	 */
	@Override
	public boolean onKey(View arView, int anKeyCode, KeyEvent arKeyEvent) {
		if (arKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent rEvent = new KeyEvent(KeyEvent.ACTION_DOWN, anKeyCode);
			onKeyDown(anKeyCode, rEvent);
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing here
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// nothing here
	}

	/**
	 * When the text becomes empty, mode 6 hides the clear button and shows the placeholder again;
	 * mode 5 changes nothing. When there is text, clear is shown in both modes.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			if (viewType == 6) {
				mrClearButton.setVisibility(View.INVISIBLE);

				mrSearchDefaultImg.setVisibility(View.VISIBLE);
				mrSearchHeaderTextSearch.setVisibility(View.VISIBLE);
			}
		} else {
			mrClearButton.setVisibility(View.VISIBLE);
			if (viewType == 6) {
				mrSearchDefaultImg.setVisibility(View.INVISIBLE);
				mrSearchHeaderTextSearch.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setClearMode() {
		// Emptying the text also fires afterTextChanged with length 0, which repeats the mode-6
		// visibility changes.
		mrSearchHeaderText.setText(null);
		mrClearButton.setVisibility(View.INVISIBLE);
		if (viewType == 6) {
			mrSearchDefaultImg.setVisibility(View.VISIBLE);
			mrSearchHeaderTextSearch.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each call starts a new thread, so the handler runs off the UI thread and must not touch
	 * views directly.
	 */
	public void onSearchRequest() {
		new Thread(new Runnable() {
			public void run() {
				if (mrEventHandle != null)
					mrEventHandle.onSearchRequest(mrSearchHeaderText.getText());
			}
		}).start();
	}

	public void onStop() {
		new Thread(new Runnable() {
			public void run() {
				if (mrEventHandle != null)
					mrEventHandle.onSearchStop();
			}
		}).start();
		// The view updates run on the calling thread right away, without waiting for the handler's
		// stop callback.
		mrStopButton.setVisibility(View.INVISIBLE);
		if (viewType == 5)
			mrRefreshButton.setVisibility(View.VISIBLE);

		mrSearchHeaderTextViewBackground.setBackgroundResource(R.drawable.general_header_text_box_nor);
	}

	public void onRefresh() {
		new Thread(new Runnable() {
			public void run() {
				if (mrEventHandle != null)
					mrEventHandle.onRefresh(mrSearchHeaderText.getText());
			}
		}).start();

	}

	/**
	 * Levels above progressMaxValue are capped. For example, 150 stores 100 and passes 100 to the
	 * text view together with the bar's pixel width, right minus left.
	 */
	public void setProgress(int value) {
		mnProgressLevel = value;
		if (mnProgressLevel > progressMaxValue) {
			mnProgressLevel = progressMaxValue;
		}
		if (mnProgressLevel > 0) {
			mrProgressbar.setProgress(value);
		} else {
			mrProgressbar.setProgress(0);
		}
		mrSearchHeaderText.setProgress(mnProgressLevel,
				mrProgressbar.getRight() - mrProgressbar.getLeft());
	}
}
