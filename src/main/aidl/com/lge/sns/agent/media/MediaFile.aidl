package com.lge.sns.agent.media;

parcelable MediaFile;
