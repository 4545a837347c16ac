/*
 * Abstract base that joins GoodNetworkAdapter to the IMessageNetworkHandler contract for message
 * adapters such as the Facebook one.
 */
package com.lge.sns.networkadapter.good.message;

import com.lge.sns.networkadapter.IMessageNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

public abstract class GoodMessageNetworkAdapter extends GoodNetworkAdapter implements IMessageNetworkHandler {}
