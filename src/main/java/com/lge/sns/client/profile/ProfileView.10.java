package com.lge.sns.client.profile;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lge.sns.R;
import com.lge.sns.agent.feed.Feed;
import com.lge.sns.agent.feed.FeedAttachment;
import com.lge.sns.agent.feed.IFeedFacade;
import com.lge.sns.agent.media.IMediaFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.profile.Profile;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.QuickSnsBadge;
import com.lge.sns.util.Logging;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Holds the adapters and the clickable text span used to show the profile's
 * wall feeds and info block.
 */
public class ProfileView extends Sns_Lime_Common_Activity 
implements AbsListView.OnScrollListener, 
		IFeedFacade.FeedAttachmentUpdateListener, IFeedFacade.FeedUpdateCallback, IFeedFacade.FeedUpdateListener, IMediaFacade.MediaFolderUpdateListener, 
		IMediaFacade.MediaUpdateCallback, IProfileFacade.FriendEntryUpdateListener, IProfileFacade.ProfileUpdateListener {

	private Profile mProfile;
	private List<Feed> feedList = new ArrayList<Feed>();
	private Map<String, String> profileInfo;
	private boolean isEmpty;
	private View emptyLayout;
	private LayoutInflater mInflater;
	Runnable notifyJob;
	private String email;

	private class WallListAdapter extends ArrayAdapter<Feed> {
		class ViewHolder
		{
			public TextView displayName;
			public QuickSnsBadge quickFrame;
			public TextView publishedView;
			public TextView MessageView;
			public ImageView photoPublishedIconView;
			public ImageView[] postedImageView = new ImageView[3];
			FrameLayout[] frameLayout = new FrameLayout[3];
			public Button albumNameView;
			public TextView newPhotoNumView;
			public ImageView newIconView;
			public Button attachName;
			public TextView attachDesc;
			public TextView likeView;
			public TextView cmtView;
			public Button wtwIconView;
			CheckBox checkBox;
			LinearLayout cLay;
			LinearLayout lLay;
			Bitmap bitmap;
		}

		public WallListAdapter()
		{
			// Resource id 0 and feedList itself as backing data, so every change to feedList
			// changes what this adapter shows.
			super(ProfileView.this, 0, feedList);
		}
		/**
		 * Claims ids stay fixed for an item across data changes.
		 */
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Replaces the attachment with the same URL on the feed with the same feed id, or appends
		 * it. Nothing happens when no feed has that id.
		 */
		public void updateFeedAttachment(FeedAttachment feedAttach)
		{
			Logging.d("ProfileView","mAdapter.updateFeedAttachment()");
			Feed feed = null;
			int index = -1;
			for(int i = 0; i < feedList.size(); i++)
			{
				if(feedAttach.getFeedId().equals(feedList.get(i).getFeedId()))
				{
					index = i;
					break;
				}
			}

			if(index !=-1)
			{
				feed = feedList.get(index);
				Logging.d("ProfileView","updateFeedAttachment()-feed.getFeedId()=" + feed.getFeedId());
				ArrayList<FeedAttachment> attachmentList = feed.getFeedAttachment();
				if(attachmentList == null)
				{
					attachmentList = new ArrayList<FeedAttachment>();
				}
				if(attachmentList != null)
				{
					int i;
					for(i = 0; i < attachmentList.size(); i++)
					{
						// Attachments are matched by URL; one stored with a null URL is never
						// replaced, so a new one is appended next to it.
						if(attachmentList.get(i).getAttachmentUrl() != null && attachmentList.get(i).getAttachmentUrl().equals(feedAttach.getAttachmentUrl()))
						{
							attachmentList.set(i, feedAttach);
							// Marks the slot as replaced so the append below is skipped. If the
							// loop runs out instead, i equals the list size.
							i = -1;
							break;
						}
					}
					if(i != -1)
					{
						attachmentList.add(feedAttach);
					}
					feed.setFeedAttachment(attachmentList);
					feedList.set(index, feed);
					// The list was changed in place, so the refresh is posted through notifyJob on
					// the UI thread.
					runOnUiThread(notifyJob);
				}
			}
		}

		public int addFeed(Feed feed) {
			int position = findLocation(feedList, feed);
			feedList.add(position, feed);
			return position;
		}

		/**
		 * Returns the insert index that keeps feedList newest first. The first entry published at
		 * or before the new feed wins, so the new feed goes ahead of equal times. With published
		 * times [30, 20, 10], a new 20 gives 1 and the list becomes [30, new 20, 20, 10]. A null
		 * list gives 0 and a null feed gives the end.
		 */
		private int findLocation(List<Feed> tempFeedList, Feed feed) {
			int location = 0;
			if (tempFeedList == null)
				return location;
			int size = tempFeedList.size();
			if (feed == null)
				return size;

			Feed newFeed;

			for (int i = 0; i < size; i++) {
				newFeed = tempFeedList.get(i);
				// Entries with no published value, or a new feed with none, never match here, so
				// such a feed falls through to the end.
				if((newFeed != null) && (newFeed.getPublished()!= null) && (feed.getPublished() != null))
				{
					if (newFeed.getPublished().compareTo(feed.getPublished()) <= 0) {
						return i;
					}
				}

			}

			return size;
		}

		/**
		 * Returns feedList.size(), not -1, when nothing matches; removeFeed depends on that with
		 * its index < size test. Ids compare case-insensitively, and an id equal to "empty" in any
		 * case never matches either side.
		 */
		private int findFeed(Feed feed) {
			int size = 0;
			if (feedList != null) {
				size = feedList.size();
			}
			Feed temp = null;
			for (int index = 0; index < size; index++)
			{
				temp = feedList.get(index);
				if((temp != null) && (feed != null) &&
						(!temp.getFeedId().equalsIgnoreCase("empty") && 
								!feed.getFeedId().equalsIgnoreCase("empty")))
				{
					if(temp.getFeedId().equalsIgnoreCase(feed.getFeedId()))
					{
						return index;
					}
				}

			}

			return size;
		}

		/**
		 * Matches on get_Id() with ==, unlike updateFeed, which matches on getFeedId(). The
		 * incoming feed takes the title of the entry it replaces. Unlike removeFeed, it does not
		 * call notifyDataSetChanged.
		 */
		public void replaceFeed(Feed updatedFeed) {
			Logging.d("ProfileView", "mAdapter.replaceFeed()");
			if (updatedFeed == null)
				return;
			int position = -1;

			for (int i = 0; i < feedList.size(); i++) {
				if (updatedFeed.get_Id() == feedList.get(i).get_Id()) {
					updatedFeed.setTitle(feedList.get(i).getTitle());
					position = i;
					break;
				}
			}

			if (position != -1)
				feedList.set(position, updatedFeed);
		}

		/**
		 * Same as replaceFeed but keyed by feed id. The old title is carried over, and a feed that
		 * is not in the list is dropped.
		 */
		public void updateFeed(Feed updatedFeed) {
			Logging.d("ProfileView", "mAdapter.updateFeed()");
			if (updatedFeed == null)
				return;
			int position = -1;

			for (int i = 0; i < feedList.size(); i++) {
				if (updatedFeed.getFeedId().equals(feedList.get(i).getFeedId())) {
					updatedFeed.setTitle(feedList.get(i).getTitle());
					position = i;
					break;
				}
			}

			if (position != -1)
				feedList.set(position, updatedFeed);
		}

		public void removeFeed(Feed removedFeed) {
			if (removedFeed == null)
				return;
			int index = findFeed(removedFeed);
			Logging.d("ProfileView", "mAdapter.removeFeed()" + "size " + feedList.size() + "index : " + index);

			// findFeed returns the size when nothing is found, so this skips removal for unknown
			// feeds.
			if (index < feedList.size()) {
				feedList.remove(index);
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Always a single row showing mProfile. Its id is always 0.
	 */
	private class InfoListAdapter extends BaseAdapter {
		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return mProfile;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Logging.d("SU","info getview");

			// An empty map shows the shared emptyLayout and flags isEmpty. A null map still
			// inflates the row but fills in nothing.
			if(profileInfo != null && profileInfo.size() == 0 ){
				isEmpty = true;
				return emptyLayout;
			}

			final Profile getedProfile = mProfile;
			// A fresh row is inflated on every call; convertView is never reused.
			View view = mInflater.inflate(R.layout.profile_list_info, parent, false);

			TextView networks = (TextView)view.findViewById(R.id.profile_networks);
			TextView gender = (TextView)view.findViewById(R.id.profile_gender);
			TextView work = (TextView)view.findViewById(R.id.profile_work);
			TextView birthday = (TextView)view.findViewById(R.id.profile_birthday);
			TextView interestedIn = (TextView)view.findViewById(R.id.profile_interested_in);
			TextView lookingFor = (TextView)view.findViewById(R.id.profile_looking_for);
			TextView hometown = (TextView)view.findViewById(R.id.profile_hometown);
			TextView relationshipStatus = (TextView)view.findViewById(R.id.profile_relationship_status);
			TextView email = (TextView)view.findViewById(R.id.profile_email);
			TextView mobile = (TextView)view.findViewById(R.id.profile_mobile);
			TextView land = (TextView)view.findViewById(R.id.profile_land);
			TextView IM = (TextView)view.findViewById(R.id.profile_IM);
			TextView address = (TextView)view.findViewById(R.id.profile_address);
			TextView website = (TextView)view.findViewById(R.id.profile_website);

			TextView text_networks = (TextView)view.findViewById(R.id.text_networks);
			TextView text_gender = (TextView)view.findViewById(R.id.text_gender);
			TextView text_work = (TextView)view.findViewById(R.id.text_work);
			TextView text_birthday = (TextView)view.findViewById(R.id.text_birth_day);
			TextView text_interestedIn = (TextView)view.findViewById(R.id.text_interested_in);
			TextView text_lookingFor = (TextView)view.findViewById(R.id.text_looking_for);
			TextView text_hometown = (TextView)view.findViewById(R.id.text_hometown);
			TextView text_relationshipStatus = (TextView)view.findViewById(R.id.text_relationship_status);
			TextView text_email = (TextView)view.findViewById(R.id.text_email);
			TextView text_mobile = (TextView)view.findViewById(R.id.text_mobile);
			TextView text_land = (TextView)view.findViewById(R.id.text_land);
			TextView text_IM = (TextView)view.findViewById(R.id.text_IM);
			TextView text_address = (TextView)view.findViewById(R.id.text_address);
			TextView text_website = (TextView)view.findViewById(R.id.text_website);

			ImageView ico_email = (ImageView)view.findViewById(R.id.email_icon);
			ImageView ico_mobile = (ImageView)view.findViewById(R.id.mobile_icon);
			ImageView ico_land = (ImageView)view.findViewById(R.id.land_icon);
			ImageView ico_im = (ImageView)view.findViewById(R.id.im_icon);

			if(profileInfo != null)
			{

				String tmp;

				SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

				tmp = profileInfo.get("Network");
				// For each field, a null value leaves the layout's default visibility, and an
				// empty string hides both label and value.
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_networks.setVisibility(View.VISIBLE);
						networks.setVisibility(View.VISIBLE);
						networks.setText(tmp);
					}else {
						text_networks.setVisibility(View.GONE);
						networks.setVisibility(View.GONE);						
					}
				}

				tmp = profileInfo.get("Gender");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_gender.setVisibility(View.VISIBLE);
						gender.setVisibility(View.VISIBLE);
						gender.setText(tmp);
					}else {
						text_gender.setVisibility(View.GONE);
						gender.setVisibility(View.GONE);						
					}
				}

				if(getedProfile.getWork() != null ){
					if(getedProfile.getWork().toString().length() > 0) {
						text_work.setVisibility(View.VISIBLE);
						work.setVisibility(View.VISIBLE);
						work.setText(getedProfile.getWork().toString());
					} else {
						text_work.setVisibility(View.GONE);
						work.setVisibility(View.GONE);						
					}
				}

				if(getedProfile.getBirthday() != null) {
					if(getedProfile.getBirthday().toString().length() > 0) {
						text_birthday.setVisibility(View.VISIBLE);
						birthday.setVisibility(View.VISIBLE);	
						birthday.setText(getedProfile.getBirthday().toString());
					} else {
						text_birthday.setVisibility(View.GONE);
						birthday.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("InterestedIn");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_interestedIn.setVisibility(View.VISIBLE);
						interestedIn.setVisibility(View.VISIBLE);
						interestedIn.setText(tmp.toString());
					} else {
						text_interestedIn.setVisibility(View.GONE);
						interestedIn.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Lookingfor");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_lookingFor.setVisibility(View.VISIBLE);
						lookingFor.setVisibility(View.VISIBLE);
						lookingFor.setText(tmp);
					} else {
						text_lookingFor.setVisibility(View.GONE);
						lookingFor.setVisibility(View.GONE);			
					}
				}

				tmp = profileInfo.get("CityTown");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_hometown.setVisibility(View.VISIBLE);
						hometown.setVisibility(View.VISIBLE);
						hometown.setText(tmp);
					} else {
						text_hometown.setVisibility(View.GONE);
						hometown.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("RelationshipStatus");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_relationshipStatus.setVisibility(View.VISIBLE);
						relationshipStatus.setVisibility(View.VISIBLE);
						relationshipStatus.setText(tmp);
					} else {
						text_relationshipStatus.setVisibility(View.GONE);
						relationshipStatus.setVisibility(View.GONE);
					}
				}

				// Captured as final so the click listeners below can use it.
				final String strEmail = getedProfile.getEmail();

				if(getedProfile.getEmail() != null) {
					if(strEmail.length() > 0) {
						text_email.setVisibility(View.VISIBLE);
						email.setVisibility(View.VISIBLE);
						ico_email.setVisibility(View.VISIBLE);
						stringBuilder.append(strEmail);
						email.setTag(strEmail);

						ico_email.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								emailCall(strEmail);
							}
						});

						// The span covers the whole email text, 0 to its length, so any tap on it
						// starts emailCall.
						stringBuilder.setSpan(new LinkText(new View.OnClickListener() {
							public void onClick(View v) {
								emailCall(strEmail);
							}
						}), 0, getedProfile.getEmail().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						email.setText(stringBuilder);
						email.setFocusable(true);

						// Spans get clicks only through LinkMovementMethod. It is set once, and
						// only if the view allows clickable links.
						MovementMethod m = email.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (email.getLinksClickable()) {
								email.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}
					} else {
						text_email.setVisibility(View.GONE);
						email.setVisibility(View.GONE);
						ico_email.setVisibility(View.GONE);
					}
				}

				// Final so the icon listener can capture it; the number is also kept as the view's
				// tag.
				final String mPhone;

				mPhone = getedProfile.getOtherPhoneNumber().toString();
				if ( mPhone != null ) {
					if(mPhone.length() > 0) {
						text_mobile.setVisibility(View.VISIBLE);
						mobile.setVisibility(View.VISIBLE);	
						ico_mobile.setVisibility(View.VISIBLE);

						ico_mobile.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								makeCall(mPhone);
							}
						});
						mobile.setText(mPhone);
						mobile.setTag(mPhone);
					}else {
						text_mobile.setVisibility(View.GONE);
						mobile.setVisibility(View.GONE); 
						ico_mobile.setVisibility(View.GONE);
					}
				}

				
				final String lPhone = getedProfile.getPhoneNumber().toString();
				if ( lPhone != null ) {
					if(lPhone.length() > 0) {
						text_land.setVisibility(View.VISIBLE);
						land.setVisibility(View.VISIBLE);	
						ico_land.setVisibility(View.VISIBLE);

						ico_land.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								makeCall(lPhone);
							}
						});
						land.setText(lPhone);
						land.setTag(lPhone);
					}else {
						text_land.setVisibility(View.GONE);
						land.setVisibility(View.GONE);
						ico_land.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("IM");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_IM.setVisibility(View.VISIBLE);
						IM.setVisibility(View.VISIBLE);
						ico_im.setVisibility(View.VISIBLE);
						IM.setText(tmp);
					}else {
						text_IM.setVisibility(View.GONE);
						IM.setVisibility(View.GONE);
						ico_im.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Address");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_address.setVisibility(View.VISIBLE);
						address.setVisibility(View.VISIBLE);
						final String tmpAddr = tmp;
						// The builder still holds the email text and its span, so both are cleared
						// before the address is reused here.
						stringBuilder.clear();
						stringBuilder.clearSpans(); 
						stringBuilder.append(tmpAddr);
						// Tapping any part of the address passes the whole string to mapCall.
						stringBuilder.setSpan(new LinkText(new View.OnClickListener() {
							public void onClick(View v) {
								mapCall(tmpAddr);
							}
						}), 0, tmpAddr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						address.setText(stringBuilder);
						address.setFocusable(true);

						MovementMethod m = address.getMovementMethod();
						if ((m == null || !(m instanceof LinkMovementMethod))) {
							if (address.getLinksClickable()) {
								address.setMovementMethod(LinkMovementMethod.getInstance());
							}
						}
					} else {
						text_address.setVisibility(View.GONE);
						address.setVisibility(View.GONE);
					}
				}

				tmp = profileInfo.get("Website");
				if(tmp != null) {
					if(tmp.length() > 0) {
						text_website.setVisibility(View.VISIBLE);
						website.setVisibility(View.VISIBLE);
						website.setText(tmp);
					} else {
						text_website.setVisibility(View.GONE);
						website.setVisibility(View.GONE);
					}
				}
			}

			return view;
		}
	}

	/**
	 * Clickable span that forwards the tap to the listener given at construction.
	 */
	private class LinkText extends ClickableSpan {
		View.OnClickListener mListener;
		public LinkText(View.OnClickListener listener) {
			mListener = listener;
		}
		public void onClick(View widget) {
			mListener.onClick(widget);
		}
		/**
		 * Keeps the default link look from ClickableSpan and only adds anti-aliasing.
		 */
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setAntiAlias(true);
		}

	}
}
