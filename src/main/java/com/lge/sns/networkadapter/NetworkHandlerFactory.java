/*
 * Hands out network handler objects for several kinds of work (community, friend, media, message,
 * feed, profile, search), one per social network code "fb", "tw", "ms" or "ok". Callers reach the
 * single factory object through getInstance and call one of the get...NetworkHandler methods. Each
 * getter looks in its own cache field for that kind and code, and on a miss calls createInstance.
 * That method builds a key such as "IFeedNetworkHandler_tw" and constructs the matching adapter
 * from a chain of string comparisons. The getter stores whatever comes back, so later calls for
 * the same pair get the same object. A static Properties table pairs the same keys with fully
 * qualified class names.
 */
package com.lge.sns.networkadapter;

import com.lge.sns.networkadapter.good.GoodNetworkAdapter;
import com.lge.sns.networkadapter.good.community.GoodCommunityNetworkAdapter;
import com.lge.sns.networkadapter.good.feed.GoodFacebookFeedNetworkAdapter;
import com.lge.sns.networkadapter.good.feed.GoodMyspaceFeedNetworkAdapter;
import com.lge.sns.networkadapter.good.feed.GoodOrkutFeedNetworkAdapter;
import com.lge.sns.networkadapter.good.feed.GoodTwitterFeedNetworkAdapter;
import com.lge.sns.networkadapter.good.friend.GoodFacebookFriendNetworkAdapter;
import com.lge.sns.networkadapter.good.friend.GoodMyspaceFriendNetworkAdapter;
import com.lge.sns.networkadapter.good.friend.GoodOrkutFriendNetworkAdapter;
import com.lge.sns.networkadapter.good.friend.GoodTwitterFriendNetworkAdapter;
import com.lge.sns.networkadapter.good.media.GoodFacebookMediaNetworkAdapter;
import com.lge.sns.networkadapter.good.media.GoodMyspaceMediaNetworkAdapter;
import com.lge.sns.networkadapter.good.media.GoodOrkutMediaNetworkAdapter;
import com.lge.sns.networkadapter.good.media.GoodTwitterMediaNetworkAdapter;
import com.lge.sns.networkadapter.good.message.GoodFacebookMessageNetworkAdapter;
import com.lge.sns.networkadapter.good.message.GoodMyspaceMessageNetworkAdapter;
import com.lge.sns.networkadapter.good.message.GoodTwitterMessageNetworkAdapter;
import com.lge.sns.networkadapter.good.profile.GoodFacebookProfileNetworkAdapter;
import com.lge.sns.networkadapter.good.profile.GoodMyspaceProfileNetworkAdapter;
import com.lge.sns.networkadapter.good.profile.GoodOrkutProfileNetworkAdapter;
import com.lge.sns.networkadapter.good.profile.GoodTwitterProfileNetworkAdapter;
import com.lge.sns.networkadapter.good.search.GoodFacebookSearchNetworkAdapter;
import com.lge.sns.networkadapter.good.search.GoodMyspaceSearchNetworkAdapter;
import com.lge.sns.networkadapter.good.search.GoodTwitterSearchNetworkAdapter;
import com.lge.sns.util.Logging;

import java.util.Properties;

/**
 * The constructor is private and the only instance is created in a static field, so the cache
 * fields below form one shared cache for everything that goes through getInstance.
 */
public class NetworkHandlerFactory {
    /**
     * Filled once in the static block below; each key follows the same "<interface name>_<snsId>"
     * pattern that createInstance builds, and the value is the fully qualified class name of the
     * adapter for that key.
     */
    private final static Properties impl = new Properties();

    /**
     * Log tag passed to Logging.i in createInstance.
     */
    private static String TAG = "NetworkHandler";
    /**
     * Static initializers run in text order, so this object is built after impl and TAG are set
     * but before the static block fills impl; the empty constructor does not touch impl, so that
     * order does no harm.
     */
    static NetworkHandlerFactory instance = new NetworkHandlerFactory();

