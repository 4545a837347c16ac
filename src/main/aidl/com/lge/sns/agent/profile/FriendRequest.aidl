package com.lge.sns.agent.profile;

parcelable FriendRequest;
