/*
 * One row of the profile's comment list, showing a comment's author avatar, styled text, time,
 * mood, up to three attached images, a reply button, a delete checkbox and a quick badge. setFeed
 * fills the row from a CommentInfo. It takes avatars from the activity's mPhotoCache and text
 * spans from mSpanCache. On a miss it shows placeholders and queues an ImageReceiver or
 * HtmlReceiver on the activity's threadPool, with the target view tagged by the feed. The row
 * shares its delete state with the activity through modeDel and cmDelList, and the context passed
 * in must be a MySpaceProfileActivity.
 */
package com.lge.sns.client.profile.myspace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.client.profile.receiver.HtmlReceiver;
import com.lge.sns.client.profile.receiver.ImageReceiver;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

public class MySpaceProfileListItemView extends RelativeLayout {

	private MySpaceProfileActivity mContext = null;
	private QuickSnsBadge frame = null;
	public ImageView ava = null;
	private ImageView imReply = null;
	private TextView dtText = null;
	public TextView msgText = null;
	private ImageView delChk = null;
	/**
	 * Mirrors whether this row's feed id is in the activity's cmDelList; setFeed recomputes it
	 * every time the row is filled.
	 */
	private boolean chkOn = false;
	
	private MySpaceProfileActivity pAct = null;
	private MySpaceProfileActivity.CommentInfo comment = null;
	private Feed feed = null;
	private LinearLayout attLay = null;
	private LinearLayout moodLay = null;
	
	private FrameLayout[] attachFrame = new FrameLayout[3];
	private ImageView[] postedImage = new ImageView[3];

	private TextView moodText = null;
	private ImageView moodIco = null;
	