    static {
        // The community handler key has no network suffix, matching the null snsId that
        // getCommunityNetworkHandler passes to createInstance.
        impl.setProperty("ICommunityNetworkHandler"
                , "com.lge.sns.networkadapter.good.community.GoodCommunityNetworkAdapter");
        impl.setProperty("IFriendNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.friend.GoodFacebookFriendNetworkAdapter");
        impl.setProperty("IFriendNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.friend.GoodTwitterFriendNetworkAdapter");
        impl.setProperty("IFriendNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.friend.GoodMyspaceFriendNetworkAdapter");
        impl.setProperty("IFriendNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.friend.GoodOrkutFriendNetworkAdapter");
        impl.setProperty("IMediaNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.media.GoodFacebookMediaNetworkAdapter");
        impl.setProperty("IMediaNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.media.GoodTwitterMediaNetworkAdapter");
        impl.setProperty("IMediaNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.media.GoodMyspaceMediaNetworkAdapter");
        impl.setProperty("IMediaNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.media.GoodOrkutMediaNetworkAdapter");
        impl.setProperty("IMessageNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.message.GoodFacebookMessageNetworkAdapter");
        impl.setProperty("IMessageNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.message.GoodTwitterMessageNetworkAdapter");
        impl.setProperty("IMessageNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.message.GoodMyspaceMessageNetworkAdapter");
        impl.setProperty("IMessageNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.message.GoodOrkutMessageNetworkAdapter");
        impl.setProperty("IFeedNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.feed.GoodFacebookFeedNetworkAdapter");
        impl.setProperty("IFeedNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.feed.GoodTwitterFeedNetworkAdapter");
        impl.setProperty("IFeedNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.feed.GoodMyspaceFeedNetworkAdapter");
        impl.setProperty("IFeedNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.feed.GoodOrkutFeedNetworkAdapter");
        impl.setProperty("IProfileNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.profile.GoodFacebookProfileNetworkAdapter");
        impl.setProperty("IProfileNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.profile.GoodTwitterProfileNetworkAdapter");
        impl.setProperty("IProfileNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.profile.GoodMyspaceProfileNetworkAdapter");
        impl.setProperty("IProfileNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.profile.GoodOrkutProfileNetworkAdapter");

        // Search keys use the same suffix scheme as the other kinds.
        impl.setProperty("ISearchNetworkHandler_fb"
                , "com.lge.sns.networkadapter.good.search.GoodFacebookSearchNetworkAdapter");
        impl.setProperty("ISearchNetworkHandler_tw"
                , "com.lge.sns.networkadapter.good.search.GoodTwitterSearchNetworkAdapter");
        impl.setProperty("ISearchNetworkHandler_ms"
                , "com.lge.sns.networkadapter.good.search.GoodMyspaceSearchNetworkAdapter");
        impl.setProperty("ISearchNetworkHandler_ok"
                , "com.lge.sns.networkadapter.good.search.GoodOrkutSearchNetworkAdapter");
    }

    /**
     * Private so that no second factory, with its own separate cache, can be created from outside;
     * use getInstance.
     */
    private NetworkHandlerFactory() {
    }

    /**
     * Returns the object created during class initialization; the getter never creates a new one,
     * so every caller shares the same cache fields.
     */
    public static NetworkHandlerFactory getInstance() {
        return instance;
    }

