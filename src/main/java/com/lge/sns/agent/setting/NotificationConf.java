/*
 * Holds one network's notification checkbox states and converts them to and from a two-element
 * boolean array whose slots depend on the network id. setItemsValues and getItemsValues use the
 * same slot mapping for each id, so an array from getItemsValues round-trips through
 * setItemsValues. Ids other than fb, tw, ms and ok throw RuntimeException.
 */
package com.lge.sns.agent.setting;

public class NotificationConf {

	// SNS ids: fb, tw, ms, ok

	private boolean mIsCheckedMessage;    // fb, tw, ms
	private boolean mIsCheckedFriendsRequest;     // fb, ms, ok

	/**
	 * No network id maps this field to an array slot, so it changes only through its own setter.
	 */
	private boolean mIsCheckedEventsInvitations;    // Events Invitations
	// tw
	private boolean mIsCheckedAtMe;  // At Me
	// ok
	private boolean mIsCheckedScrap; // Scrap

	public boolean isCheckedMessages() {
		return mIsCheckedMessage;
	}
	public void setMessages(boolean isChecedked) {
		this.mIsCheckedMessage = isChecedked;
	}
	public boolean isCheckedFriendsRequest() {
		return mIsCheckedFriendsRequest;
	}
	public void setFriendsRequest(boolean isChecked) {
		this.mIsCheckedFriendsRequest = isChecked;
	}
	public boolean isCheckedEventsInvitations() {
		return mIsCheckedEventsInvitations;
	}
	public void setEventsInvitations(boolean isChecked) {
		this.mIsCheckedEventsInvitations = isChecked;
	}
	public boolean isCheckedAtMe() {
		return mIsCheckedAtMe;
	}
	public void setAtMe(boolean isChecked) {
		this.mIsCheckedAtMe = isChecked;
	}

	public boolean isCheckedScrap() {
		return mIsCheckedScrap;
	}
	public void setScrap(boolean isChecked) {
		this.mIsCheckedScrap = isChecked;
	}

	/**
	 * items needs at least two elements or ArrayIndexOutOfBoundsException is thrown; a null snsId
	 * fails on equals. Example: "tw" with {true, false} turns messages on and at-me off, leaving
	 * other fields untouched. Returns this for chaining.
	 */
	public NotificationConf setItemsValues(String snsId, boolean items[]) {

		if (snsId.equals("fb")) {
			mIsCheckedMessage = items[0];
			mIsCheckedFriendsRequest = items[1];
		} else if (snsId.equals("tw")) {
			mIsCheckedMessage = items[0];
			mIsCheckedAtMe = items[1];
		} else if (snsId.equals("ms")) {
			mIsCheckedMessage = items[0];
			mIsCheckedFriendsRequest = items[1];
		} else if (snsId.equals("ok")) {
			mIsCheckedScrap = items[0];
			mIsCheckedFriendsRequest = items[1];
		} else {
			throw new RuntimeException(new Throwable("Not proper SNS ID ( " + snsId + " ) for notification"));
		}

		return this;
	}

	/**
	 * Builds a new array on each call, so changing the result does not change this object.
	 */
	public boolean[] getItemsValues(String snsId)  {
		boolean[]  items = null;
		if( snsId == null ) {
			throw new RuntimeException(new Throwable("No SNS ID for notification"));
		} else if( snsId.equals("fb")) {
			items = new boolean[] { mIsCheckedMessage, mIsCheckedFriendsRequest };

		} else if( snsId.equals("tw")) {
			items = new boolean[] { mIsCheckedMessage, mIsCheckedAtMe };

		} else if( snsId.equals("ms")) {
			items = new boolean[] { mIsCheckedMessage, mIsCheckedFriendsRequest };

		} else if( snsId.equals("ok")) {
			items = new boolean[] {  mIsCheckedScrap, mIsCheckedFriendsRequest };

		} else {
			throw new RuntimeException(new Throwable("Not proper SNS ID ( " + snsId + " ) for notification"));
		}

		return items;
	}

}
