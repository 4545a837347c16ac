/*
 * Declares a callback that returns session information as a string array for a given context.
 */
package com.lge.sns.network.good;

import com.lge.sns.network.exception.SNGConnectException;

/**
 * Callback that supplies session information for a connection.
 */
public interface ISessonTokenInitializer {
  public String[] getSessionInfo(GoodContext connection) throws SNGConnectException;
}