    // The lookup key is the handler name, suffixed with "_" + snsId when an snsId is given.
    private static Object createInstance(String snsId, String name) {
        // Declared with the adapter base type so each branch can assign any concrete adapter; the
        // caller casts the returned Object to the interface it needs.
        GoodNetworkAdapter result = null;

        // Logs the name as passed in, before the network suffix is added.
        Logging.i(TAG, "Trying to load the class for " + name);

        // A null or empty snsId leaves the name unchanged, which is how the community key
        // "ICommunityNetworkHandler" is matched; for example snsId "ms" and name
        // "IMediaNetworkHandler" give "IMediaNetworkHandler_ms".
        if (snsId != null && !"".equals(snsId)) {
            name = name + "_" + snsId;
        }

        // Comparisons are exact and case-sensitive, so a key that matches no branch falls through
        // every test and the method returns the initial null.
        if (name.equals("ICommunityNetworkHandler")) {
            result = new GoodCommunityNetworkAdapter();
        }
        else if (name.equals("IFriendNetworkHandler_fb")) {
            result = new GoodFacebookFriendNetworkAdapter();
        }
        else if (name.equals("IFriendNetworkHandler_tw")) {
            result = new GoodTwitterFriendNetworkAdapter();
        }
        else if (name.equals("IFriendNetworkHandler_ms")) {
            result = new GoodMyspaceFriendNetworkAdapter();
        }
        else if (name.equals("IFriendNetworkHandler_ok")) {
            result = new GoodOrkutFriendNetworkAdapter();
        }
        else if (name.equals("IMediaNetworkHandler_fb")) {
            result = new GoodFacebookMediaNetworkAdapter();
        }
        else if (name.equals("IMediaNetworkHandler_tw")) {
            result = new GoodTwitterMediaNetworkAdapter();
        }
        else if (name.equals("IMediaNetworkHandler_ms")) {
            result = new GoodMyspaceMediaNetworkAdapter();
        }
        else if (name.equals("IMediaNetworkHandler_ok")) {
            result = new GoodOrkutMediaNetworkAdapter();
        }
        else if (name.equals("IMessageNetworkHandler_fb")) {
            result = new GoodFacebookMessageNetworkAdapter();
        }
        else if (name.equals("IMessageNetworkHandler_tw")) {
            result = new GoodTwitterMessageNetworkAdapter();
        }
        else if (name.equals("IMessageNetworkHandler_ms")) {
            result = new GoodMyspaceMessageNetworkAdapter();
        }
        else if (name.equals("IMessageNetworkHandler_ok")) {
            result = null;
        }
        else if (name.equals("IFeedNetworkHandler_fb")) {
            result = new GoodFacebookFeedNetworkAdapter();
        }
        else if (name.equals("IFeedNetworkHandler_tw")) {
            result = new GoodTwitterFeedNetworkAdapter();
        }
        else if (name.equals("IFeedNetworkHandler_ms")) {
            result = new GoodMyspaceFeedNetworkAdapter();
        }
        else if (name.equals("IFeedNetworkHandler_ok")) {
            result = new GoodOrkutFeedNetworkAdapter();
        }
        else if (name.equals("IProfileNetworkHandler_fb")) {
            result = new GoodFacebookProfileNetworkAdapter();
        }
        else if (name.equals("IProfileNetworkHandler_tw")) {
            result = new GoodTwitterProfileNetworkAdapter();
        }
        else if (name.equals("IProfileNetworkHandler_ms")) {
            result = new GoodMyspaceProfileNetworkAdapter();
        }
        else if (name.equals("IProfileNetworkHandler_ok")) {
            result = new GoodOrkutProfileNetworkAdapter();
        }

        else if (name.equals("ISearchNetworkHandler_fb")) {
            result = new GoodFacebookSearchNetworkAdapter();
        }
        else if (name.equals("ISearchNetworkHandler_tw")) {
            result = new GoodTwitterSearchNetworkAdapter();
        }
        else if (name.equals("ISearchNetworkHandler_ms")) {
            result = new GoodMyspaceSearchNetworkAdapter();
        }
        else if (name.equals("ISearchNetworkHandler_ok")) {
            result = null;
        }

        // Each call builds a new adapter object; keeping one object per key is left to the caching
        // getters below.
        return result;
    }

