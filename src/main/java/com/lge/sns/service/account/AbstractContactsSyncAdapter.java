/*
 * Copies a social service's friend list into the Android contacts provider as raw contacts owned
 * by a sync account. A subclass supplies the service id, display name, avatar bytes, profile MIME
 * type and a callback that records sync state. onPerformSync runs a login check and then either
 * imports friends as new contacts or refreshes contacts already imported. In the refresh path,
 * contacts whose friend row is gone are deleted. Both paths queue ContentProviderOperations in a
 * ContactsSyncOperations list and apply them in batches of about 50. After each successful batch
 * they post status updates and report the synced user ids; listeners in a shared static list
 * receive progress callbacks during import.
 */
package com.lge.sns.service.account;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.StatusUpdates;
import android.text.TextUtils;

import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.exception.InvalidResponseException;
import com.lge.sns.agent.exception.ServerConnectFail;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply the per-service values through the abstract getters; every provider write in
 * this class is built from those values plus the friend rows read from the profile provider.
 */
public abstract class AbstractContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = "AbstractContactsSyncAdapter";

    /**
     * Static, so one list is shared by every adapter instance and every service; the notify
     * methods lock on it while iterating.
     */
    private static List<ISyncProgressListener> listeners = new ArrayList<ISyncProgressListener>();

    /**
     * Callbacks are made only from importContacts: started once, in-progress with a running row
     * count and the cursor total, and finished with 1 if at least one batch was applied or 0
     * otherwise.
     */
    public interface ISyncProgressListener {
        void onSyncStarted();
        void onSyncInProgress(int current, int total);
        void onSyncFinished(int finish);
    }

    private int mIcon;
    private int mLabel;
    private String mServiceId;
    private String mMimeType;
    private String mServiceName;

    /**
     * Used to map each raw contact's SOURCE_ID, which insertContact fills with the friend's user
     * id, back to its raw contact _ID.
     */
    private static final class UserIdQuery {
        public static final String[] PROJECTION = new String[] {
            RawContacts._ID,            // 0
            RawContacts.SOURCE_ID,      // 1
        };
    }

    private static final class ProfileQuery {
        public static final String[] PROJECTION = new String[] {
            Data._ID,                   // 0
        };
    }

    /**
     * Index 2 reads the shared DATA1 column, so it is the display name, phone number, email
     * address, event date or profile user id depending on the row's MIME type. Index 3 is DATA2,
     * which holds the phone type. Index 5 is DATA4, where insertContact stores friend_status for
     * the custom profile row.
     */
    private static final class DataQuery {
        public static final String[] PROJECTION = new String[] {
            ContactsContract.Data._ID,                      // 0
            ContactsContract.Data.MIMETYPE,                 // 1
            ContactsContract.CommonDataKinds.Event.START_DATE,              // 2
            ContactsContract.CommonDataKinds.Phone.TYPE,    // 3
            ContactsContract.Data.DATA3,                    // 4
            ContactsContract.Data.DATA4,                    // 5
            ContactsContract.CommonDataKinds.Photo.PHOTO,   // 6
        };
    }

    /**
     * Column order matters because every reader uses numeric indexes: 3 is the user id that
     * becomes the contact's SOURCE_ID, 4 the name, 5 and 6 the two phone numbers, 7 the email, 8
     * the birthday, 9 the status text, 10 the friend status and 11 the status timestamp.
     */
    private static final class FriendQuery {
        public static final String[] PROJECTION = new String[] {
                "_id",                  // 0
                "sns_id",               // 1
                "user_id",              // 2
                "owner_id",             // 3
                "owner_name",           // 4
                "phone_number",         // 5
                "other_phone_number",   // 6
                "email",                // 7
                "birthday",             // 8
                "status",               // 9
                "friend_status",        // 10
                "published",            // 11
        };
    }

    /**
     * The abstract getters are called here, while the subclass constructor has not yet run, so
     * their implementations must not rely on subclass instance fields. The values are cached and
     * reused for every sync.
     */
    public AbstractContactsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContext = context;
        mServiceId = getServiceId();
        mServiceName = getServiceName();
        mLabel = getLabelResId();
        mIcon = getIconId();
        mMimeType = getMimeTypeForProfile();
        mAccountFacade = SnsManager.getInstance().getAccount(context);
    }

    private final Context mContext;
    /**
     * Used only for the login check that gates each sync.
     */
    private IAccountFacade mAccountFacade;

    /**
     * The service id filters the profile provider queries by sns_id, and the service name becomes
     * Data.DATA2 on the profile row and the custom protocol of posted statuses.
     */
    abstract String getServiceId();
    abstract String getServiceName();
    /**
     * May return null, in which case no photo row is written or updated.
     */
    abstract byte[] getProfileAvatar(String userId);
    abstract String getMimeTypeForProfile();
    /**
     * Called with the user ids of a batch that was applied; the list is cleared by the caller
     * right after this call, so an implementation must not keep a reference to it.
     */
    abstract void updateSyncState(List<String> userIds, int imported);
    abstract int getLabelResId();
    abstract int getIconId();

    @Override
    public void onPerformSync(final Account account, final Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {

        // The chosen path depends on the "import" extra: true inserts new contacts, and false or
        // absent updates existing ones.
        Thread thread = new Thread() {
                @Override
            public void run() {
                Logging.i(TAG, "onPerformSync ==================================== Start ");
                // a failed login check still lets the sync run
                int result = 1;
                try {
                    // Only a result of 0 skips the sync; if either exception is thrown, result
                    // keeps its initial value of 1 and the sync proceeds.
                    result = mAccountFacade.checkLogInForWidget(mServiceId);
                } catch (ServerConnectFail e) {
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                }

                if (result != 0) {
                    boolean import_boolean = extras.getBoolean("import");
                    if (import_boolean) {
                        Logging.d(TAG, "importContacts for Account : " + account);
                        importContacts(account);
                    } else {
                        Logging.d(TAG, "syncContacts for Account : " + account);
                        syncContacts(account);
                    }
                }
            }
        };
        thread.run();
    }

    /**
     * Refreshes contacts already created for this account from friend rows whose sync_to_contacts
     * value is 3, then removes contacts whose friend no longer exists. If the account has no live
     * raw contacts, the method does nothing, not even the deletion pass.
     */
    private void syncContacts(final Account account) {
        Logging.i(TAG, "syncContacts ==================================== Start account.name = " + account.name + ", account.type = " + account.type);
        final HashMap<String, Integer> mapRawContactId = getFriendRawContactIds(mContext, account.type, account.name);
        Logging.d(TAG, "Get Raw Contact ID List Complete : count = " + mapRawContactId.size());

        if (mapRawContactId.size() != 0) {
            final ContactsSyncOperations operations = new ContactsSyncOperations();

            final ArrayList<String> updatedUserIds = new ArrayList<String>();
            final ArrayList<Status> updatedStatuses = new ArrayList<Status>();

            // Selects this service's friends whose sync_to_contacts value is 3; rows for friends
            // without an existing raw contact are skipped below, so this path never creates
            // contacts.
            Uri syncResultUri = Uri.parse("content://com.lge.sns.content.profile.provider/profile/columns");
            Cursor cursor = mContext.getContentResolver().query(
                    syncResultUri, FriendQuery.PROJECTION, "sns_id = ? AND sync_to_contacts = ?" , new String[] { mServiceId, String.valueOf(3) }, null);
            if (cursor != null) {
                try {
                    int friendsCount = 0;
                    while (cursor.moveToNext()) {
                            Logging.d(TAG, "import " + cursor.getString(4));
                            String userId = cursor.getString(3);
                            if (!mapRawContactId.containsKey(userId)) {
                                continue;
                            }
                            // The map value is the raw contact _ID, which updateContact uses to
                            // load and edit that contact's data rows.
                            friendsCount = mapRawContactId.get(userId);
                            operations.updateContact(friendsCount, cursor);
                            updatedUserIds.add(cursor.getString(3));

                            updatedStatuses.add(new Status(userId, cursor.getString(9), cursor.getString(11)));
                            // The size check runs only after a whole contact's operations have
                            // been queued, so a batch can go past 50. For example, 48 queued
                            // operations plus 4 from one contact makes 52 before execute runs.
                            if (operations.size() >= 50) {
                                Logging.d(TAG, "Sync Operation Start : size =  " + operations.size());
                                // After a successful batch, status rows are posted and the ids are
                                // reported with updateSyncState(..., 1). On failure, both lists
                                // are dropped, so those friends are neither given statuses nor
                                // reported.
                                if (operations.execute()) {
                                    updateStatus(mContext, account.name, updatedStatuses);
                                    updatedStatuses.clear();

                                    if (updatedUserIds.size() > 0) {
                                        updateSyncState(updatedUserIds, 1);
                                        updatedUserIds.clear();
                                    }
                                } else {
                                    updatedStatuses.clear();
                                    updatedUserIds.clear();
                                }
                            }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Applies whatever is left after the loop; if nothing is queued, execute returns
            // false, so no statuses or sync state are posted.
            Logging.d(TAG, "Sync Operation Start : size =  " + operations.size());
            if (operations.execute()) {
                updateStatus(mContext, account.name, updatedStatuses);

                if (updatedUserIds.size() > 0) {
                    updateSyncState(updatedUserIds, 1);
                }
            }
            // Runs with the map read before the updates, so it covers every live raw contact of
            // the account.
            syncForDeletedContact(mapRawContactId);
        }
    }

    /**
     * Deletes every raw contact in the map whose SOURCE_ID is not an owner_id of any friend row
     * for this service. The sync_to_contacts value is ignored here, so a friend that is still
     * present but no longer marked for sync keeps its contact.
     */
    private void syncForDeletedContact(final HashMap<String, Integer> mapRawContactId) {
        Logging.e(TAG, "syncForDeletedContact ==================================== Start");
        Uri syncResultUri = Uri.parse("content://com.lge.sns.content.profile.provider/profile/columns");
        Cursor cursor = mContext.getContentResolver().query(syncResultUri ,new String[]{"owner_id"} ,"sns_id = ?",new String[]{mServiceId},null);
        final ArrayList<String> snsContactIds = new ArrayList<String>();
        if(cursor != null){
            try {
                while (cursor.moveToNext()) {
                    snsContactIds.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }

        final ContactsSyncOperations operations = new ContactsSyncOperations();

        for (String userId : mapRawContactId.keySet()) {
            Logging.e(TAG,"syncForDeletedContact userId = "+userId);
            if(!snsContactIds.contains(userId)){
                Logging.e(TAG, "syncForDeletedContact deleteContact mapRawContactId.get(userId)"+mapRawContactId.get(userId));
                // Deletes go through the sync adapter URI, which the contacts provider treats as a
                // real removal rather than a mark for a later sync.
                operations.deleteContact(mapRawContactId.get(userId));
            }
        }
        // All deletions go in a single batch with no size limit; if it fails, nothing is deleted
        // and the failure is only logged.
        operations.execute();
    }

    /**
     * Creates a new raw contact for every friend row of this service whose sync_to_contacts value
     * is 2, with no check for an existing contact. Running the import twice therefore creates
     * duplicates unless the row's sync_to_contacts value has changed in between.
     */
    private void importContacts(final Account account) {
        Logging.e(TAG, "importContacts ==================================== Start");
        final ContactsSyncOperations operations = new ContactsSyncOperations();
        final ArrayList<String> insertedUserIds = new ArrayList<String>();
        final ArrayList<Status> updatedStatuses = new ArrayList<Status>();

        int count = 0;
        int maxCount = 0;
        boolean isSync = false;

        // Sent before the query, so listeners hear "started" even when the cursor is null, and
        // every call ends with exactly one onSyncFinished.
        notifySyncStarted();
        Uri syncResultUri = Uri.parse("content://com.lge.sns.content.profile.provider/profile/columns");
        Cursor cursor = mContext.getContentResolver().query(
                syncResultUri, FriendQuery.PROJECTION, "sns_id = ? AND sync_to_contacts = ?" , new String[] { mServiceId, String.valueOf(2) }, null);
        if (cursor != null) {
            // The cursor's row count is the total reported with every progress callback; it stays
            // 0 when the query returns null.
            maxCount = cursor.getCount();
            notifySyncInProgress(count, maxCount);
            try {
                while (cursor.moveToNext()) {
                    Logging.d(TAG, "import " + cursor.getString(4));
                    operations.insertContact(account, cursor);
                    insertedUserIds.add(cursor.getString(3));
                    updatedStatuses.add(new Status(cursor.getString(3), cursor.getString(9), cursor.getString(11)));
                    // Counts rows queued, not rows stored: a row in a failed batch still counts,
                    // so the final progress report can reach the total even after failures.
                    count++;
                    // Batches are cut only between contacts because every data row of a new
                    // contact refers back to its raw contact insert by index within the same
                    // batch.
                    if (operations.size() >= 50) {
                        Logging.d(TAG, "Sync Operation Start : size =  " + operations.size());
                        if (operations.execute()) {
                            // updated Status
                            updateStatus(mContext, account.name, updatedStatuses);
                            updatedStatuses.clear();

                            if (insertedUserIds.size() > 0) {
                                updateSyncState(insertedUserIds, 1);
                                insertedUserIds.clear();
                            }
                            isSync = true;
                            notifySyncInProgress(count, maxCount);
                        } else {
                            // A failed batch drops its statuses and ids, and progress is not
                            // reported for it.
                            updatedStatuses.clear();
                            insertedUserIds.clear();
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }

        Logging.d(TAG, "Sync Operation Start : size =  " + operations.size());
        // The final batch holds the rows left over below the threshold. With 120 friends of about
        // 7 operations each, earlier batches run whenever the count reaches 50, and this call
        // applies the remainder.
        if (operations.execute()) {
            updateStatus(mContext, account.name, updatedStatuses);

            if (insertedUserIds.size() > 0) {
                updateSyncState(insertedUserIds, 1);
            }
            isSync = true;
            notifySyncInProgress(count, maxCount);
        }
        // Becomes 1 if any batch was applied, including batches cut inside the loop, and 0 if none
        // was.
        final int finished = isSync ? 1 : 0;
        notifySyncFinished(finished);
    }

    /**
     * Returns the _ID of the first data row of mMimeType whose DATA1 equals the user id, or 0 if
     * there is none. Phone.NUMBER is the DATA1 column, so this matches the profile row that
     * insertContact writes with Data.DATA1 = userId.
     */
    private long getDataIdForStatusUpdate(ContentResolver resolver, String userId) {
        long dataId = 0;
        // The query is not restricted by account or raw contact, so if several contacts carry the
        // same user id in that MIME type, whichever row the cursor returns first is used.
        Cursor cursor = resolver.query(
                ContactsContract.Data.CONTENT_URI, ProfileQuery.PROJECTION,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] { userId, mMimeType }, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    dataId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        return dataId;
    }

    /**
     * Builds a map from SOURCE_ID to raw contact _ID for the given account, skipping rows flagged
     * as deleted. An empty map is returned when the query returns null or finds nothing.
     */
    private static HashMap<String, Integer> getFriendRawContactIds(Context context, String accountType, String accountName) {
        HashMap<String, Integer> mapRawContactId = new HashMap<String, Integer>();
        Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, UserIdQuery.PROJECTION,
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ? AND "
                + RawContacts.DELETED + " != 1", new String[] {accountType, accountName}, null);
        if (cursor != null) {
            Logging.d(TAG, "getFriendRawContactIds : cursor.getCount() = " + cursor.getCount());
            try {
                while (cursor.moveToNext()) {
                    // If two raw contacts share a SOURCE_ID, the later row overwrites the earlier
                    // one, so only one of them is updated or deleted by this sync.
                    mapRawContactId.put(cursor.getString(1), cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        }

        return mapRawContactId;
    }

    /**
     * Inserts one StatusUpdates row per status, attached to the contact's profile data row;
     * statuses whose contact has no such row are silently skipped. The label and icon resources
     * are resolved against this app's package.
     */
    private void updateStatus(Context context, String accountName, List<Status> updatedStatuses) {
        final ContentResolver resolver = context.getContentResolver();
        final ContactsSyncOperations operations = new ContactsSyncOperations();

        for (Status status : updatedStatuses) {

            // Ensure we have a data row for this contact
            final String userId = status.getUserId();
            // This lookup runs after the contact batch has been applied, so the data rows inserted
            // by that batch can be found.
            final long dataId = getDataIdForStatusUpdate(resolver, userId);
            if (dataId > 0) {
                // PROTOCOL -1 is the custom protocol value, so the service name given as
                // CUSTOM_PROTOCOL identifies the source. The timestamp comes from the friend's
                // "published" column.
                Builder builder = operations.newInsertOperation(StatusUpdates.CONTENT_URI)
                    .withValue(StatusUpdates.DATA_ID, dataId)
                    .withValue(StatusUpdates.STATUS, status.getStatus())
                    .withValue(StatusUpdates.PROTOCOL, -1)
                    .withValue(StatusUpdates.CUSTOM_PROTOCOL, mServiceName)
                    .withValue(StatusUpdates.IM_ACCOUNT, accountName)
                    .withValue(StatusUpdates.IM_HANDLE, userId)
                    .withValue(StatusUpdates.STATUS_TIMESTAMP, status.getTimeStamp())
                    .withValue(StatusUpdates.STATUS_RES_PACKAGE, mContext.getPackageName())
                    .withValue(StatusUpdates.STATUS_ICON, mIcon)
                    .withValue(StatusUpdates.STATUS_LABEL, mLabel);
                operations.add(builder.build());
            }

            // execute clears the list whether or not the batch succeeds, so operations are applied
            // in groups of 50 and a failed group is lost while later ones still run.
            if (operations.size() >= 50) {
                operations.execute();
            }
        }

        operations.execute();
    }

    /**
     * An ArrayList that doubles as a batch: the add methods queue operations, and execute applies
     * them all in one applyBatch call to the contacts authority, then empties the list. Every URI
     * gets the caller-is-sync-adapter flag.
     */
    private class ContactsSyncOperations extends ArrayList<ContentProviderOperation> {

        /**
         * Index, within the current batch, of the raw contact insert that the following data rows
         * refer back to.
         */
        private int mContactBackValue;

        /*
         * Converts "MM/dd/yyyy" to "yyyy-MM-dd" and "MM/dd" to "-MM-dd".
         * Returns "" for an empty date and null for any other format.
         */
        public String changeDate(String data){
            String changeDate = null;
            if(Util.isEmpty(data)){
                changeDate="";
            }else{
                String[] date;
                int check=0;
                // check counts the '/' characters, which decides the output format; the split
                // parts are then only reordered. For example, "12/25" gives check 1 and "-12-25".
                for(int i=0;i<data.length();i++){
                    char ch = data.charAt(i);
                    if(ch=='/'){
                        check++;
                    }
                }

                date = data.split("/");

                if(check==2){
                    changeDate=date[2]+"-"+date[0]+"-"+date[1];
                }
                else if(check==1){
                    changeDate="-"+date[0]+"-"+date[1];
                }
            }
            return changeDate;
        }
        /**
         * Queues one raw contact insert followed by data rows that use a back reference to it; the
         * raw contact gets SOURCE_ID set to the user id so that later syncs can find it. Name,
         * both phones and email are added only when non-empty. The birthday row is always added,
         * and the photo and profile rows depend on the subclass values.
         */
        public void insertContact(Account account, Cursor cursor) {
            Logging.e(TAG, "ContactsSyncOperations insertContact ==================================== Start");
            // Taking the current size before the first add makes the back-reference index correct
            // even when earlier contacts are already queued. For example, if 14 operations are
            // queued, the raw contact insert sits at index 14 and every data row points to 14.
            mContactBackValue = size();
            String userId = cursor.getString(3);
            // The is_restricted column is set to 1 on each new raw contact.
            add(newInsertOperation(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, account.type)
                    .withValue(RawContacts.ACCOUNT_NAME, account.name)
                    .withValue(RawContacts.SOURCE_ID, userId)
                    .withValue("is_restricted", 1)
                    .build());

            String name = cursor.getString(4);
            if (!Util.isEmpty(name)) {
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build());
            }

            // The first phone column is stored as TYPE_OTHER and the second as TYPE_MOBILE;
            // updateContact depends on these two types to tell the numbers apart.
            String phoneNumber = cursor.getString(5);
            if (!Util.isEmpty(phoneNumber)) {
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER)
                        .build());
            }

            String otherphoneNumber = cursor.getString(6);
            if (!Util.isEmpty(otherphoneNumber)) {
                Logging.e(TAG, "ContactsSyncOperations otherphoneNumber = "+otherphoneNumber);
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, otherphoneNumber)
                        .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
            }

            String email = cursor.getString(7);
            if (!Util.isEmpty(email)) {
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.DATA, email)
                        .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER)
                        .build());
            }

            String birthday = cursor.getString(8);
            Logging.d(TAG, "insertContact : insert : birthday = " + birthday);
            // Written even when the birthday is empty, in which case changeDate gives an empty
            // START_DATE. A format it does not recognise gives null.
            add(newInsertOperation(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                    .withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.Event.START_DATE , changeDate(birthday))
                    .withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY)
                    .build());

            byte[] photo = getProfileAvatar(cursor.getString(3));
            if (photo != null) {
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Photo.PHOTO, photo)
                        .build());
            }

            // The profile row keeps the user id in DATA1, the service name in DATA2, a fixed
            // action label in DATA3 and the friend status in DATA4. getDataIdForStatusUpdate and
            // updateContact look this row up by mMimeType.
            if (mMimeType != null) {
                add(newInsertOperation(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, mContactBackValue)
                        .withValue(Data.MIMETYPE, mMimeType)
                        .withValue(Data.DATA1, userId)
                        .withValue(Data.DATA2, mServiceName)
                        .withValue(Data.DATA3, "View profile")
                        .withValue(Data.DATA4 ,cursor.getString(10))
                        .build());
            }
        }

        /**
         * Reads every data row of the raw contact and compares each one with the matching column
         * of the friend row, queuing an update only when the values differ and the friend value is
         * not empty, so empty server values never erase local data. Afterwards it inserts name,
         * phone, mobile, email and photo rows that were not found. Birthday and profile rows are
         * only updated, never added here.
         */
        public void updateContact(long rawContactId, Cursor currentCursor) {

            Logging.e(TAG, "ContactsSyncOperations updateContact ==================================== Start");

            String name = null;
            String phoneNumber = null;
            String otherphoneNumber = null;
            String email = null;
            byte[] photo = null;

            // This query runs at queue time, before the pending batch is applied, so it sees the
            // contact as it was stored by earlier syncs.
            final Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, DataQuery.PROJECTION,
                    Data.RAW_CONTACT_ID + " = ?", new String[] { String.valueOf(rawContactId) }, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {


                        final long id = cursor.getLong(0);
                        final String mimeType = cursor.getString(1);
                        // Updates target the single data row by id, which leaves the contact's
                        // other rows untouched.
                        final Uri personUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);

                        // Update name
                        if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            name = cursor.getString(2);
                            String currentName = currentCursor.getString(4);
                            if (!TextUtils.equals(name, currentName) && !Util.isEmpty(currentName)) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, currentName);
                                add(builder.build());
                            }
                        } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String phoneType = cursor.getString(3);
                            Logging.e(TAG, "phoneType = "+ phoneType);
                            // The phone type comes back as a string, so it is compared with the
                            // string form of the type constant. Only TYPE_OTHER rows are matched
                            // against the first phone column and TYPE_MOBILE rows against the
                            // second; phones of any other type are left alone.
                            if (phoneType.equals(Integer.toString(CommonDataKinds.Phone.TYPE_OTHER))){
                                Logging.e(TAG, "Phone.TYPE_OTHER = "+ phoneType);
                            phoneNumber = cursor.getString(2);
                            String currentPhoneNumber = currentCursor.getString(5);
                            if (!TextUtils.equals(phoneNumber, currentPhoneNumber) && !Util.isEmpty(currentPhoneNumber)) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(CommonDataKinds.Phone.NUMBER, currentPhoneNumber)
                                .withValue(CommonDataKinds.Phone.TYPE,CommonDataKinds.Phone.TYPE_OTHER);
                                add(builder.build());
                                    }
                            }
                            // Setting otherphoneNumber here marks the mobile number as present, so
                            // the insert step after the loop does not add a second one.
                            if (phoneType.equals(Integer.toString(CommonDataKinds.Phone.TYPE_MOBILE))){
                                Logging.e(TAG, "Phone.TYPE_MOBILE = "+ phoneType);
                            otherphoneNumber = cursor.getString(2);
                                String currentotherPhoneNumber = currentCursor.getString(6);
                                if (!TextUtils.equals(otherphoneNumber, currentotherPhoneNumber) && !Util.isEmpty(currentotherPhoneNumber)) {
                                    Builder builder = newUpdateOperation(personUri)
                                    .withValue(CommonDataKinds.Phone.NUMBER, currentotherPhoneNumber)
                                    .withValue(CommonDataKinds.Phone.TYPE,CommonDataKinds.Phone.TYPE_MOBILE);
                                    add(builder.build());
                                    }
                        }
                        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            email = cursor.getString(2);
                            String currentEmail = currentCursor.getString(7);
                            if (!TextUtils.equals(email, currentEmail) && !Util.isEmpty(currentEmail)) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(CommonDataKinds.Email.DATA, currentEmail)
                                .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER);
                                add(builder.build());
                            }
                        } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            String existingBirthday = cursor.getString(2);
                            Logging.d(TAG, "updateContact : existingBirthday = " + existingBirthday);
                            String currentBirthday = currentCursor.getString(8);
                            Logging.d(TAG, "updateContact : update : currentBirthday = " + currentBirthday);
                            // Unlike the other kinds, an empty friend birthday still triggers an
                            // update whenever the stored value differs, which clears or nulls
                            // START_DATE through changeDate.
                            if (!TextUtils.equals(existingBirthday, currentBirthday)) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(CommonDataKinds.Event.START_DATE ,changeDate(currentBirthday) )
                                .withValue(CommonDataKinds.Event.TYPE, CommonDataKinds.Event.TYPE_BIRTHDAY);
                                add(builder.build());
                            }
                        } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mimeType)) {
                            photo = cursor.getBlob(6);
                            byte[] currentPhoto = getProfileAvatar(currentCursor.getString(3));
                            if (!photo.equals(currentPhoto) && currentPhoto != null) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(CommonDataKinds.Photo.PHOTO, currentPhoto);
                                add(builder.build());
                            }
                        } else if (mMimeType.equals(mimeType)) {
                            String status = cursor.getString(5);
                            String currentStatus = currentCursor.getString(10);
                            if (!TextUtils.equals(status, currentStatus) && !Util.isEmpty(currentStatus)) {
                                Builder builder = newUpdateOperation(personUri)
                                .withValue(Data.DATA4, currentStatus);
                                add(builder.build());
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // A null local means no row of that kind was found above, so one is inserted with the
            // known rawContactId directly, since the raw contact already exists and needs no back
            // reference.
            if (name == null) {
                name = currentCursor.getString(4);
                if (!Util.isEmpty(name)) {
                    Builder builder = newInsertOperation(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, name);
                    add(builder.build());
                }
            }

            // Only the first phone column is checked here; a contact that has just a mobile number
            // still gets a TYPE_OTHER row added when the friend has one.
            if (phoneNumber == null) {
                phoneNumber = currentCursor.getString(5);
                if (!Util.isEmpty(phoneNumber)) {
                    Builder builder = newInsertOperation(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phoneNumber)
                        .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER);
                    add(builder.build());
                }
            }

            if (otherphoneNumber == null) {
                otherphoneNumber = currentCursor.getString(6);
                if (!Util.isEmpty(otherphoneNumber)) {
                    Builder builder = newInsertOperation(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, otherphoneNumber)
                        .withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
                    add(builder.build());
                }
            }

            if (email == null) {
                email = currentCursor.getString(7);
                if (!Util.isEmpty(email)) {
                    Builder builder = newInsertOperation(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.DATA, email)
                        .withValue(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER);
                    add(builder.build());
                }
            }

            // The avatar is fetched a second time when no photo row exists; a null avatar means no
            // row is inserted.
            if (photo == null) {
                photo = getProfileAvatar(currentCursor.getString(3));
                if (photo != null) {
                    Builder builder = newInsertOperation(Data.CONTENT_URI)
                        .withValue(Data.RAW_CONTACT_ID, rawContactId)
                        .withValue(Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Photo.PHOTO, photo);
                    add(builder.build());
                }
            }
        }

        /**
         * The sync adapter URI makes the provider remove the raw contact and its data rows instead
         * of only marking it deleted.
         */
        public void deleteContact(long rawContactId) {
            Logging.e(TAG,"ContactsSyncOperations deleteContact ==================================== Start");
            add(newDeleteOperation(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId)).build());
        }

        /**
         * Returns true only if the batch was applied. The list is cleared on success and on
         * failure, so a caller can reuse it at once; an empty list returns false without touching
         * the provider.
         */
        public boolean execute() {
            if (this.size() == 0) {
                return false;
            }

            try {
                if (!this.isEmpty()) {
                    // The operations are applied as one batch. If one operation fails, the
                    // exception is logged and no later operations in that batch run.
                    mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, this);
                    this.clear();
                    return true;
                }
            } catch (RemoteException e) {
                Logging.e(TAG, "problem inserting contact during server update", e);
            } catch (OperationApplicationException e) {
                Logging.e(TAG, "problem inserting contact during server update", e);
            }


            this.clear();
            return false;
        }

        private Builder newInsertOperation(Uri uri) {
            return ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(uri));
        }

        private Builder newUpdateOperation(Uri uri) {
            return ContentProviderOperation.newUpdate(addCallerIsSyncAdapterParameter(uri));
        }

        private Builder newDeleteOperation(Uri uri) {
            return ContentProviderOperation.newDelete(addCallerIsSyncAdapterParameter(uri));
        }

        /**
         * Appends the CALLER_IS_SYNCADAPTER=true query parameter, which tells the contacts
         * provider the change comes from a sync adapter, so the rows are not flagged as dirty and
         * deletes are final.
         */
        private Uri addCallerIsSyncAdapterParameter(Uri uri) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
    }

    /**
     * Holds the user id, status text and status timestamp taken from one friend row until the
     * contact batch is applied, after which updateStatus turns them into StatusUpdates rows.
     */
    private static class Status {
        private String mUserId;
        private String mStatus;
        private String mTimeStamp;

        public String getUserId() {
            return mUserId;
        }

        public String getStatus() {
            return mStatus;
        }

        public String getTimeStamp() {
            return mTimeStamp;
        }

        public Status(String userId, String status, String timestamp) {
            mUserId = userId;
            mStatus = status;
            mTimeStamp = timestamp;
        }
    }

    /**
     * The lock on the shared list is held while callbacks run, so a listener that blocks delays
     * every other adapter's notifications.
     */
    private static void notifySyncStarted() {
        synchronized (listeners) {
            Logging.e(TAG, "notifySyncStarted ==================================== Start");
            if (listeners.size() > 0) {
                for (ISyncProgressListener listener : listeners) {
                    try {
                        listener.onSyncStarted();
                    } catch (Throwable t) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    /**
     * Receives the rows queued so far and the total row count from the cursor; it is called at the
     * start with 0 and after each applied batch.
     */
    private static void notifySyncInProgress(int current, int total) {
        synchronized (listeners) {
            Logging.e(TAG, "notifySyncInProgress ==================================== Start");
            if (listeners.size() > 0) {
                for (ISyncProgressListener listener : listeners) {
                    try {
                        listener.onSyncInProgress(current, total);
                    } catch (Throwable t) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }

    /**
     * The finish value is 1 when at least one batch was applied and 0 otherwise, including when
     * the query returned no cursor.
     */
    private static void notifySyncFinished(int finish) {
        synchronized (listeners) {
            Logging.e(TAG, "notifySyncFinished ==================================== Start");
            if (listeners.size() > 0) {
                for (ISyncProgressListener listener : listeners) {
                    try {
                        listener.onSyncFinished(finish);
                    } catch (Throwable t) {
                        // a failing listener must not stop the others
                    }
                }
            }
        }
    }
}