	public MySpaceProfileListItemView(Context context) {
		super(context);
		mContext = (MySpaceProfileActivity)context;
		pAct = (MySpaceProfileActivity)context;
	    this.setPadding(5, 0, 0, 0);
	    
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.addView(inflater.inflate(R.layout.myspace_profile_comment, null));
		
		imReply = (ImageView) findViewById(R.id.my_reply); 
		dtText = (TextView) findViewById(R.id.my_dtText); 
		msgText = (TextView) findViewById(R.id.my_cmt);
		delChk = (ImageView) findViewById(R.id.my_del_chkbox);
		frame = (QuickSnsBadge) findViewById(R.id.my_quick_frame);
		ava = (ImageView) findViewById(R.id.my_cmt_avatar);
		
		delChk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox();
			}
		});
		
		imReply.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// In delete mode the listener returns false and changes nothing, so the reply
				// button does not react.
				boolean retValue = false;
				int action = event.getAction();
				
				if (!pAct.modeDel) {
					retValue = true;
					
					if(	action ==	MotionEvent.ACTION_DOWN){
						imReply.setImageResource(R.drawable.twitter_btn_reply_pre);
					}
					// Restores the image that ACTION_DOWN swapped to the pressed state, then opens
					// a reply to the feed's author; feed must already have been set by setFeed.
					if(	action ==	MotionEvent.ACTION_UP){
						imReply.setImageResource(R.drawable.twitter_btn_reply_nor);
						mContext.callCommentActivity(feed.getAuthorId());
					}
				}
				return retValue;
			}
		});
	}
	
	public void setLinkable() {
		msgText.setAutoLinkMask(Linkify.WEB_URLS);
	}
	
	/**
	 * Toggles this row in the shared delete list. The multi-select command bar is switched on when
	 * the list grows from 0 to 1 entry and off when it drops back to 0, so checking two rows and
	 * then unchecking both switches it on once and off once.
	 */
	public void checkBox() {
		if (chkOn) {
			delChk.setImageResource(R.drawable.general_check_empty);
			pAct.cmDelList.remove(feed.getFeedId());
			chkOn = false;
			
			if (pAct.cmDelList.size() == 0)
				pAct.createCommandLineMultiSelect(false);
			
		} else {
			delChk.setImageResource(R.drawable.general_check_check);
			pAct.cmDelList.add(feed.getFeedId());
			chkOn = true;
			
			if (pAct.cmDelList.size() == 1)
				pAct.createCommandLineMultiSelect(true);
		}
	}
	
	public Feed getFeed() {
		return feed;
	}
	
	public void setFeed(MySpaceProfileActivity.CommentInfo cmtInfo ) {
		
		if(cmtInfo != null) {
			Bitmap bmp = null;
			Spanned span = null;
			comment = cmtInfo; 
			feed = comment.getFeed();

			if(comment != null && feed != null) {
				
				// A cache hit whose get() yields null is removed, so the next call goes straight
				// to a background load.
				if(pAct.mPhotoCache.containsKey(feed.getAuthorId())) {
					bmp = pAct.mPhotoCache.get(feed.getAuthorId()).get();
					if (bmp == null)
						pAct.mPhotoCache.remove(feed.getAuthorId());
				}
				
				// On a hit the tag holds the feed only while the bitmap is applied and is then
				// cleared; when a background load is queued instead, the tag stays on the feed.
				if (bmp != null) {
					ava.setTag(feed);
					ava.setImageBitmap(bmp);
					ava.setTag(null);
					
				} else {
					// No data in a memory cache
					ava.setImageResource(R.drawable.myspace_no_photo_small);
					ava.setTag(feed);
					// While mRun is true no loader is queued and the placeholder remains.
					if(!pAct.mRun)
						pAct.threadPool.execute(new ImageReceiver(feed, pAct, ava));				
				}
				
				if(pAct.mSpanCache.containsKey(feed.getFeedId())) {
					span = pAct.mSpanCache.get(feed.getFeedId());
					if (span == null)
						pAct.mSpanCache.remove(feed.getFeedId());
				}
				
				if (span != null) {
					msgText.setTag(feed);
					setMsg(feed.getDisplayName(), span);
					msgText.setTag(null);
				}else {
					// No data in a memory cache
					msgText.setText(R.string.loading);
					msgText.setTextColor(Color.GRAY);
					msgText.setTag(feed);
					if(!pAct.mRun)
						pAct.threadPool.execute(new HtmlReceiver(feed, pAct, msgText));
				}
				
				if (feed.getTextPublished() != null) {
					dtText.setText(feed.getTextPublished());
				}
				
				// The reply button is hidden when the author is the user and shown on the user's
				// own profile. In every other case it keeps whatever visibility it already had.
				if (feed.getAuthorId().equals(feed.getUserId())) {
					imReply.setVisibility(View.INVISIBLE);
				} else if (pAct.isMyProf) {
					imReply.setVisibility(View.VISIBLE);
				}
				
				// Delete checkbox
				if (pAct.modeDel) {
					delChk.setVisibility(View.VISIBLE);
				} else {
					delChk.setVisibility(View.GONE);
				}
				// Check state is taken from cmDelList rather than left from before, because the
				// row may be refilled with a different comment.
				if (pAct.cmDelList.contains(feed.getFeedId())) {
					delChk.setImageResource(R.drawable.general_check_check);
					chkOn = true;
				} else {
					delChk.setImageResource(R.drawable.general_check_empty);
					chkOn = false;
				}
				
				// Quick badge
				String auId = feed.getAuthorId();
				String owId = feed.getOwnerId();
				// The badge is cleared first and then reassigned. On the user's own profile it is
				// set only for authors who are friends. On a friend's profile it is set for
				// authors other than the owner and the user. On any other profile it is set for
				// every author except the owner, with the display name passed.
				frame.assignInfo(null, null, null);

				if (pAct.isMyProf) {
					if (feed.getIsFriend() == 1)
						frame.assignInfo(pAct.mSnsId, pAct.mUserId, auId);
				} else {
					if (pAct.mProfile != null && pAct.mProfile.getIsFriend() == 1) {
						if (auId.equals(owId)) {
							frame.assignInfo(null, null, null);
						} else if (!auId.equals(feed.getUserId())) {
							frame.assignInfo(pAct.mSnsId, pAct.mUserId, auId, "N");
						}
					} else {
						if (!auId.equals(owId))
							frame.assignInfo(pAct.mSnsId, pAct.mUserId, auId, "N", feed.getDisplayName());
					}
				}
				
				// There are only three attachment slots, so attachBmp must hold at most three
				// entries. Null entries leave their slot hidden.
				int nLoop = comment.attachBmp.size();
				attLay = (LinearLayout) findViewById(R.id.my_attach_layout);
				if(nLoop > 0) {
					attLay.setVisibility(View.VISIBLE);
					
					postedImage[0] = (ImageView) findViewById(R.id.my_attach1);
					postedImage[1] = (ImageView) findViewById(R.id.my_attach2);
					postedImage[2] = (ImageView) findViewById(R.id.my_attach3);
					
					attachFrame[0] = (FrameLayout) findViewById(R.id.frame_posted_image1);
					attachFrame[1] = (FrameLayout) findViewById(R.id.frame_posted_image2);
					attachFrame[2] = (FrameLayout) findViewById(R.id.frame_posted_image3);
					
					// All three frames are hidden first so that a refilled row doesn't keep images
					// from an earlier comment; only non-null bitmaps reopen their slot.
					for(int i=0; i<attachFrame.length; i++) {
						attachFrame[i].setVisibility(View.GONE);
					}
					
					for(int i=0; i<nLoop; i++) {
						if(comment.attachBmp.get(i) != null) {
							postedImage[i].setImageBitmap(comment.attachBmp.get(i));
							postedImage[i].setVisibility(View.VISIBLE);		
							attachFrame[i].setVisibility(View.VISIBLE);
						}
					}
				} else {
					attLay.setVisibility(View.GONE);
				}
				
				String moodStr = feed.getMoodFieldText();
				
				moodLay = (LinearLayout) findViewById(R.id.my_mood_layout);
				moodIco = (ImageView) findViewById(R.id.my_mood_icon);
				// Mood text containing "none" counts as no mood and hides the whole mood line.
				if (!Util.isEmpty(moodStr) && ! moodStr.contains("none")) {
					moodLay.setVisibility(View.VISIBLE);
					moodText = (TextView) findViewById(R.id.my_mood_line);
					moodText.setText(pAct.getString(R.string.mood) + ": " + moodStr);
					if (feed.getMoodEmoticon() != 0) {
						// Emoticon values are one-based: 0 means no icon, and value 1 picks
						// emoticonSet[0].
						moodIco.setImageResource(Feed.emoticonSet[feed.getMoodEmoticon()-1]);
						moodIco.setVisibility(View.VISIBLE);
					} else {
						moodIco.setVisibility(View.GONE);
					}
					moodText.setVisibility(View.VISIBLE);
				} else {
					moodLay.setVisibility(View.GONE);
				}
				
			}else {
				imReply.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Builds the message as the author's name, a space, then the text. For a name "Ann" the bold,
	 * colour and link spans cover 0 to 3 and leave the space plain.
	 */
	private void setMsg(String dpName, Spanned text) {
		if(text != null && !text.equals("")) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			if(dpName != null && !dpName.trim().equals("")) {
				ssb.append(dpName + " ");
				ssb.setSpan(new BoldText(0), 0, dpName.length(), Spannable.SPAN_INTERMEDIATE);
				
				// The name is made a link only when the author is not the profile owner. Clicking
				// it opens the author's profile unless the name equals the profile's display name.
				// mProfile must be non-null here.
				if (!feed.getAuthorId().equals(pAct.mProfile.getOwnerId())) {
					ssb.setSpan(new LinkText(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Logging.d("SU", dpName + "-" + pAct.mProfile.getDisplayName());
										// Clicking the name of the profile being shown does nothing
										if (!dpName.equals(pAct.mProfile.getDisplayName()))
											mContext.callProfile(feed.getAuthorId());
									}
								}), 0, dpName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
						
				ssb.setSpan(new ForegroundColorSpan(Color.rgb(59, 89, 152)), 0, dpName.length(), Spannable.SPAN_INTERMEDIATE);
			}
			ssb.append(text);
			msgText.setText(ssb);
			
			// In delete mode link handling is switched off and the movement method removed, so
			// taps on the text don't open links while rows are being checked. Otherwise
			// LinkMovementMethod is installed if it is not already present.
			if (pAct.modeDel) {
				msgText.setLinksClickable(false);
				msgText.setMovementMethod(null);
			} else {
				msgText.setLinksClickable(true);
				MovementMethod mm = msgText.getMovementMethod();
				if ((mm == null) || !(mm instanceof LinkMovementMethod)) {
					if (msgText.getLinksClickable()) {
						msgText.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}
			
			msgText.setTextColor(Color.BLACK);
			msgText.setFocusable(false);
		}
	}

	/**
	 * Clickable span that forwards clicks to a View.OnClickListener and draws its text in the same
	 * blue as the name, bold and without underline.
	 */
	private class LinkText extends ClickableSpan
    {
        View.OnClickListener mListener;
        public LinkText(View.OnClickListener listener)
        {
            mListener = listener;
        }
                
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);            
        }
        
        @Override
        public void updateDrawState(TextPaint ds) {
        	super.updateDrawState(ds);
        	ds.setUnderlineText(false);
        	ds.setAntiAlias(true);
        	ds.setColor(Color.rgb(59, 89, 152));
        	ds.setFakeBoldText(true);
        	ds.setDither(true);
        }        
    }
	
	/**
	 * Style span that also forces fake bold when drawing, so the name looks bold whatever style
	 * value is passed; setMsg passes 0.
	 */
	private class BoldText extends StyleSpan
    {
        public BoldText(int s) {
			super(s);
		}

		@Override
        public void updateDrawState(TextPaint ds) {
        	super.updateDrawState(ds);
        	ds.setFakeBoldText(true);
        	ds.setDither(true);
        }        
    }
}