    /**
     * Lazily filled cache, one field per handler kind and network code. A field stays null until
     * its getter first gets a non-null result from createInstance. These fields are not static,
     * but only one factory object exists, so in practice they are shared by all callers.
     */
    ICommunityNetworkHandler iCommunityNetworkHandler = null;
    IFriendNetworkHandler iFriendNetworkHandlerFB = null;
    IFriendNetworkHandler iFriendNetworkHandlerTW = null;
    IFriendNetworkHandler iFriendNetworkHandlerMS = null;
    IFriendNetworkHandler iFriendNetworkHandlerOK = null;
    IMediaNetworkHandler iMediaNetworkHandlerFB = null;
    IMediaNetworkHandler iMediaNetworkHandlerTW = null;
    IMediaNetworkHandler iMediaNetworkHandlerMS = null;
    IMediaNetworkHandler iMediaNetworkHandlerOK = null;
    IMessageNetworkHandler iMessageNetworkHandlerFB = null;
    IMessageNetworkHandler iMessageNetworkHandlerTW = null;
    IMessageNetworkHandler iMessageNetworkHandlerMS = null;
    IMessageNetworkHandler iMessageNetworkHandlerOK = null;
    IFeedNetworkHandler iFeedNetworkHandlerFB = null;
    IFeedNetworkHandler iFeedNetworkHandlerTW = null;
    IFeedNetworkHandler iFeedNetworkHandlerMS = null;
    IFeedNetworkHandler iFeedNetworkHandlerOK = null;
    IProfileNetworkHandler iProfileNetworkHandlerFB = null;
    IProfileNetworkHandler iProfileNetworkHandlerTW = null;
    IProfileNetworkHandler iProfileNetworkHandlerMS = null;
    IProfileNetworkHandler iProfileNetworkHandlerOK = null;
    ISearchNetworkHandler iSearchNetworkHandlerFB = null;
    ISearchNetworkHandler iSearchNetworkHandlerTW = null;
    ISearchNetworkHandler iSearchNetworkHandlerMS = null;
    ISearchNetworkHandler iSearchNetworkHandlerOK = null;

    /**
     * The null check and the assignment together make the first call build the community adapter
     * and every later call return that same object. If createInstance yields null, the field stays
     * null, so the next call tries again.
     */
    public ICommunityNetworkHandler getCommunityNetworkHandler() {
        ICommunityNetworkHandler handler = null;
        if (iCommunityNetworkHandler == null) {
            // Passes null as snsId so createInstance uses the bare name as its key.
            handler = (ICommunityNetworkHandler) createInstance(null, "ICommunityNetworkHandler");
            iCommunityNetworkHandler = handler;
        } else {
            handler = iCommunityNetworkHandler;
        }
        return handler;
    }

    /**
     * Selects the cache field by snsId and fills it on first use. For example, the first call with
     * "tw" builds the key "IFriendNetworkHandler_tw" in createInstance, gets a new
     * GoodTwitterFriendNetworkAdapter, stores it in iFriendNetworkHandlerTW, and returns it; a
     * second call with "tw" returns that same object without calling createInstance. A null snsId
     * or any code other than "fb", "tw", "ms" or "ok" matches no branch and the method returns
     * null without creating anything.
     */
    public IFriendNetworkHandler getFriendNetworkHandler(String snsId) {
        IFriendNetworkHandler handler = null;

        // The literal is on the left of equals so a null snsId gives false rather than a
        // NullPointerException.
        if ("fb".equals(snsId)) {
            if (iFriendNetworkHandlerFB == null) {
                // The cast compiles because createInstance returns Object; it throws
                // ClassCastException at run time only if the adapter built for this key does not
                // implement IFriendNetworkHandler, and casting null is allowed.
                handler = (IFriendNetworkHandler) createInstance(snsId, "IFriendNetworkHandler");
                iFriendNetworkHandlerFB = handler;
            } else {
                handler = iFriendNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iFriendNetworkHandlerTW == null) {
                handler = (IFriendNetworkHandler) createInstance(snsId, "IFriendNetworkHandler");
                iFriendNetworkHandlerTW = handler;
            } else {
                handler = iFriendNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iFriendNetworkHandlerMS == null) {
                handler = (IFriendNetworkHandler) createInstance(snsId, "IFriendNetworkHandler");
                iFriendNetworkHandlerMS = handler;
            } else {
                handler = iFriendNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iFriendNetworkHandlerOK == null) {
                handler = (IFriendNetworkHandler) createInstance(snsId, "IFriendNetworkHandler");
                iFriendNetworkHandlerOK = handler;
            } else {
                handler = iFriendNetworkHandlerOK;
            }
        }
        // Null when snsId was not one of the four codes, or when createInstance found no adapter
        // for the key.
        return handler;
    }

