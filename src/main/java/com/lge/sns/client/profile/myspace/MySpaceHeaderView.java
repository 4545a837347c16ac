/*
 * Builds the header of the profile screen. It inflates one of two layouts, depending on
 * InfoUtil.isOptimusGuiEnabled(), and adds it as its only child. The attribute-set constructor
 * also binds the widgets to public fields and attaches their listeners. Most listeners call back
 * into the owning MySpaceProfileActivity: they read its CURRENT_TAB, nReq, mProfile and
 * listComment, and call processComments, processInfo, processAlbum, callCommentActivity and
 * postAddFr. The three tab buttons share one scheme: touch shows the pressed state and then
 * switches tab, click covers non-touch activation, and losing focus restores the normal look on
 * tabs that are not current.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.profile.ProfileImageView;
import com.lge.sns.util.InfoUtil;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

public class MySpaceHeaderView extends FrameLayout {
	public Button cmtBtn = null;
	public Button infoBtn = null;
	public Button albBtn = null;
	public ImageView addFrBtn = null;
	public Context mContext = null;
	public ProfileImageView avatar = null;
	public TextView dName = null;
	public TextView status = null;
	public TextView status_mood = null;
	public ImageView snsIcon = null;
	public TextView dt = null;
	public QuickSnsBadge quickMainFrame = null;
	public TextView cmText = null;
	public Button acpBtn = null;
	public LinearLayout tabLayout = null;
	public LinearLayout cmtLayout = null;
	
	/**
	 * Root of the inflated layout; setLayout and setBackgroundResource act on it rather than on
	 * this frame.
	 */
	private View childView = null;
	private MySpaceProfileActivity mAct =null;
	/**
	 * Drawable IDs chosen per GUI mode in the constructors, so the comment-field and add-friend
	 * listeners use one code path for both layouts.
	 */
	private int textfield_default = 0;
	private int textfield_pressed = 0;
	private int textfield_selected = 0;
	private int add_friend_pre = 0;
	
	/**
	 * Inflates and attaches the layout and picks the drawables, but binds no widgets: after this
	 * constructor the public widget fields stay null and no listeners are attached.
	 */
	public MySpaceHeaderView(Context context) {
		super(context);
		mContext=context;
		// Throws ClassCastException unless the context is a MySpaceProfileActivity, which the
		// listeners depend on.
		mAct = (MySpaceProfileActivity) mContext;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(InfoUtil.isOptimusGuiEnabled()) {
			// With a null root, the XML root's layout_ attributes are dropped, so addView gives
			// the child this frame's default params until setLayout replaces them.
			childView = inflater.inflate(R.layout.myspace_profile_header_optimus, null);
			textfield_default = R.drawable.optimus_textfield_default;
			textfield_pressed = R.drawable.optimus_textfield_pressed;
			textfield_selected = R.drawable.optimus_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre2;
		} else {
			childView = inflater.inflate(R.layout.myspace_profile_header, null);
			textfield_default = R.drawable.native_textfield_default;
			textfield_pressed = R.drawable.native_textfield_pressed;
			textfield_selected = R.drawable.native_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre;
		}
		addView(childView);
	}
	
	/**
	 * Gives the child wrap_content width and a height of _height passed through
	 * Util.convertToPixel with the activity; LayoutParams here is FrameLayout's.
	 */
	public void setLayout(int _height) {
		childView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, Util.convertToPixel(_height, mAct)));
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		childView.setBackgroundResource(resid);
	}

	public MySpaceHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		mAct = (MySpaceProfileActivity) mContext;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(InfoUtil.isOptimusGuiEnabled()) {
			childView = inflater.inflate(R.layout.myspace_profile_header_optimus, null);
			textfield_default = R.drawable.optimus_textfield_default;
			textfield_pressed = R.drawable.optimus_textfield_pressed;
			textfield_selected = R.drawable.optimus_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre2;
		} else {
			childView = inflater.inflate(R.layout.myspace_profile_header, null);
			textfield_default = R.drawable.native_textfield_default;
			textfield_pressed = R.drawable.native_textfield_pressed;
			textfield_selected = R.drawable.native_textfield_selected;
			add_friend_pre = R.drawable.facebook_btn_add_friend_pre;
		}
		addView(childView);
	    // The same ID lookups run whichever layout was inflated, so every ID must exist in both
	    // layouts; the comments tab starts hidden.
	    cmtBtn = (Button) findViewById(R.id.my_cmt_tabBtn);
	    cmtBtn.setText(R.string.myspace_tab_comments);
	    cmtBtn.setVisibility(View.GONE);
	    infoBtn = (Button) findViewById(R.id.my_info_tabBtn);
	    infoBtn.setText(R.string.info);
	    albBtn = (Button) findViewById(R.id.my_alb_tabBtn);
	    albBtn.setText(R.string.myspace_tab_album);
	    addFrBtn = (ImageView) findViewById(R.id.my_addfr_btn);
	    acpBtn = (Button) findViewById(R.id.my_accept_buton);
	    snsIcon = (ImageView) findViewById(R.id.my_sns_icon);
	    tabLayout = (LinearLayout) findViewById(R.id.ms_tab_layout);
	    cmtLayout = (LinearLayout) findViewById(R.id.cmt_layout);
	    dName = (TextView) findViewById(R.id.my_disname);
	    status = (TextView) findViewById(R.id.my_profile_status);
	    status_mood = (TextView) findViewById(R.id.my_profile_status_mood);
	    dt = (TextView) findViewById(R.id.my_profile_dt);
	    avatar = (ProfileImageView) findViewById(R.id.my_avatar);
	    quickMainFrame = (QuickSnsBadge) findViewById(R.id.quick_ms_frame);
	    cmText = (TextView) findViewById(R.id.my_cmttext);
	    cmText.setSelected(true);
	    cmText.setClickable(true);
	    cmText.setLongClickable(false);
	    // The background follows focus: the selected drawable while focused, the default one
	    // otherwise.
	    cmText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					v.setBackgroundResource(textfield_selected);
				} else {
					v.setBackgroundResource(textfield_default);
				}
				
			}
		});
	    // Consumes every touch, so the view's own click handling never runs. Release opens the
	    // comment activity wherever the finger was lifted; cancel only restores the background.
	    cmText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				
				if(action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(textfield_pressed);
				} else if(action == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(textfield_default);
					mAct.callCommentActivity(null);
				} else if(action == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(textfield_default);
				}
				return true;
			}
		});
	    
	    
	    // Returns true for every key and action, so no key event reaches default handling, handled
	    // here or not. A centre press shows the pressed drawable and its release opens the comment
	    // activity. Down moves focus into the comment list, up moves it to the info tab, and
	    // releasing back while focused finishes the activity.
	    cmText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN) {
					if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						v.setBackgroundResource(textfield_pressed);
					} else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						mAct.listComment.requestFocus();
						if(mAct.listComment != null) {
							if(mAct.listComment.getCount() > 0) {
								// Selects position 1 whenever the list holds any items, even a
								// single one.
								mAct.listComment.setSelection(1);
							}
						}
					} else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						infoBtn.requestFocus();
					}
				} else if(event.getAction() == KeyEvent.ACTION_UP) {
					if(cmText.isFocused() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						v.setBackgroundResource(textfield_selected);
						mAct.callCommentActivity(null);
					} else if(cmText.isFocused() && keyCode == KeyEvent.KEYCODE_BACK) {
						mAct.finish();
					}
				}
				
				return true;
			}
		});
	    
	    
	    status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing until the activity has loaded mProfile; the status text, display
				// name, update time and avatar are copied from it into a fresh Feed.
				if(mAct.mProfile != null) {
					Feed fd = new Feed();
					fd.setSnsId(mAct.mSnsId);
					fd.setAuthorId(mAct.mUserId);
					fd.setDisplayName(mAct.mProfile.getDisplayName());
					fd.setUserId(mAct.mUserId);
					fd.setIsFriend(0);
					fd.setContent(mAct.mProfile.getStatus());
					fd.setPublished(mAct.mProfile.getProfileUpdated());
					fd.setAvatarUrl(mAct.mProfile.getAvatarUrl());
					
					// friends_id carries the activity's mOwnerId, while sns_id and user_id repeat
					// the values set on the Feed.
					Intent intent = new Intent("com.lge.sns.profile.intent.action.VIEW_STATUS");
					intent.putExtra("sns_id", mAct.mSnsId);
					intent.putExtra("user_id", mAct.mUserId);
					intent.putExtra("friends_id", mAct.mOwnerId);
					intent.putExtra("feed", fd);
					mAct.startActivity(intent);
				}
			}
		});
	    
	    
	    
	    // tab ids: 1 = comments, 2 = information, 3 = album
	    cmtBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mAct.CURRENT_TAB != 1) {
					int action = event.getAction();
					
					if(action == MotionEvent.ACTION_DOWN) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_pre);
								cmtBtn.setTextColor(Color.rgb(0, 0, 0));
							}
						});
					} else if(action == MotionEvent.ACTION_UP) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
							}
						});
						mAct.processComments();
					} else if(action == MotionEvent.ACTION_CANCEL) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
								cmtBtn.setTextColor(Color.rgb(255, 255, 255));
							}
						});
					}
				}
				// Returning true keeps the button's own touch handling from running. The click
				// listener below is therefore reached only by non-touch activation, such as a
				// D-pad centre press.
				return true;
			}
		});
	    
	    
	    // Key-activation path; it skips the switch when comments is already the current tab.
	    cmtBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");
				if(mAct.CURRENT_TAB != 1) {
					mAct.processComments();
				}
			}
		});
	    
	    
	    // Gaining focus forces the selected drawable only on the current tab; other tabs keep
	    // their background but get black text. Losing focus leaves the current tab selected with
	    // black text and returns any other tab to normal with white text, undoing the pressed
	    // look.
	    cmtBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logging.d("SU", "wallButton focus " + hasFocus);
				if(hasFocus) {
					if(mAct.CURRENT_TAB == 1) {
						cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
					}
					cmtBtn.setTextColor(Color.BLACK);
				} else {
					if(mAct.CURRENT_TAB == 1) {
						cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
						cmtBtn.setTextColor(Color.BLACK);
					} else {
						cmtBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
						cmtBtn.setTextColor(Color.WHITE);
					}
				}
			}
		});
	    
	    
	    
	    
	    // Same scheme as the comments tab, keyed on tab 2; release calls processInfo.
	    infoBtn.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mAct.CURRENT_TAB != 2) {
					int action = event.getAction();
					
					if(action == MotionEvent.ACTION_DOWN) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_pre);
								infoBtn.setTextColor(Color.rgb(0, 0, 0));
							}
						});
					} else if(action == MotionEvent.ACTION_UP) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
							}
						});
						mAct.processInfo();
					} else if(action == MotionEvent.ACTION_CANCEL) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
								infoBtn.setTextColor(Color.rgb(255, 255, 255));
							}
						});
					}
				}
				return true;
			}
		});
	    
	    
	    // Key-activation path for tab 2; it skips the switch when info is current.
	    infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");
				if(mAct.CURRENT_TAB != 2) {
					mAct.processInfo();
				}
			}
		});
	    
	    
	    
	    // Same focus rules as the comments tab, keyed on tab 2.
	    infoBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(mAct.CURRENT_TAB == 2) {
						infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
					}
					infoBtn.setTextColor(Color.BLACK);
				} else {
					if(mAct.CURRENT_TAB == 2) {
						infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
						infoBtn.setTextColor(Color.BLACK);
					} else {
						infoBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
						infoBtn.setTextColor(Color.WHITE);
					}
				}
			}
		});
	    
	    
	    // Same scheme keyed on tab 3; release calls processAlbum.
	    albBtn.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mAct.CURRENT_TAB != 3) {
					int action = event.getAction();
					
					if(action == MotionEvent.ACTION_DOWN) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_pre);
								albBtn.setTextColor(Color.rgb(0, 0, 0));
							}
						});
					} else if(action == MotionEvent.ACTION_UP) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
							}
						});
						mAct.processAlbum();
					} else if(action == MotionEvent.ACTION_CANCEL) {
						mAct.runOnUiThread(new Runnable() {
							public void run() {
								albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
								albBtn.setTextColor(Color.rgb(255, 255, 255));
							}
						});
					}
				}
				return true;
			}
		});
	    
	    
	    
	    albBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Logging.d("SU", "wall click..........");
				if(mAct.CURRENT_TAB != 3) {
					mAct.processAlbum();
				}
			}
		});
	    
	    
	    
	    // Same focus rules, keyed on tab 3.
	    albBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(mAct.CURRENT_TAB == 3) {
						albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
					}
					albBtn.setTextColor(Color.BLACK);
				} else {
					if(mAct.CURRENT_TAB == 3) {
						albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_sel);
						albBtn.setTextColor(Color.BLACK);
					} else {
						albBtn.setBackgroundResource(R.drawable.myspace_profile_tab_nor);
						albBtn.setTextColor(Color.WHITE);
					}
				}
			}
		});
	    
	    
	    
	    // Press shows the GUI-mode pressed drawable. Release restores the normal background, swaps
	    // the icon for a spinner, disables the button and sends the request through postAddFr.
	    // Android does not call touch listeners on disabled views, so one release sends one
	    // request until something re-enables the button.
	    addFrBtn.setOnTouchListener(new View.OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ignore touches while a request is pending
				if(mAct.nReq == 1) return false;
				int action = event.getAction();

				if(action == MotionEvent.ACTION_DOWN) {
					addFrBtn.setBackgroundResource(add_friend_pre);
				} else if(action == MotionEvent.ACTION_UP) {
					addFrBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
					addFrBtn.setImageResource(R.drawable.spinner_black_20);
					addFrBtn.setEnabled(false);
					mAct.postAddFr("Request Friend");
				} else if(action == MotionEvent.ACTION_CANCEL) {
					addFrBtn.setBackgroundResource(R.drawable.facebook_btn_add_friend_nor);
				}
				return true;
			}
		});
	}

}
