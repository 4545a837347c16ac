/*
 * Builds one row of the profile tweet list. It inflates the row layout, binds a Feed through
 * setFeed, and turns touches on the star, reply button, checkbox, attachment and @mentions into
 * calls on the hosting TwitterProfileActivity. The context must be that activity, because the
 * constructor casts it and every handler reads its shared state. modeDel switches rows into delete
 * mode, twDelList holds the feed ids chosen for deletion, attachThumbMap caches thumbnails by URL,
 * and mUserId decides whether replying is offered. The adapter recycles rows, so setFeed rewrites
 * the per-tweet widgets on each call.
 */
package com.lge.sns.client.profile.twitter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileTwittView extends LinearLayout {
	
	private ImageView imStar = null;
	private ImageView imReply = null;
	private TextView dtText = null;
	private TextView msgText = null;
	private TextView rplyText = null;
	private ImageView delChk = null;
	private ImageView attachImg = null;
	private FrameLayout attachFrame = null;

	/**
	 * These flags mirror what the star and checkbox images show now; setFeed and both setFav
	 * methods keep them in step with the Feed and with twDelList.
	 */
	private boolean favOn = false;
	private boolean chkOn = false;

	private TwitterProfileActivity pAct = null;

	/**
	 * Stays null until setFeed is called; the touch handlers return false while it is null.
	 */
	public Feed tweet = null;
	
	public ProfileTwittView(Context context) {
		super(context);
		// The cast throws ClassCastException unless the view is created from a
		// TwitterProfileActivity.
		pAct = (TwitterProfileActivity)context;

		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.twitter_profile_tweets, null);
		addView(view);
		
		imStar = (ImageView)findViewById(R.id.twitter_fav);
		imReply = (ImageView)findViewById(R.id.twitter_reply);
		dtText = (TextView)findViewById(R.id.dtText);
		msgText = (TextView)findViewById(R.id.msg);
		delChk = (ImageView)findViewById(R.id.twitter_del_chkbox);
		attachImg = (ImageView)findViewById(R.id.twitter_attach);
		attachFrame = (FrameLayout)findViewById(R.id.frame_posted_image);
		rplyText = (TextView)findViewById(R.id.rplyText);

		// setMsg later removes this listener in delete mode and puts it back outside it.
		attachImg.setOnTouchListener(touchListener);

		imStar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				int action = event.getAction();
				// Returning false leaves the touch unconsumed, so the rest of the gesture is not
				// delivered here and the star stays untouchable while deleting or while this tweet
				// is marked.
				if(tweet == null || pAct.modeDel || (pAct.twDelList.contains(tweet.getFeedId()))) {
					result = false;
				}
				else if(action==MotionEvent.ACTION_DOWN) {
					// On press only the current state is redrawn; the toggle waits for ACTION_UP,
					// so a cancelled gesture changes nothing.
					if(favOn) {
						imStar.setImageResource(R.drawable.twitter_btn_favorite_on);
					} else {
						imStar.setImageResource(R.drawable.twitter_btn_favorite_off);
					}
				} else if(action==MotionEvent.ACTION_UP) {
					// The star flips at once through setFav(boolean), without waiting for the
					// request; "0" removes the favorite, "1" adds it, and this view goes along
					// with the request.
					if(favOn) {
						pAct.postTweetFav(tweet.getFeedId(), "0",ProfileTwittView.this); //delete favorite
						ProfileTwittView.this.setFav(false);
					} else {
						pAct.postTweetFav(tweet.getFeedId(), "1",ProfileTwittView.this); //add favorite
						ProfileTwittView.this.setFav(true);
					}
				} else if(action==MotionEvent.ACTION_CANCEL) {
					// On cancel the unchanged state is applied again, which restores the image.
					if(favOn) {
						ProfileTwittView.this.setFav(true);
					} else {
						ProfileTwittView.this.setFav(false);
					}
				}
				return result;
			}
		});
		
		delChk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBox();
			}
		});
		
		imReply.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if(tweet == null) {
					result = false;
				} else {
					int action = event.getAction();
					// The reply button is blocked under the same delete-mode conditions as the
					// star.
					if(pAct.modeDel || (pAct.twDelList.contains(tweet.getFeedId()))) {
						result = false;
					} else if(action==MotionEvent.ACTION_DOWN) {
						imReply.setImageResource(R.drawable.twitter_btn_reply_pressed);
					} else if(action==MotionEvent.ACTION_UP) {
						imReply.setImageResource(R.drawable.twitter_btn_reply);
						pAct.callEditTweet(tweet.getDisplayName(), tweet.getOwnerId(), tweet.getFeedId());
					} else if(action==MotionEvent.ACTION_CANCEL) {
						imReply.setImageResource(R.drawable.twitter_btn_reply);
					}
				}
				return result;
			}
		});
	}

	/**
	 * Toggles whether this tweet is marked for deletion, and needs a bound tweet. The list size
	 * drives the activity's command line: marking A makes the size 1 and calls
	 * createCommandLineMultiSelect(true), marking B (size 2) calls nothing, and unmarking both
	 * calls it with false once the size reaches 0.
	 */
	public void checkBox() {
		if(chkOn) {
			delChk.setImageResource(R.drawable.general_check_empty);
			pAct.twDelList.remove(tweet.getFeedId());
			chkOn = false;
			if(pAct.twDelList.size() == 0) {
				pAct.createCommandLineMultiSelect(false);
			}
		} else {
			delChk.setImageResource(R.drawable.general_check_check);
			// The contains check keeps each feed id in the list at most once.
			if(!pAct.twDelList.contains(tweet.getFeedId())) { 
				pAct.twDelList.add(tweet.getFeedId());
			}
			chkOn = true;
			if(pAct.twDelList.size() == 1) {
				pAct.createCommandLineMultiSelect(true);
			}
		}
	}
	
	/**
	 * Derives the star from the Feed on bind: any like count above 0 counts as favorited.
	 */
	private void setFav() {
		if(tweet.getLikeCnt() > 0) {
			imStar.setImageResource(R.drawable.twitter_btn_favorite_on);
			favOn = true;
		} else {
			imStar.setImageResource(R.drawable.twitter_btn_favorite_off);
			favOn = false;
		}
	}
	
	/**
	 * Writes the like count back as 1 or 0, so the private setFav shows the same star when this
	 * Feed is bound to a row again.
	 */
	public void setFav(boolean fOk) {
		if(fOk) {
			imStar.setImageResource(R.drawable.twitter_btn_favorite_on);
			tweet.setLikeCnt(1);
			favOn = true;
		} else {
			imStar.setImageResource(R.drawable.twitter_btn_favorite_off);
			tweet.setLikeCnt(0);
			favOn = false;
		}
	}
	
	public void setFeed(Feed feed) {
		tweet = feed;

		if(tweet != null) {
			rplyText.setVisibility(View.GONE);
			dtText.setText(tweet.getTextPublished());
			// For the user's own tweets the reply button is INVISIBLE rather than GONE, so it
			// keeps its space; both branches pass no display-name prefix to setMsg.
			if(tweet.getAuthorId().equals(pAct.mUserId)) {
				imReply.setVisibility(View.INVISIBLE);
				setMsg(null, tweet.getContent());
			} else {
				imReply.setVisibility(View.VISIBLE);
				setMsg(null, tweet.getContent());
			}
			
			if(pAct.modeDel) {
				delChk.setVisibility(View.VISIBLE);
			} else {
				delChk.setVisibility(View.GONE);
			}

			ArrayList<FeedAttachment> attachs = tweet.getFeedAttachment();
			if(attachs == null || attachs.isEmpty()) {
				attachFrame.setVisibility(View.GONE);
			} else {
				// The frame stays hidden unless some attachment yields a bitmap; each hit
				// overwrites the image, so the last attachment that has a bitmap is shown.
				attachFrame.setVisibility(View.GONE);
				Logging.d("SU", tweet.getDisplayName()+"/"+attachs.toString());

				for(int i = 0; i < attachs.size(); i++) {
					FeedAttachment attach = attachs.get(i);
					String aUrl = attach.getThumbnailFile();
					// getAttachBitmap runs only on a cache miss, and each bitmap it returns is
					// cached under its thumbnail URL.
					if(pAct.attachThumbMap.containsKey(aUrl)) {
						attachImg.setImageBitmap(pAct.attachThumbMap.get(aUrl));
						attachFrame.setVisibility(View.VISIBLE);
					} else {
						Bitmap bmp = pAct.getAttachBitmap(aUrl);
						if(bmp != null) {
							attachImg.setImageBitmap(bmp);
							pAct.attachThumbMap.put(aUrl, bmp);
							attachFrame.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			setFav();
			
			// The check state comes from twDelList rather than chkOn, because chkOn belongs to the
			// recycled view and not to the tweet.
			if(pAct.twDelList.contains(tweet.getFeedId())) {
				delChk.setImageResource(R.drawable.general_check_check);
				chkOn = true;
			} else {
				delChk.setImageResource(R.drawable.general_check_empty);
				chkOn = false;
			}
		} else {
			// With a null feed setMsg returns at once on the empty string, so only the reply and
			// star buttons are hidden.
			setMsg(null, "");
			imReply.setVisibility(View.INVISIBLE);
			imStar.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setMsg(String dpName, String str) {
		if(str == null || str.equals("") || tweet == null) {
			return;
		}

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		if(dpName != null) {
			stringBuilder.append(dpName + " ");
			stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(30,168,215)), 0, dpName.length(), Spannable.SPAN_COMPOSING);
			stringBuilder.setSpan(new BoldText(0), 0, dpName.length(), Spannable.SPAN_COMPOSING);
		}
		stringBuilder.append(str);
		
		// Matches an ASCII or full-width at sign followed by word characters.
		Pattern p = Pattern.compile("(@[\\w]+)|(＠[\\w]+)|(@[\\w]+[\\s|:])|(＠[\\w]+[\\s|:])");
		Matcher m = p.matcher(str);
		while(m.find()) {
			String replyTo = m.group();
			
			int start = 0;
			if(dpName == null) {
				// The index is taken after the at sign, and the span ends one short of the match
				// length. For "hi @bob", indexOf gives 3, so start is 4 and the span covers 4 to
				// 7, which is "bob".
				start = 1 + stringBuilder.toString().indexOf(replyTo);
			} else {
				// With a prefix the message begins after dpName plus one space, and one more
				// position skips the at sign.
				start = 2 + dpName.length() + str.indexOf(replyTo);
			}
			
			final String tmpName = replyTo.substring(1, replyTo.length());
			stringBuilder.setSpan(new LinkText(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(pAct.mProfile != null) {
						// Clicks are ignored in delete mode and when the mention names the profile
						// already shown.
						if(!tmpName.equals(pAct.mProfile.getDisplayName()) && !pAct.modeDel) {
							pAct.callProfile(tmpName);
						}
					}
				}
			}), start, start+replyTo.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			stringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(30,168,215)), start, start+replyTo.length()-1, Spannable.SPAN_COMPOSING);
			stringBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, start+replyTo.length()-1, Spannable.SPAN_COMPOSING);
		}
		
		msgText.setText(stringBuilder);
		
		// ClickableSpan needs LinkMovementMethod to get clicks, so it is installed only when
		// missing; in delete mode links and attachment taps are disabled.
		if(pAct.modeDel) {
			msgText.setLinksClickable(false);
			msgText.setMovementMethod(null);
			attachImg.setOnTouchListener(null);
		} else {
			msgText.setLinksClickable(true);
			MovementMethod method = msgText.getMovementMethod();
			if((method == null || !(method instanceof LinkMovementMethod)) && msgText.getLinksClickable()) {
				msgText.setMovementMethod(LinkMovementMethod.getInstance());
			}
			attachImg.setOnTouchListener(touchListener);
		}
		// Setting a movement method makes a TextView focusable, so focus is turned off again
		// afterwards.
		msgText.setFocusable(false);
		
		// reply source
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// The reply line appears only when the tweet has a replied-tweet id; setFeed hid it
		// beforehand.
		if(!Util.isEmpty(tweet.getRepliedTweetId())) {
			
			String[] replyInfo = {tweet.getRepliedTweetId(), tweet.getRepliedTweetUserId()};
			// The listener reads the tweet id and the user id from the tag, not from the tweet
			// field.
			rplyText.setTag(replyInfo);
			rplyText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String [] strs = (String[])v.getTag();
					if(strs != null) {
						String feedId = strs[0];
						String feedAuthorId = strs[1];

						Intent callIntent = new Intent(UIConst.getProfileAction(pAct.mSnsId));
						callIntent.putExtra("sns_id", pAct.mSnsId);
						callIntent.putExtra("user_id", pAct.mUserId);
						callIntent.putExtra("friends_id", feedAuthorId);
						callIntent.putExtra("feed_id", feedId);
						pAct.startActivity(callIntent);
					}
				}
			});
			
			String rpTw = (String)pAct.getString(R.string.in_reply_to, tweet.getRepliedTweetUserName());
			sb.append(rpTw);
			// The name is coloured only if the localized string actually contains it.
			if(rpTw.indexOf(tweet.getRepliedTweetUserName()) != -1) {
				sb.setSpan(new ForegroundColorSpan(Color.rgb(30,168,215)), rpTw.indexOf(tweet.getRepliedTweetUserName()), rpTw.indexOf(tweet.getRepliedTweetUserName())+tweet.getRepliedTweetUserName().length(), Spannable.SPAN_COMPOSING);
			}
			
			rplyText.setText(sb);
			rplyText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Style 0 is Typeface.NORMAL, so the bold look comes only from fake-bold drawing.
	 */
	private class BoldText extends StyleSpan {
		public BoldText(int style) {
			super(style);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setFakeBoldText(true);
			ds.setDither(true);
		}

	}
	
	/**
	 * Forwards span clicks to a View.OnClickListener and draws the link fake-bold without an
	 * underline.
	 */
	private class LinkText extends ClickableSpan {
		OnClickListener mListener;

		public LinkText(OnClickListener listener) {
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
			ds.setFakeBoldText(true);
			ds.setDither(true);
		}
	}

	/**
	 * On ACTION_UP it opens the first attachment's URL with ACTION_VIEW, even when there are
	 * several; returning true consumes the gesture so that ACTION_UP arrives.
	 */
	private OnTouchListener touchListener =  new OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
    		boolean result = true;
    		if(tweet == null) {
    			result = false;
    		} else {
    			int action = event.getAction();
		        if(action == MotionEvent.ACTION_UP) {
		        	String linkUrl = tweet.getFeedAttachment().get(0).getAttachmentUrl();
	    			Intent viewintent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
	    			pAct.startActivity(viewintent);
		        }
    		}
	        return result;
	    }
	};

}