    /**
     * Same per-code lazy caching as the friend getter, using the "IMediaNetworkHandler" key prefix
     * and the iMediaNetworkHandler fields. For example, "fb" leads to the key
     * "IMediaNetworkHandler_fb" and a GoodFacebookMediaNetworkAdapter that is kept in
     * iMediaNetworkHandlerFB. Unknown or null codes return null.
     */
    public IMediaNetworkHandler getMediaNetworkHandler(String snsId) {
        IMediaNetworkHandler handler = null;

        if ("fb".equals(snsId)) {
            if (iMediaNetworkHandlerFB == null) {
                handler = (IMediaNetworkHandler) createInstance(snsId, "IMediaNetworkHandler");
                iMediaNetworkHandlerFB = handler;
            } else {
                handler = iMediaNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iMediaNetworkHandlerTW == null) {
                handler = (IMediaNetworkHandler) createInstance(snsId, "IMediaNetworkHandler");
                iMediaNetworkHandlerTW = handler;
            } else {
                handler = iMediaNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iMediaNetworkHandlerMS == null) {
                handler = (IMediaNetworkHandler) createInstance(snsId, "IMediaNetworkHandler");
                iMediaNetworkHandlerMS = handler;
            } else {
                handler = iMediaNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iMediaNetworkHandlerOK == null) {
                handler = (IMediaNetworkHandler) createInstance(snsId, "IMediaNetworkHandler");
                iMediaNetworkHandlerOK = handler;
            } else {
                handler = iMediaNetworkHandlerOK;
            }
        }
        return handler;
    }

    /**
     * Same lazy caching per network code, keyed by "IMessageNetworkHandler_" plus the code.
     * Whatever createInstance returns is stored; a null result leaves the field null, so each
     * later call for that code calls createInstance again and gets the same answer.
     */
    public IMessageNetworkHandler getMessageNetworkHandler(String snsId) {
        IMessageNetworkHandler handler = null;

        if ("fb".equals(snsId)) {
            if (iMessageNetworkHandlerFB == null) {
                handler = (IMessageNetworkHandler) createInstance(snsId, "IMessageNetworkHandler");
                iMessageNetworkHandlerFB = handler;
            } else {
                handler = iMessageNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iMessageNetworkHandlerTW == null) {
                handler = (IMessageNetworkHandler) createInstance(snsId, "IMessageNetworkHandler");
                iMessageNetworkHandlerTW = handler;
            } else {
                handler = iMessageNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iMessageNetworkHandlerMS == null) {
                handler = (IMessageNetworkHandler) createInstance(snsId, "IMessageNetworkHandler");
                iMessageNetworkHandlerMS = handler;
            } else {
                handler = iMessageNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iMessageNetworkHandlerOK == null) {
                // For "ok" the key is "IMessageNetworkHandler_ok", and the createInstance branch
                // for that key assigns null, so this getter returns null for "ok".
                handler = (IMessageNetworkHandler) createInstance(snsId, "IMessageNetworkHandler");
                iMessageNetworkHandlerOK = handler;
            } else {
                handler = iMessageNetworkHandlerOK;
            }
        }
        return handler;
    }

