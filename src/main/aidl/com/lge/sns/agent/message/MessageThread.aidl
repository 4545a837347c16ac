package com.lge.sns.agent.message;

parcelable MessageThread;
