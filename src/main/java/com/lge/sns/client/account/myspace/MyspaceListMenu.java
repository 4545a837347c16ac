/*
 * Builds the Myspace section menu for one account and sends taps on to other screens through
 * intents. onCreate reads the network and user ids from the launching intent and fills in an empty
 * user id from settings and the account facade. It then decides whether the account is the main
 * one. That flag drives which rows the list shows, how onItemClick maps positions to screens, and
 * whether the options menu offers settings. An account listener is registered in onCreate and
 * removed in onDestroy, and logout runs its network call on a worker thread before passing UI
 * updates back through the main-thread handler.
 */
package com.lge.sns.client.account.myspace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.sns.R;
import com.lge.sns.agent.SnsManager;
import com.lge.sns.agent.account.AccountInfo;
import com.lge.sns.agent.account.IAccountFacade;
import com.lge.sns.agent.message.IMessageFacade;
import com.lge.sns.agent.profile.IProfileFacade;
import com.lge.sns.agent.setting.ISettingFacade;
import com.lge.sns.client.AccountUpdateListener;
import com.lge.sns.client.UIConst;
import com.lge.sns.client.cc.Sns_Lime_Common_Activity;
import com.lge.sns.client.common.ExceptionManager;
import com.lge.sns.util.Logging;
import com.lge.sns.util.Util;

import java.util.ArrayList;

public class MyspaceListMenu extends Sns_Lime_Common_Activity implements AdapterView.OnItemClickListener {

    private IAccountFacade accountFacade;
    private ListView list_menu;
    private String userId;
    private String snsId;
    private ProgressBar progress;
    private IMessageFacade mMessageFacadeAgent;
    private int newMessageCount = 0;
    private LinearLayout mMainLayout;
    private LayoutInflater mInflater;
    private AccountUpdateListener mAccountUpdateListener;
    private IProfileFacade profileFacade;
    /**
     * Set in onCreate from the account fetched for snsId and userId. It decides whether the top
     * friends row and the settings option appear, and how positions map in onItemClick.
     */
    private boolean isMainAccount = false;
    private SnsManager snsManager;
    private ISettingFacade settingFacade;
    /**
     * Created on the main thread in onCreate, so runnables posted to it from worker threads run
     * where views may be changed.
     */
    private Handler mHandler;

    /**
     * Parallel lists: entry i of iconList and menuList describe the same row, and the adapter
     * reads both by list position, so they must be filled together and in the same order.
     */
    ArrayList<Integer> iconList = new ArrayList<Integer>();
    ArrayList<String> menuList = new ArrayList<String>();
    private Thread mThreadNewMsg;