    /**
     * Same lazy caching per network code for feed handlers. For example, "ok" leads to the key
     * "IFeedNetworkHandler_ok", a GoodOrkutFeedNetworkAdapter is built once and kept in
     * iFeedNetworkHandlerOK, and later "ok" calls return it. Unknown or null codes return null.
     */
    public IFeedNetworkHandler getFeedNetworkHandler(String snsId) {
        IFeedNetworkHandler handler = null;

        if ("fb".equals(snsId)) {
            if (iFeedNetworkHandlerFB == null) {
                handler = (IFeedNetworkHandler) createInstance(snsId, "IFeedNetworkHandler");
                iFeedNetworkHandlerFB = handler;
            } else {
                handler = iFeedNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iFeedNetworkHandlerTW == null) {
                handler = (IFeedNetworkHandler) createInstance(snsId, "IFeedNetworkHandler");
                iFeedNetworkHandlerTW = handler;
            } else {
                handler = iFeedNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iFeedNetworkHandlerMS == null) {
                handler = (IFeedNetworkHandler) createInstance(snsId, "IFeedNetworkHandler");
                iFeedNetworkHandlerMS = handler;
            } else {
                handler = iFeedNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iFeedNetworkHandlerOK == null) {
                handler = (IFeedNetworkHandler) createInstance(snsId, "IFeedNetworkHandler");
                iFeedNetworkHandlerOK = handler;
            } else {
                handler = iFeedNetworkHandlerOK;
            }
        }
        return handler;
    }

    /**
     * Same lazy caching per network code for profile handlers, keyed by "IProfileNetworkHandler_"
     * plus the code. Each cached field is written only here, so replacing a profile adapter means
     * changing the matching createInstance branch.
     */
    public IProfileNetworkHandler getProfileNetworkHandler(String snsId) {
        IProfileNetworkHandler handler = null;

        if ("fb".equals(snsId)) {
            if (iProfileNetworkHandlerFB == null) {
                handler = (IProfileNetworkHandler) createInstance(snsId, "IProfileNetworkHandler");
                iProfileNetworkHandlerFB = handler;
            } else {
                handler = iProfileNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iProfileNetworkHandlerTW == null) {
                handler = (IProfileNetworkHandler) createInstance(snsId, "IProfileNetworkHandler");
                iProfileNetworkHandlerTW = handler;
            } else {
                handler = iProfileNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iProfileNetworkHandlerMS == null) {
                handler = (IProfileNetworkHandler) createInstance(snsId, "IProfileNetworkHandler");
                iProfileNetworkHandlerMS = handler;
            } else {
                handler = iProfileNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iProfileNetworkHandlerOK == null) {
                handler = (IProfileNetworkHandler) createInstance(snsId, "IProfileNetworkHandler");
                iProfileNetworkHandlerOK = handler;
            } else {
                handler = iProfileNetworkHandlerOK;
            }
        }
        return handler;
    }

    /**
     * Same lazy caching per network code for search handlers. Codes other than the four listed
     * return null without calling createInstance.
     */
    public ISearchNetworkHandler getSearchNetworkHandler(String snsId) {
        ISearchNetworkHandler handler = null;

        if ("fb".equals(snsId)) {
            if (iSearchNetworkHandlerFB == null) {
                handler = (ISearchNetworkHandler) createInstance(snsId, "ISearchNetworkHandler");
                iSearchNetworkHandlerFB = handler;
            } else {
                handler = iSearchNetworkHandlerFB;
            }
        } else if ("tw".equals(snsId)) {
            if (iSearchNetworkHandlerTW == null) {
                handler = (ISearchNetworkHandler) createInstance(snsId, "ISearchNetworkHandler");
                iSearchNetworkHandlerTW = handler;
            } else {
                handler = iSearchNetworkHandlerTW;
            }
        } else if ("ms".equals(snsId)) {
            if (iSearchNetworkHandlerMS == null) {
                handler = (ISearchNetworkHandler) createInstance(snsId, "ISearchNetworkHandler");
                iSearchNetworkHandlerMS = handler;
            } else {
                handler = iSearchNetworkHandlerMS;
            }
        } else if ("ok".equals(snsId)) {
            if (iSearchNetworkHandlerOK == null) {
                // The createInstance branch for "ISearchNetworkHandler_ok" assigns null, so this
                // field stays null and the getter returns null for "ok".
                handler = (ISearchNetworkHandler) createInstance(snsId, "ISearchNetworkHandler");
                iSearchNetworkHandlerOK = handler;
            } else {
                handler = iSearchNetworkHandlerOK;
            }
        }
        // Null for unknown codes or when no adapter was built for the key; callers need to check
        // for null before use.
        return handler;
    }
}
