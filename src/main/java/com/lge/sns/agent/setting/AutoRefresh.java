/*
 * Holds one network's auto-refresh setting: an enabled flag, from and to times, and an interval
 * value, each read and written through plain accessors.
 */
package com.lge.sns.agent.setting;

public class AutoRefresh {
	
	/**
	 * Public and not final, so other code can reassign it; id starts at this value.
	 */
	public static int NOT_ASSIGNED = -1;
	
	private long id = NOT_ASSIGNED;
	private boolean mIsAutoUpdated;
	private int mFromTime;
	private int mToTime;
	private int mIntervalValue;
	
	public AutoRefresh() {
	}
	
	public boolean isAutoUpdate() {
		return mIsAutoUpdated;
	}
	public void setAutoUpdate(boolean isAutoUpdated) {
		this.mIsAutoUpdated = isAutoUpdated;
	}
	public int getFromTime() {
		return mFromTime;
	}
	public void setFromTime(int fromTime) {
		this.mFromTime = fromTime;
	}
	public int getToTime() {
		return mToTime;
	}
	public void setToTime(int toTime) {
		this.mToTime = toTime;
	}
	public int getIntervalValue() {
		return mIntervalValue;
	}
	public void setIntervalValue(int intervalValue) {
		mIntervalValue = intervalValue;
	}
}