    private final Runnable doGetNewMessages = new Runnable() {
        @Override
        public void run() {
            newMessageCount = mMessageFacadeAgent.getNewThreadCount(
                    snsId, userId, "Inbox");
            Logging.d("FacebookIconMenu", "newMessageCount=" + newMessageCount);

            mHandler.post(doGetNewMessageFinish);
        }
    };
    private final Runnable doGetNewMessageFinish = new Runnable() {
        @Override
        public void run() {

            boolean ret = false;
            while(!ret) {
                try {
                    mThreadNewMsg.join();
                    ret = true;
                } catch (InterruptedException e) {
                    Logging.e("FacebookIconMenu", "mThreadNewMsg.join() - InterruptedException", e);
                }
            }
            mThreadNewMsg = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the style is already set when the base activity's
        // creation runs.
        setTitleBarStyle(0);
        super.onCreate(savedInstanceState);

        // The facades must exist before the settings and account lookups below use them.
        initManager();
        mMainLayout = getMainLayout();
        mInflater = LayoutInflater.from(this);

        // Clears any views already in the shared main layout so the inflated menu layout is its
        // only child.
        if(mMainLayout.getChildCount() != 0){
            mMainLayout.removeAllViews();
        }

        View view = mInflater.inflate(R.layout.layout_list_menu_ms, mMainLayout, false);
        mMainLayout.addView(view);
        hideCmdBarLayout();

        mHandler = new Handler();

        Intent intent = getIntent();

        snsId = intent.getStringExtra("sns_id");
        userId = intent.getStringExtra("user_id");
        ExceptionManager.processEnvCheck(this, snsId, userId);
        // When the intent has no user id, it is taken from the account facade. If the stored main
        // user name equals the last user name, the main account's id is requested; otherwise the
        // non-main one is. A null main user name always counts as not main.
        if(Util.isEmpty(userId)){
            String MainUserName = settingFacade.getLoginMainUserName(snsId);
            String LastUserName = settingFacade.getLastUserName(snsId);

            boolean isMainAccount=false;
            if( (MainUserName != null) && (MainUserName.equals(LastUserName)) ) {
                isMainAccount = true;
            }

            userId = accountFacade.getUserId(snsId, isMainAccount);
            Logging.w("FacebookIconMenu", "userid is null, userid is "+userId+"from lastusername");
        }

        String sDisplayHome = intent.getStringExtra("display_home");

        Logging.w("MyspaceListMenu","DEBUG:0108_1545:snsId = " + snsId );
        Logging.w("MyspaceListMenu","DEBUG:0108_1545:userId = " + userId );
        Logging.w("MyspaceListMenu","DEBUG:0108_1545:intent.toString = " + intent.toString() );


        mTitle.setTitleIcon(snsId);
        mTitle.setTitleBackground(UIConst.getTitleResourceId(snsId));


        // The field flag turns true only when an account is found for this snsId and userId and
        // reports itself as main; otherwise it stays false.
        AccountInfo mainAccount = retrieveMainAccount();

        if (mainAccount != null && mainAccount.isMain() == true) {
            isMainAccount = true;
        }
        list_menu = (ListView) findViewById(R.id.list_menu);

        int iMenuIcon[] = {
                R.drawable.myspace_icon_activity,
                R.drawable.myspace_icon_mood,
                R.drawable.myspace_icon_photo,
                R.drawable.myspace_icon_profile,
                R.drawable.myspace_icon_faves,
                R.drawable.myspace_icon_friends,
                R.drawable.myspace_icon_inbox

        };


        String sMenuText[] = { getString(R.string.menu_activity_stream),
                getString(R.string.menu_friend_status_and_mood),
                getString(R.string.menu_photos),
                getString(R.string.menu_my_profile), getString(R.string.top_friends) ,
                getString(R.string.menu_friends), getString(R.string.menu_inbox)
        };

        // Index 4 (top friends) is skipped for non-main accounts. A sub account therefore gets six
        // rows and a main account seven, and the later rows move up by one.
        int menuSize = iMenuIcon.length;
        for(int i = 0; i < menuSize; i++){
            if( (i == 4) && (isMainAccount == false) ) {
                //top Friends menu is not for sub account
                continue;
            } else {
                iconList.add(iMenuIcon[i]);
                menuList.add(sMenuText[i]);
            }
        }
        // The adapter is backed by menuList, and its getView also reads iconList at the same
        // position.
        MyspaceListMenuAdapter sa = new MyspaceListMenuAdapter(this, menuList);
        list_menu.setAdapter(sa);

        list_menu.setOnItemClickListener(MyspaceListMenu.this);

        // Registered here and removed again in onDestroy.
        mAccountUpdateListener = new AccountUpdateListener(this, snsId, userId);
        accountFacade.addAccountListener(mAccountUpdateListener);

        // Any display_home value other than null or "false" hides this menu and opens the home
        // feed at once; onActivityResult shows the layout again. Writing "false" back into this
        // activity's intent means a later read of that extra finds it turned off.
        if (sDisplayHome != null && !sDisplayHome.equals("false")) {
            mMainLayout.setVisibility(View.INVISIBLE);
            startSnsHomeView();
            intent.putExtra("display_home", "false");
        }

    }

    private void initManager(){
        snsManager = SnsManager.getInstance();
        accountFacade = snsManager.getAccount(this);
        mMessageFacadeAgent = snsManager.getMessage(this);
        profileFacade = snsManager.getProfile(this);
        settingFacade = snsManager.getSetting(this);
    }

    /**
     * Returns null when the facade is missing or when it finds no account for the current ids.
     */
    private AccountInfo retrieveMainAccount(){

        AccountInfo accountInfo = null;

        if( accountFacade != null ) {

               accountInfo = accountFacade.getAccount(snsId, userId);

        }
        return accountInfo;
    }

    /**
     * Item ids 1 and 2 are the values onOptionsItemSelected dispatches on. The settings item (id
     * 2) is added only for the main account, so a sub account sees only log out.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        if (isMainAccount) { //invisible setting menu for sub accounts
            MenuItem item = menu.add(0, 2, 0, R.string.settings);
            item.setIcon(android.R.drawable.ic_menu_preferences);

        }

        MenuItem item = menu.add(0, 1, 1, R.string.log_out);
        item.setIcon(R.drawable.ic_menu_logout);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {

        // Request code 1 matches startSnsHomeView. Only a successful return makes the hidden menu
        // visible again; any other result leaves it invisible.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            mMainLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a confirmation dialog with a custom title. On OK, the log-out call runs off the main
     * thread.
     */
    private void logout() {

        AlertDialog ad = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        .setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Shows the progress indicator only when one exists and is currently gone.
                        if(progress != null && progress.getVisibility() == View.GONE){
                            progress.setVisibility(ProgressBar.VISIBLE);
                        }
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // Runs on the worker thread. A result of 1 is the only case that
                                // leads to the login screen; any other value leaves the user on
                                // this menu with nothing further done.
                                int result = accountFacade.authLogOut(
                                        snsId, userId);

                                if(result == 1){

                                    Intent intent = new Intent(UIConst.getSnsLoginAction(MyspaceListMenu.this.snsId));
                                    // If the login activity is already in this task, CLEAR_TOP
                                    // finishes the activities above it and brings it to the front.
                                    intent.setFlags( (Intent.FLAG_ACTIVITY_CLEAR_TOP)|
                                                     (Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) );
                                    intent.putExtra("sns_id", MyspaceListMenu.this.snsId);
                                    intent.putExtra("login_required", true);
                                    intent.putExtra("logout", true);
                                    MyspaceListMenu.this.startActivity(intent);

                                    // The preference reset and the progress change are posted to
                                    // the main-thread handler because views may only be changed on
                                    // that thread.
                                    mHandler.post(new Runnable(){

                                        @Override
                                        public void run() {
                                            ISettingFacade settingFacade = SnsManager.getInstance().getSetting(MyspaceListMenu.this);
                                            settingFacade.initPreferencesForLogout(snsId);
                                            if(progress != null && progress.getVisibility() == View.VISIBLE){
                                                progress.setVisibility(ProgressBar.GONE);
                                            }


                                        }

                                    });

                                }



                            }

                        }).start();



                    }
                }

        ).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        ad = builder.create();
        // The title frame's width is set from Util.convertToPixel(233, this) instead of filling
        // the dialog.
        android.widget.FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        fl.width = Util.convertToPixel(233,this);
        FrameLayout frame = new FrameLayout(this);

        View v=this.mInflater.inflate(R.layout.dialog_custom_title, null);
        TextView title = (TextView)v.findViewById(R.id.dialog_custom_title_text);
        title.setText(R.string.diag_log_out);

        frame.addView(v, fl);
        ad.setCustomTitle(frame);

        ad.show();
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        // The ids match those added in onCreateOptionsMenu: 1 logs out, and 2 opens the settings
        // screen for this network.
        if (item.getItemId() == 1) {
            logout();
        } else if (item.getItemId() == 2) {
            Intent intent = new Intent("com.lge.sns.client.setting.intent.action.SNS_SETTINGS_MENU");
            intent.putExtra("sns_id", snsId);
            startActivity(intent);
        }

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent intent = null;

        // Positions follow the rows built in onCreate. For a main account, 4 is top friends, 5 is
        // friends and 6 is inbox. For a sub account top friends is absent, so 4 is friends and 5
        // is inbox, which is why cases 4 and 5 branch on isMainAccount. Case 6 occurs only for a
        // main account.
        switch (position) {
        case 0:
            intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_MYSPACE_HOME");
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("filter_type", "friendsActivities");
            break;
        case 1:
            intent = new Intent();
            intent.setAction("com.lge.sns.feed.intent.action.VIEW_MYSPACE_HOME");
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("filter_type", "statusAndMood");
            break;
        case 2:
            intent = new Intent();
            intent.setAction(UIConst.getProfileAction(snsId));
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("friends_id", userId);
            intent.putExtra("toWhere", "toAlbum");
            break;
        case 3:
            intent = new Intent();
            intent.setAction(UIConst.getProfileAction(snsId));
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            intent.putExtra("friends_id", userId);
            break;
        case 4:
            if (isMainAccount) {
                intent = new Intent();
                intent.setAction("com.lge.sns.profile.intent.action.VIEW_FAVE_FRIENDS_MAIN");
            } else {
                intent = new Intent(Intent.ACTION_SEARCH);
                intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
            }
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            break;
        case 5:
            if (isMainAccount) {
                intent = new Intent(Intent.ACTION_SEARCH);
                intent.setType("vnd.lge.cursor.item/vnd.lge.sns.profile.friends");
            } else {
                intent = new Intent();
                intent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX");
            }
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);
            break;
        case 6:
            intent = new Intent();
            intent.setAction("com.lge.sns.message.intent.action.myspace.MESSAGE_INBOX");
            intent.putExtra("sns_id", snsId);
            intent.putExtra("user_id", userId);

            break;

        }

        // Every reachable position sets intent, since the list holds at most seven rows.
        startActivity(intent);

    }

    class MyspaceListMenuAdapter extends ArrayAdapter <String> {

        Activity context;

        MyspaceListMenuAdapter(Activity context, ArrayList<String> items) {
            super(context, R.layout.layout_list_menu_item_ms, items);
            this.context = context;
        }

        /**
         * Inflates a fresh row on each call and ignores convertView. The icon and label come from
         * iconList and menuList at the same position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = context.getLayoutInflater();
            View lrow = inflater.inflate(R.layout.layout_list_menu_item_ms, null);

            ImageView iv = (ImageView)lrow.findViewById(R.id.menu_icon);
            iv.setImageResource(iconList.get(position));
            TextView label = (TextView)lrow.findViewById(R.id.menu_text);
            label.setText(menuList.get(position));
            // Draws the label with a synthetic bold effect applied to its paint.
            label.getPaint().setFakeBoldText(true);
            return lrow;
        }

    }

    /**
     * Uses request code 1 so that onActivityResult can show the menu again when the home screen
     * returns.
     */
    protected void startSnsHomeView() {
        Intent intent = new Intent("com.lge.sns.feed.intent.action.VIEW_MYSPACE_HOME");
        intent.putExtra("sns_id", snsId);
        intent.putExtra("user_id", userId);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers the case where onCreate stopped before the listener was created.
        if (mAccountUpdateListener != null) {
            accountFacade.removeAccountListener(mAccountUpdateListener);
        }
    }

}
