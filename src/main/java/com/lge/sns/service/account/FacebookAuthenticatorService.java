/*
 * Runs a bound service that exposes an account authenticator for the "fb" account type. addAccount
 * handles three cases. If an account of the requested type already exists, it refuses and shows a
 * toast on the main thread. If the caller passes a username and password in the options, it
 * creates the account directly, then sets up contact syncing and visibility on a worker thread.
 * Otherwise it returns an intent that opens the settings login screen. All other authenticator
 * operations return null.
 */
package com.lge.sns.service.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.lge.sns.Global;
import com.lge.sns.R;
import com.lge.sns.client.UIConst;
import com.lge.sns.util.Logging;

public class FacebookAuthenticatorService extends Service {

    /**
     * Set by the authenticator constructor to the context it is given (this service); the
     * contact-settings thread uses it to get a ContentResolver.
     */
    private Context mContext;

    /**
     * Created when the service is constructed, so it posts to the main thread's looper; the toast
     * must be shown from there rather than from the worker thread.
     */
    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        String authenticatorIntent = "android.accounts.AccountAuthenticator";

        // A binder is returned only for the authenticator action; any other intent gets null.
        if (authenticatorIntent.equals(intent.getAction())) {
            return new FacebookAccountAuthenticator(this).getIBinder();
        } else {
            return null;
        }
    }



    class FacebookAccountAuthenticator extends AbstractAccountAuthenticator {

        /**
         * Shows a toast saying no more accounts of this kind can be added, with the service label
         * filled in from its string resource.
         */
        final Runnable mShowAlert = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        FacebookAuthenticatorService.this
                        , getString(R.string.toast_not_able_add_more_same_account
                                , getString(Global.getStringResId("fb")))
                        , Toast.LENGTH_LONG).show();
            }
        };

        public FacebookAccountAuthenticator(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType
                , String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            AccountManager mAccountManager = AccountManager.get(FacebookAuthenticatorService.this);
            final Account[] accounts;
            Bundle b;

            accounts = mAccountManager.getAccountsByType(accountType);
            // Any existing account of the requested type blocks the add and the method returns
            // null. The thread only posts the toast to the handler, so the call itself does not
            // wait on the UI.
            if (accounts.length > 0) { // add alert to avoid adding a second account of this type
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        mHandler.post(mShowAlert);
                    }
                };
                t.start();

                b = null;

            } else {

                // The direct path needs both the password key and "username"; if either is
                // missing, or options is null, the login screen path below is used instead.
                if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)
                        && options.containsKey("username")) {
                    
                    Logging.i("FacebookAuthenticatorService"
                            , "Add Account from Client with username : "
                            + options.getString("username"));
                    
                    boolean syncContacts = false;
                    // Contact auto-sync is on only when "contacts" is present and true; a missing
                    // key means it stays off.
                    if (options.containsKey("contacts")
                            && options.getBoolean("contacts")) {
                        syncContacts = true;
                    }
                    final boolean isSync = syncContacts;
                
                    // The account type is always the "fb" type, whatever accountType was passed
                    // in.
                    final Account account = new Account(
                            options.getString("username")
                            , Global.getAccountType("fb"));
                    // The password is stored with the account, and no user data bundle is given.
                    mAccountManager.addAccountExplicitly(account
                            , options.getString(AccountManager.KEY_PASSWORD), null);
                    new Thread() {
                        @Override
                        public void run() {
                            // The account is always marked syncable for contacts, and automatic
                            // sync follows the caller's flag. This runs on its own thread so
                            // addAccount returns without waiting.
                            ContentResolver.setIsSyncable(account
                                    , ContactsContract.AUTHORITY, 1);
                            ContentResolver.setSyncAutomatically(account
                                    , ContactsContract.AUTHORITY, isSync);
                            ContentProviderClient client = mContext.getContentResolver()
                                    .acquireContentProviderClient(
                                            ContactsContract.AUTHORITY_URI);
                            try {
                                ContentValues cv = new ContentValues();
                                cv.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                                cv.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                                cv.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
                                // The caller_is_syncadapter parameter is added to the insert,
                                // which sets UNGROUPED_VISIBLE to true so this account's contacts
                                // show even when they belong to no group. A RemoteException is
                                // only logged.
                                client.insert(ContactsContract.Settings.CONTENT_URI.buildUpon()
                                        .appendQueryParameter(
                                                ContactsContract.CALLER_IS_SYNCADAPTER
                                                , "true").build(), cv);
                            } catch (RemoteException e) {
                                Logging.d("FacebookAuthenticatorService", "RemoteException catched"
                                                + " - ContentProviderClient#insert() has FAILED");
                                e.printStackTrace();
                            }
                        }
                    }.start();

                    // Returning the account name and type tells AccountManager that the account
                    // was added without any UI.
                    b = new Bundle();

                    b.putString(AccountManager.KEY_ACCOUNT_NAME
                            , options.getString("username"));
                    b.putString(AccountManager.KEY_ACCOUNT_TYPE, Global.getAccountType("fb"));
                       
                } else {
                    Logging.i("FacebookAuthenticatorService", "Add Account from AccountManager");
                    
                    b = new Bundle();
                    // The intent carries the authenticator response so the login screen can report
                    // its result back, and "sns_id" tells it which service is being added.
                    Intent intent = new Intent(UIConst.getPlatformSettingsLoginAction("fb"));
                    intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                    intent.putExtra("sns_id", "fb");
                    
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
                    b.putParcelable(AccountManager.KEY_INTENT, intent);
                }
            }

            return b;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account
                , String authTokenType, Bundle loginOptions) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle loginOptions) {
            return null;
        }

    }
}
