package com.lge.sns.agent.feed;

parcelable Feed;
