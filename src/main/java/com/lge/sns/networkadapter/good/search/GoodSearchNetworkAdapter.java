/*
 * Common base that joins the shared Good network adapter with the search handler interface; it
 * adds no members of its own.
 */
package com.lge.sns.networkadapter.good.search;

import com.lge.sns.networkadapter.ISearchNetworkHandler;
import com.lge.sns.networkadapter.good.GoodNetworkAdapter;

public abstract class GoodSearchNetworkAdapter extends GoodNetworkAdapter implements ISearchNetworkHandler
{
}
