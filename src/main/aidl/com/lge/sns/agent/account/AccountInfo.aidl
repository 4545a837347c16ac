package com.lge.sns.agent.account;

parcelable AccountInfo;
