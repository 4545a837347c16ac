/*
 * Activity that searches a social network's people for a typed key, lists the matches with an
 * add-friend button on each row, and opens a profile screen for a picked row. A search calls
 * profileFacade.searchPeople with the current page number. The facade then reports back through
 * the FriendEntryUpdateListener callbacks: started clears the list and shows progress, updated
 * appends entries, finished refreshes the list, shows or hides the "more" footer and advances the
 * page. The callbacks only act when the type equals the string this class passes to searchPeople.
 * searchResult backs the adapter, while mIsListComplete and isStop coordinate the command bar and
 * the title progress loops.
 */
package com.lge.sns.client.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.agent.exception.SnsException;
import com.lge.sns.agent.profile.FriendEntry;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.cc.Sns_Lime_Common_SearchEvent;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;

import java.util.ArrayList;
import java.util.List;

public class SearchFromServerView extends Sns_Lime_Common_Activity implements View.OnKeyListener, AdapterView.OnItemClickListener,
														IProfileFacade.FriendEntryUpdateListener, Sns_Lime_Common_SearchEvent {

	/**
	 * Set true when searchPeople returns or the search is stopped; it ends the polling loops in
	 * onSearchRequest and onRefresh.
	 */
	private boolean isStop = false;
	private String snsId;
	private String userId;
	private String mSearchKey;
	/**
	 * Read only in onSearchRequest, where it must be false for a search to start.
	 */
	private boolean mIsUpdating = false;
	/**
	 * Page passed to searchPeople: starts at 1, is reset to 1 by Done, and is incremented on the
	 * UI thread after each finished page, so the "more" button asks for the next page.
	 */
	private int nPageNum = 1;
	
	private View footerView;
	private Button mMoreFeedsBtn;
	
	private LayoutInflater mInflater;
	private LinearLayout mMainLayout;
	private View mainView;

	private FrameLayout listProgress;

	private SearchResultAdapter SearchResultAdapter;
	private Handler mrHandler = new Handler();
	private EditText mEditText;
	/**
	 * False after searchPeople returns and true again in onFriendEntryFinished or onSearchStop.
	 * The Done button is enabled only while this is true and the search text is non-empty.
	 */
	private boolean mIsListComplete;
	private ListView mResultListView;
	private TextView mTextView;
	private IProfileFacade profileFacade;
	private View tempView;
	private AccountUpdateListener mAccountUpdateListener;
	private IAccountFacade accountFacade;
	/**
	 * Backing list for the adapter, whose getCount and getItem read it directly; the callbacks
	 * change it only inside runOnUiThread.
	 */
	private ArrayList<FriendEntry> searchResult=new ArrayList<FriendEntry>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTitleBarStyle(4);
		super.onCreate(savedInstanceState);
		mMainLayout = getMainLayout();
		mInflater = LayoutInflater.from(this);
		// Leaves the inflated friend_list layout as the only child of the shared main layout.
		if(mMainLayout.getChildCount() != 0){
			mMainLayout.removeAllViews();
		}
		mainView= mInflater.inflate(R.layout.friend_list, mMainLayout, false);
		mMainLayout.addView(mainView);
		
		listProgress = (FrameLayout)findViewById(R.id.list_progress);
		// Inflated without a parent; createListViewFooter attaches it when the server reports
		// another page.
		footerView = mInflater.inflate(R.layout.friend_list_item_icon_footer, null);

		mResultListView =(ListView)mainView.findViewById(R.id.f1_list);	
		mResultListView.setFocusable(true);
		mResultListView.setItemsCanFocus(true);
		
		mTextView = (TextView)mainView.findViewById(R.id.no_searched_data);
		mTextView.setVisibility(View.GONE);
		
		mEditText = (EditText)mainView.findViewById(R.id.fl_search_edit);
		if(InfoUtil.isOptimusGuiEnabled())
		{
			mEditText.setBackgroundResource(R.drawable.optimus_edittext_background_native);
		}
		mEditText.setEnabled(true);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		
		mEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Done gets a click listener only when there is text and no search is pending;
			// otherwise setCommandBar adds it with a null listener.
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0 && mIsListComplete) {
					clearCmdItem();
					setCommandBar(true);
				} else {
					clearCmdItem();
					setCommandBar(false);
				}
				invalidateCmdBar();
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		// Starts with Done disabled; the bar is hidden while its items are rebuilt and shown again
		// after the redraw.
		hideCmdBarLayout();
		clearCmdItem();
		setCommandBar(false);
		invalidateCmdBar();
		showCmdBarLayout();
		
		// Must run first, because the environment check and both listener registrations use snsId
		// and userId from the intent.
		getUserInfo();
		ExceptionManager.processEnvCheck(this, snsId, userId);
		 profileFacade=SnsManager.getInstance().getProfile(this);
		  // Registers for the friend-entry callbacks of this snsId; onDestroy removes the
		  // registration.
		  profileFacade.addFriendEntryUpdateListener(snsId,this); 
		if(mSearchKey != null){
			Logging.d("SearchFromServerView", " mSearchKey = " + mSearchKey);
			mEditText.setText(mSearchKey);
			// onCreate runs on the UI thread, so runOnUiThread runs this at once. The initial
			// search is therefore issued before the adapter is attached, and the mIsListComplete
			// it clears is set true again just below.
			runOnUiThread(new Runnable() {
				public void run() {
					searchPeople();
				}
			});
		}
		mIsListComplete = true;
		SearchResultAdapter = new SearchResultAdapter(this, R.layout.friend_search_list_entry, searchResult);
		mResultListView.setAdapter(SearchResultAdapter);
		mResultListView.setOnItemClickListener(this);
		accountFacade=SnsManager.getInstance().getAccount(this);
		mAccountUpdateListener=new AccountUpdateListener(this, snsId, userId);
		accountFacade.addAccountListener(mAccountUpdateListener);
		mEditText.requestFocus();
	}

	/**
	 * Always shows both items: Done is active only when fOk is true, and Cancel always finishes
	 * the activity.
	 */
	private void setCommandBar(boolean fOk) {
		clearCmdItem();

		addCmdItem(getString(R.string.done), fOk ? new View.OnClickListener() {

			// A new search reads the trimmed key, restarts at page 1, empties the adapter and
			// calls the facade on a background thread so the UI thread is not blocked.
			public void onClick(View v) {
				getSearchKey();
				nPageNum = 1;
				hideKeypad();
				SearchResultAdapter.clear();
				new Thread(new Runnable() {	
					public void run() {
						searchPeople();
					}
				}).start();
			}

		} : null);
		addCmdItem(getString(R.string.cancel), new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logging.d("SearchFromServerView", "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 111:
				boolean result = data.getBooleanExtra("fromProfile", false);
				final String pos=data.getStringExtra("list_position");
				final int position= Integer.parseInt(pos);
				if(result)// true--> Friend Request Accepted from the Friends Profile
				{
					runOnUiThread(new Runnable() {
						public void run() {
							Logging.d("SearchFromServerView", "post friendship from profile: result=true "+position);
							FriendEntry entry=SearchResultAdapter.getItem(position);
							entry.setIsFriend(1);
							// Removing and re-adding at the same index keeps the order: for
							// position 3 the updated entry goes back to index 3 and the list is
							// redrawn with the new friend flag.
							searchResult.remove(position);
							searchResult.add(position, entry);
							SearchResultAdapter.notifyDataSetChanged();
						}
					});
					break;
				}else{
					Logging.d("SearchFromServerView", "post friendship from profile: result=false");
					FriendEntry entry=SearchResultAdapter.getItem(position);
					entry.setIsFriend(0);
					searchResult.remove(position);
					searchResult.add(position, entry);
					SearchResultAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Looks the edit field up again and uses its window token to close the soft keyboard.
	 */
	private void hideKeypad() {
		mEditText = (EditText)mainView.findViewById(R.id.fl_search_edit);
		InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(mEditText.getApplicationWindowToken(), 0);
	}

	/**
	 * Results arrive through the listener callbacks, not as a return value. Connection and
	 * response errors are handed to ExceptionManager. Either way, afterwards isStop stops the
	 * progress loops and mIsListComplete blocks further searches until a finish or stop.
	 */
	private void searchPeople() {
		try {
			profileFacade.searchPeople(snsId, userId, mSearchKey, nPageNum, "SearchFromServerView");
		} catch (ServerConnectFail e) {
			ExceptionManager.processException(this, e, snsId, userId);
		} catch (InvalidResponseException e) {
			ExceptionManager.processException(this, e, snsId, userId);
		} 
		isStop = true;
		mIsListComplete = false;
	}

	private void createListViewFooter() {
		// Removes any attached footer first so the list never holds it twice.
		if (mResultListView.getFooterViewsCount() != 0) {
			removeListViewFooter();
		}
		if(footerView == null)
			footerView = mInflater.inflate(R.layout.friend_list_item_icon_footer, null);

		if (mMoreFeedsBtn == null)
		mMoreFeedsBtn = (Button) footerView.findViewById(R.id.more_friends);

		mResultListView.addFooterView(footerView);
		// Setting the adapter again after addFooterView lets the ListView include the footer.
		mResultListView.setAdapter(SearchResultAdapter);

		if (mMoreFeedsBtn != null) {
			mMoreFeedsBtn.setOnClickListener(oldFeedOnClickListener);
			mMoreFeedsBtn.setOnKeyListener(this);
			mMoreFeedsBtn.setText(R.string.see_old_feeds);
			mMoreFeedsBtn.setVisibility(View.VISIBLE);
		}
	}

	private void removeListViewFooter() {

		// Clearing the cached button makes the next createListViewFooter look it up again, and
		// makes onFriendEntryFinished skip re-enabling it.
		mMoreFeedsBtn = null;
		mResultListView.removeFooterView(footerView);
	}

	/**
	 * Fetches nPageNum, which onFriendEntryFinished has already advanced. Because the started
	 * callback clears searchResult, the list then shows that page in place of the previous one.
	 */
	View.OnClickListener oldFeedOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			runOnUiThread(new Runnable() {
				public void run() {
					searchPeople();
				}
			});
		}

	};

	/**
	 * Trims the field text and treats blank input as no key. For example, "  bob " becomes "bob",
	 * and "   " becomes null.
	 */
	private void getSearchKey() {
		String keyValue = mEditText.getText().toString().trim();
		if ("".equals(keyValue))
			mSearchKey = null;
		else
			mSearchKey = keyValue;

	}

	public void onBackPressed() {
		Logging.d("onBackPressed", "onBackPressed");
		finish();
	}

	/**
	 * The optional "user_name" extra is the initial search key; without it onCreate issues no
	 * search.
	 */
	private void getUserInfo() {
		Intent intent = getIntent();
		snsId = intent.getStringExtra("sns_id");
		userId = intent.getStringExtra("user_id");
		mSearchKey = intent.getStringExtra("user_name");
	}

	/**
	 * The position goes out as a string extra and comes back in onActivityResult, which parses it
	 * to update the same row.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		Logging.d("SearchFromServerView", "itemClick:" + position);
		FriendEntry friend = SearchResultAdapter.getItem(position);
		if (friend != null) {
			Intent intent =new Intent(UIConst.getProfileAction(snsId));
			
			intent.putExtra("sns_id", snsId);
			intent.putExtra("user_id", userId);
			intent.putExtra("friend_avatar", friend.getAvatarUrl());
			intent.putExtra("friend_status", friend.getStatus());
			intent.putExtra("friend_status_mood", friend.getMood());
			intent.putExtra("friend_status_moodicon", friend.getMoodIcon());
			intent.putExtra("user_name", friend.getDisplayName());
			intent.putExtra("friends_id", friend.getOwnerId());
			intent.putExtra("list_position", "" + position);
			startActivityForResult(intent, 111);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Unlike getSearchKey, this keeps the request text untrimmed and maps null to an empty key.
	 * The search runs only when none is pending.
	 */
	public void onSearchRequest(Editable arReqText) {
		if (arReqText == null)
			mSearchKey = "";
		else
			mSearchKey = arReqText.toString();
		Logging.i("Sample_SearchHeader_Main_Act", "onSearchRequest");
		isStop = false;
		runOnUiThread(new Runnable() {	
			public void run() {
				if(!mIsUpdating && mIsListComplete){
					searchPeople();
				}

			}
		});
		// Advance the title progress bar until the search stops or the bar is full
		while (!isStop && mTitle.getProgressValue() < mTitle.getProgressMaxValue()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Progress changes are posted to the UI thread. For example, a maximum of 100 needs 50
			// steps of +2, about 10 seconds. If this method itself runs on the UI thread, the
			// search above runs first and sets isStop, so the loop is skipped.
			mrHandler.post(new Runnable() {	
				public void run() {
					if(!isStop)
					mTitle.setProgressValue(mTitle.getProgressValue() + 2);
				}
			});
			
		}
	}

	/**
	 * Issues no search. It only takes the key from the edit field, or an empty key when the
	 * request text is null, and advances the progress bar directly until isStop or the maximum.
	 */
	public void onRefresh(Editable arReqText) {
		if (arReqText == null)
			mSearchKey = "";
		else
			getSearchKey();
		Logging.i("Sample_SearchHeader_Main_Act", "onRefresh");
		isStop = false;
		while (!isStop && mTitle.getProgressValue() < mTitle.getProgressMaxValue()) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!isStop)
			mTitle.setProgressValue(mTitle.getProgressValue() + 2);
		}
		Logging.i("Sample_SearchHeader_Main_Act", "onRefresh arReqText:" + arReqText);
	}

	/**
	 * Ends progress polling, allows new searches and re-enables Done only if the field holds
	 * non-blank text; the progress reset is posted to the UI thread.
	 */
	public void onSearchStop() {
		super.onStop();
		Logging.i("Sample_SearchHeader_Main_Act", "onStop");
		isStop = true;
		mIsListComplete = true;
		if(mEditText.getText().toString().trim().length() > 0)
		{
			clearCmdItem();
			setCommandBar(true);
		} 
		else 
		{
			clearCmdItem();
			setCommandBar(false);
		}
		mrHandler.post(new Runnable() {	
			public void run() {
				mTitle.setProgressValue(0);
			}
		});
		Logging.i("Sample_SearchHeader_Main_Act", "onStop ");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in onCreate.
		profileFacade.removeFriendEntryUpdateListener(snsId,this);
		if(mAccountUpdateListener!=null)
			accountFacade.removeAccountListener(mAccountUpdateListener);
			
	}

	private void dataChanged() {
		SearchResultAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Entries are appended on the UI thread, after the clear that onFriendEntryStarted posts there,
	 * without notifying the adapter. The list refreshes once, in onFriendEntryFinished.
	 */
	public void onFriendEntryUpdated(final FriendEntry friententry) {
	// Entries of any other type are ignored.
	if("SearchFromServerView".equals(friententry.getFriendType())){
		Logging.v("SearchFromServerView", " ==== onFriendEntryUpdated  ====  IS Friend"+friententry.getIsFriend());
		runOnUiThread(new Runnable() {
			public void run() {
				searchResult.add(friententry);
			}
		});
	  }
	}

	/**
	 * On a failure, after reporting the error, progress is hidden and Done is re-enabled even if
	 * the field is empty.
	 */
	public void onFriendEntryFail(final String friendType,final SnsException e) {
		if("SearchFromServerView".equals(friendType)){
			runOnUiThread(new Runnable( ) {

				public void run() {
					ExceptionManager.processException(SearchFromServerView.this, e, snsId, userId);
					if (listProgress != null && listProgress.getVisibility() == View.VISIBLE) {
						listProgress.setVisibility(View.GONE);
						hideCmdBarLayout();
						clearCmdItem();
						setCommandBar(true);
						invalidateCmdBar();
						showCmdBarLayout();
					}
					
				}
				
			});
		
		}
		
	}

	public void onFriendEntryFinished(final String friendType,boolean nextPage) {
		// Set before the type check, so a finish of any type allows new searches.
		mIsListComplete = true;
		if("SearchFromServerView".equals(friendType)){
			
			final boolean moreFriend = nextPage;
			runOnUiThread(new Runnable( ) {
				public void run() {
				// The only adapter notification for a page, after all its entries have been
				// appended.
				dataChanged();
				
	            if(SearchResultAdapter.getCount()==0)
	            	mTextView.setVisibility(View.VISIBLE);
	            else
	            	mTextView.setVisibility(View.GONE);
	            
				if(listProgress!=null && listProgress.getVisibility() == View.VISIBLE)
					{
						listProgress.setVisibility(View.GONE);
						hideCmdBarLayout();
						clearCmdItem();
						setCommandBar(true);
						invalidateCmdBar();
						showCmdBarLayout();
					}
				
				// Example: page 1 finishes with nextPage true, so the footer is shown and nPageNum
				// becomes 2 for the "more" button.
				if (moreFriend) {
					createListViewFooter();
				} else {
					removeListViewFooter();
				}
	
				if (mMoreFeedsBtn != null) {
					mMoreFeedsBtn.setClickable(true);
					mMoreFeedsBtn.setFocusable(true);
				}
				nPageNum++;
			   }
			});
		
		}
		

	}

	/**
	 * Runs before a page's entries arrive. It empties searchResult, shows progress and disables
	 * Done until finish or fail.
	 */
	public void onFriendEntryStarted(final String friendType) {
		Logging.e("SearchFromServerView", "onFriendEntryStarted() = ");
		if("SearchFromServerView".equals(friendType)){
			runOnUiThread(new Runnable() {
				
				public void run() {
					if(mTextView.getVisibility()==View.VISIBLE)
						mTextView.setVisibility(View.GONE);
					searchResult.clear();
					
					if(listProgress!=null && listProgress.getVisibility() == View.GONE)
					{
						
						listProgress.setVisibility(View.VISIBLE);
						hideCmdBarLayout();
						clearCmdItem();
						setCommandBar(false);
						invalidateCmdBar();
						showCmdBarLayout();
						}
					
				}
			});
		
		}
		

	}

	/**
	 * Back cancels and finishes. Up and Down move the selection only when the position lies
	 * strictly between the first and last rows. For example, with 5 rows, position 2 moves to 1 or
	 * 3, while positions 0 and 4, or no selection (-1), fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int position = mResultListView.getSelectedItemPosition();
		int iLength = mResultListView.getCount();

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_CANCELED);
			finish();
			return true;

		case KeyEvent.KEYCODE_DPAD_UP:
			if (position < iLength-1 && position > 0)// check the position
			{				
				mResultListView.setSelection(position-1);
				mResultListView.requestFocus();
				return true;
			}
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (position > 0 && position < iLength-1) // check the position
			{
				mResultListView.setSelection(position+1);
				mResultListView.requestFocus();
				return true;
			}
			break;
		default:
			break;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Key listener of the "more" button. Non-down events are consumed. Down returns false so the
	 * default focus move happens, Up selects the row above, Center fetches the next page, and Back
	 * cancels and finishes.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean bHandled = true;

		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;

		}

		int position = mResultListView.getSelectedItemPosition();

		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_DOWN:
			bHandled = false;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mResultListView.setSelection(position-1);
			mResultListView.requestFocus();
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			{
				runOnUiThread(new Runnable() {
	
					public void run() {
						searchPeople();
					}
				});
			}
			break;
		
		case KeyEvent.KEYCODE_BACK:
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			break;

		default:
			break;

		}

		return bHandled;
	}
	
/**
 * Reads searchResult directly in getCount and getItem rather than the storage ArrayAdapter keeps.
 */
public class SearchResultAdapter extends ArrayAdapter<FriendEntry> {

		private int mTextViewResourceId;
		
		public SearchResultAdapter(Context context, int textViewResourceId, List<FriendEntry> objects) {
			super(context, textViewResourceId, objects);
			mTextViewResourceId = textViewResourceId;
		}

		@Override
		public int getCount() {
			return searchResult == null ? 0 : searchResult.size();
		}
		
		@Override
		public FriendEntry getItem(int position) {
			return null == searchResult ? null : searchResult.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Logging.d("getView", "getView");
			final FriendEntry profile = getItem(position);
			
			View view = null;
			if (profile != null) {
				// Each row is inflated anew; convertView is not reused.
				view = mInflater.inflate(mTextViewResourceId, parent, false);
				Boolean isRelative = false;
				// A row counts as related when the person is already a friend, is the user, or has
				// a pending request (isFriendRqt returns 1); its add button is then hidden.
				if (profile.getIsFriend() == 1
						|| userId.equals(profile.getOwnerId())
						|| profileFacade.isFriendRqt(snsId, userId, profile.getOwnerId()) == 1) {
					isRelative = true;
				}
				final TextView displayName = (TextView) view.findViewById(R.id.search_friends_line);
				final TextView Status = (TextView) view.findViewById(R.id.search_friends_data);
				final ImageView avataPhoto = (ImageView) view.findViewById(R.id.search_friends_photo);

				final Button addFriend = (Button) view.findViewById(R.id.friend_add_button);
				addFriend.setFocusable(false);
				Logging.v("SearchFromServerView===>", "snsId"+profile.getIsFriend());
				if (isRelative) {
					addFriend.setVisibility(View.GONE);
				} else {
					addFriend.setVisibility(View.VISIBLE);
				}
				addFriend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						new Thread() {
							@Override
							public void run() {
								try {
									// Posted on a background thread. Only a result of 1 hides the
									// button and shows a toast, and for snsId "tw" the toast text
									// includes the display name.
									int result = profileFacade.postFriendship(snsId, userId, 
														profile.getOwnerId(), getString(R.string.noti_friend_request));
									mrHandler.post(new Thread() {
										@Override
										public void run() {
											if (result == 1) {
												view.setVisibility(View.GONE);
												if (snsId.equals("tw")) {
													Toast.makeText(
																SearchFromServerView.this,
																getString(R.string.friend_request_tw,
																		profile.getDisplayName()),
																Toast.LENGTH_LONG)
																.show();
												} else {
													Toast.makeText(
																SearchFromServerView.this,
																R.string.friend_request,
																Toast.LENGTH_LONG)
																.show();
												}
											}
										}
									});
								} catch (ServerConnectFail e) {
									e.printStackTrace();
									ExceptionManager.processException(SearchFromServerView.this, e, snsId, userId);
								} catch (InvalidResponseException e) {
									e.printStackTrace();
									ExceptionManager.processException(SearchFromServerView.this, e, snsId, userId);
								} 
							}
						}.start();
					}
				});
				displayName.setText(profile.getDisplayName().toString());
				Status.setText(profile.getStatus());
				// Shows the network's placeholder first. The avatar is fetched on a background
				// thread and set through the handler only if a bitmap comes back.
				avataPhoto.setImageResource(UIConst.getNoImageResourceId(snsId));
				avataPhoto.setTag(profile);
				// Load the avatar off the UI thread
				new Thread() {		
					public void run() {
						final Bitmap bm = profileFacade.getProfileAvatar(snsId, userId,
								profile.getOwnerId(), profile.getAvatarUrl());
						if (bm != null) {
							mrHandler.post(new Thread() {
								@Override
								public void run() {
									avataPhoto.setImageBitmap(bm);
								}
							});
						}
					}
				}.start();
						
				
				view.setTag(profile);
				tempView = view;
				// The row reads its entry from the view tag and opens the same profile screen as
				// onItemClick, with request code 111 and its position.
				view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							FriendEntry profileInfo = (FriendEntry) v.getTag();
							if (profileInfo != null) {
								Intent intent = new Intent(UIConst.getProfileAction(snsId));
								
								intent.putExtra("sns_id", snsId);
								intent.putExtra("user_id", userId);
								intent.putExtra("friend_avatar", profileInfo.getAvatarUrl());
								intent.putExtra("friend_status", profileInfo.getStatus());
								intent.putExtra("friend_status_mood", profileInfo.getMood());
								intent.putExtra("friend_status_moodicon", profileInfo.getMoodIcon());
								intent.putExtra("user_name", profileInfo.getDisplayName());
								intent.putExtra("friends_id", profileInfo.getOwnerId());
								intent.putExtra("list_position", "" + position);
								startActivityForResult(intent, 111);
							} else {
								Logging.v("profileInfo==null", "profileInfo==null");
							}
						}
				});
				if(InfoUtil.isOptimusGuiEnabled())
				{
					view.setBackgroundResource(R.drawable.optimus_msg_icon_touch);
				}
				else
				{
					view.setBackgroundResource(R.drawable.msg_view_bg_friend);
				}
			}
			return view;

			}
		}

}
