/*
 * Registers an account authenticator for the "ms" service with the Android AccountManager. Adding
 * an account takes one of three paths. If an account of the requested type already exists, a toast
 * is posted through the service's Handler and null is returned. If the options carry a password
 * and a "username", the account is created directly, contacts sync settings are written on a
 * background thread, and the account name and type are returned. Otherwise the result holds an
 * Intent for the login screen.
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

public class MySpaceAuthenticatorService extends Service {

    /**
     * Set by the authenticator constructor to this service, and read later by the background
     * thread that inserts the contacts settings row.
     */
    private Context mContext;
    /**
     * Created when the service is constructed, which for an Android Service happens on the main
     * thread, so runnables posted to it run there.
     */
    private final Handler mHandler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        // Only the authenticator action gets a binder, and each bind builds a new authenticator;
        // any other action gets null.
        if (AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(action))
            return new MySpaceAccountAuthenticator(this).getIBinder();
        return null;
    }

    class MySpaceAccountAuthenticator extends AbstractAccountAuthenticator {
        public MySpaceAccountAuthenticator(Context context) {
            super(context);
            mContext = context;
        }

        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options)
                throws NetworkErrorException {
            final Bundle b;
            final AccountManager mAccountManager = AccountManager.get(MySpaceAuthenticatorService.this);
            Account[] accounts = mAccountManager.getAccountsByType(accountType);
            // Any existing account of this type blocks the request. For example, one stored
            // account gives a length of 1, and the method stops here.
            if (accounts.length > 0) {

                // The worker thread only posts mShowAlert to mHandler, so the toast itself is
                // shown on the handler's thread.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        mHandler.post(mShowAlert);
                    }
                };
                t.start();

                // No result bundle on this path, and response is never called.
                b = null;
            } else if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)
                    && options.containsKey("username")) {
                Logging.i("MySpaceAuthenticatorService", "Add Account from Client with username : "
                        + options.getString("username"));

                // read sync_contacts bundle
                boolean syncContacts = false;
                // A missing "contacts" key or a false value leaves automatic contacts sync off;
                // only an explicit true turns it on.
                if (options.containsKey("contacts") && options.getBoolean("contacts")) {
                    syncContacts = true;
                }
                // Copied into a final local so the anonymous thread below can capture it.
                final boolean isSync = syncContacts;

                final Account account = new Account(options.getString("username"),
                        Global.getAccountType("ms"));
                // The password from the options is stored with the account, with no user data
                // bundle attached.
                mAccountManager.addAccountExplicitly(account, options.getString(AccountManager.KEY_PASSWORD), null);
                // The sync flags and the provider insert run on their own thread, so addAccount
                // returns its bundle without waiting for them.
                new Thread() {
                    public void run() {
                        // Contacts Sync
                        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY,
                                isSync);
                        ContentProviderClient client = mContext.getContentResolver()
                                .acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
                        try {
                            ContentValues cv = new ContentValues();
                            cv.put(ContactsContract.Settings.ACCOUNT_NAME, account.name);
                            cv.put(ContactsContract.Settings.ACCOUNT_TYPE, account.type);
                            // The Settings row marks this account's contacts that are in no group
                            // as visible.
                            cv.put(ContactsContract.Settings.UNGROUPED_VISIBLE, true);
                            // CALLER_IS_SYNCADAPTER=true marks the insert as made on behalf of a
                            // sync adapter.
                            client.insert(ContactsContract.Settings.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(
                                            ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                    .build(), cv);
                        } catch (RemoteException e) {
                            // A failed insert is only logged. The account and the sync flags set
                            // above stay in place.
                            Logging.d("MySpaceAuthenticatorService",
                                    "RemoteException catched - ContentProviderClient#insert() has FAILED");
                            e.printStackTrace();
                        }
                    }
                }.start();
                // The returned name and type match the account created above: the username plus
                // the "ms" account type.
                b = new Bundle();
                b.putString(AccountManager.KEY_ACCOUNT_NAME,
                        options.getString("username"));
                b.putString(AccountManager.KEY_ACCOUNT_TYPE,
                        Global.getAccountType("ms"));
            } else {
                Logging.i("MySpaceAuthenticatorService", "Add Account from AccountManager");
                b = new Bundle();
                // The login Intent carries the AccountManager response, so the login screen can
                // report back to the caller, and "sns_id" names the service to log in to.
                Intent intent = new Intent(UIConst.getPlatformSettingsLoginAction("ms"));

                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        response);
                intent.putExtra("sns_id", "ms");
                // CLEAR_TOP: if the login activity is already in the task, the activities above it
                // are removed, so no second copy is stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                b.putParcelable(AccountManager.KEY_INTENT, intent);
            }
            return b;
        }

        /**
         * Builds a long toast from toast_not_able_add_more_same_account, with the service's label
         * string as its format argument.
         */
        final Runnable mShowAlert = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MySpaceAuthenticatorService.this,
                        getString(R.string.toast_not_able_add_more_same_account,
                                getString(Global.getStringResId("ms"))),
                        Toast.LENGTH_LONG).show();
            }
        };

        /**
         * This callback and the ones below all return null, so confirming or updating credentials,
         * editing properties, feature checks and auth tokens are not handled here.
         */
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                                         Bundle options) {
            return null;
        }

        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                  String[] features) throws NetworkErrorException {
            return null;
        }

        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) throws NetworkErrorException {
            return null;
        }
    }
}
