/*
 * Gets session information by first activating and then authenticating through GoodAuthHandler,
 * and returns what authenticate gives; any failure in either step becomes an SNGConnectException
 * with a fixed message.
 */
package com.lge.sns.network.good;

import com.lge.sns.network.exception.SNGConnectException;
import com.lge.sns.network.good.community.GoodAuthHandler;

public class DefaultGoodSessonTokenInitializer implements
        ISessonTokenInitializer {

    @Override
    public String[] getSessionInfo(GoodContext ctx) throws SNGConnectException {
        try {
            GoodAuthHandler.activate(ctx);
            return GoodAuthHandler.authenticate(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SNGConnectException("Good Server error");
        }
    }

}
