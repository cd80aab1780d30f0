/*
 * Base for the app's screens: it binds to the XMPP service, handles the service's replies, keeps
 * local notification stores and counters current, and hosts one current fragment. Requests go out
 * through sendMessageToService with this activity's Messenger as replyTo, and replies come back
 * through IncomingHandler into handleMessage. handleMessage acts on each command and then passes
 * it to currentFragment. The lifecycle methods bind the service, register the contacts observer
 * and the logout receiver, and request one location fix; each of these is undone later in the
 * lifecycle. It also provides fragment navigation, logout, the login prompt and cookie clearing.
 */
package com.tordabex.sandbox.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.controller.ViewController;
import com.caltevan.akario.controller.contentdata.ContentDataController;
import com.caltevan.akario.db.FeedsNotificationDB;
import com.caltevan.akario.db.controller.MessageDBController;
import com.caltevan.akario.group_chats.manager.MessageCountManager;
import com.caltevan.akario.model.ChatMessage;
import com.caltevan.akario.model.ChatModel;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.LanguageType;
import com.caltevan.common.CurrentSession;
import com.caltevan.common.XMPPConstants;
import com.caltevan.models.FeedNotificationModel;
import com.caltevan.models.NotificationModel;
import com.caltevan.models.UserProfileModel;
import com.caltevan.network.parsers.UserProfileParser;
import com.caltevan.utils.BstXMPPPreferences;
import com.caltevan.utils.GetResourceUtil;
import com.caltevan.utils.MLog;
import com.caltevan.utils.SandboxPreferences;
import com.caltevan.utils.StringUtil;
import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;
import com.tordabex.sandbox.SandboxSharedPreferences;
import com.tordabex.sandbox.callbacks.LoginInterface;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.db.EventsNotificationDB;
import com.tordabex.sandbox.modules.alerts.dialogs.SandboxOrderAlertDialog;
import com.tordabex.sandbox.modules.alerts.dialogs.SandboxShopOrderAlertDialog;
import com.tordabex.sandbox.modules.alerts.models.SandboxAlert;
import com.tordabex.sandbox.modules.shop.controllers.ShopOrdersUrlsUtils;
import com.tordabex.sandbox.modules.shop.parsers.ShopOrderParser;
import com.tordabex.sandbox.modules.shop.requests.ShopOrdersRequests;
import com.tordabex.sandbox.network.SandboxXMPPService;
import com.tordabex.sandbox.network.serverRequests.LogoutRequest;
import com.tordabex.sandbox.network.serverRequests.OrdersRequests;
import com.tordabex.sandbox.network.serverRequests.UserProfileRequests;
import com.tordabex.sandbox.ui.fragments.BaseFragment;
import com.tordabex.sandbox.utils.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tigase.jaxmpp.core.client.JID;

/**
 * Subclasses must supply getLayoutId. Any subclass that navigates between fragments must also
 * override getFragmentLayoutId to return its container id. onCreate calls findViews and
 * setupListeners after setContentView, so overrides can rely on the layout being inflated.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * makeLogoutIntent sets this action and the receiver registered in onResume filters on it.
     * Broadcasts reach that receiver only if their sender holds LOGOUT_PERMISSION.
     */
    public static String LOGOUT_ACTION = "com.tordabex.sandbox.LOGOUT";
    public static String LOGOUT_DATA_TYPE = "*";
    public static String LOGOUT_PERMISSION = "com.tordabex.sandbox.permission.LOGOUT";
    public static String PARAM_LOGGED_IN_ANOTHER_DEVICE = "PARAM_LOGGED_IN_ANOTHER_DEVICE";
    /**
     * Set to this in onCreate, so anonymous callbacks can reach the activity through a field.
     */
    protected BaseActivity baseActivity;
    protected FragmentManager fragmentManager;
    protected View main_layout;
    protected Toolbar toolbar;
    protected LocationManagerProxy mAMapLocationManager;
    protected CookieSyncManager cookieSyncManager;
    protected CookieManager cookieManager;
    /**
     * Stays null until the service connects and again after it disconnects. While it is null,
     * sendMessageToService drops outgoing messages and startService will bind again.
     */
    protected Messenger mService = null;
    /**
     * Every outgoing message carries this as replyTo, and onResume registers it with
     * CurrentSession. That is how service replies reach IncomingHandler.
     */
    protected final Messenger mMessenger = new Messenger(new IncomingHandler(this));
    protected SandboxPreferences sandboxPreferences;
    protected BstXMPPPreferences bstXMPPPreferences;
    protected LanguageType currLanguageType;
    protected FeedsNotificationDB feedsNotificationDB;
    protected EventsNotificationDB eventsNotificationDB;
    protected ContactsListener contactsListener;
    protected ProgressDialog waitDialog;
    /**
     * Set by navigateToFragment or setCurrentFragment. Message, back, intent, contacts and
     * display-name callbacks reach the fragment only when this is non-null.
     */
    protected BaseFragment currentFragment;
    /**
     * Both onLocationChanged overloads lead to updateUserLocation. The three provider-status
     * callbacks are ignored.
     */
    protected AMapLocationListener aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(Location aLocation) {
                updateUserLocation(aLocation);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}

            @Override
            public void onProviderEnabled(String provider) {}

            @Override
            public void onProviderDisabled(String provider) {}

            @Override
            public void onLocationChanged(AMapLocation aLocation) {
                updateUserLocation(aLocation);
            }
        // Saves latitude, longitude and the coordinate type string, then stops updates, so each
        // activate call yields at most one stored fix. A null fix is ignored and updates keep
        // running until a real one arrives.
        private void updateUserLocation(Location location)
        {
            if (location != null) {
                SandboxSharedPreferences sandboxSharedPreferences = SandboxSharedPreferences.getInstance(BaseActivity.this);
                sandboxSharedPreferences.saveLatitude(location.getLatitude());
                sandboxSharedPreferences.saveLongitude(location.getLongitude());
                sandboxSharedPreferences.saveCoordType("gcj02");
                disableMyLocation();
            }
        }

        };
    /**
     * Makes sure only one kick-out dialog is open at a time. onKickOut sets it after showing the
     * dialog and the dialog's dismiss listener clears it.
     */
    private boolean kickOutDialogShowing = false;
    /**
     * Sends the XMPP logout command to the bound service, then closes the connection. Any
     * exception is only logged, so logout continues even if the service is unreachable.
     */
    Thread logoutNetworkThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                Message msg = XMPPServiceController.getLogoutMessage();
                sendMessageToService(msg);
                XMPPServiceController.showLog("CMD_LOGOUT_SUCCESS.");
                XMPPServiceController.disConnectConnection(getBaseContext());
            } catch (Exception e) {
                MLog.e(TAG, e);
            }
        }
    });
    private BroadcastReceiver logoutIntentReceiver;
    /**
     * Connection handed to bindService in startService. unbindService in onDestroy releases it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Order matters here: the Messenger must exist before onServiceInitSuccess so the fragment
        // can send messages right away.
        public void onServiceConnected(ComponentName className, IBinder service) {
            doPostServiceConnectedWork(service);
            onServiceInitSuccess();
            MLog.d(TAG, "Serveice is onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName className) {
            MLog.d(TAG, "Service has been disconnected");
            mService = null;
        }
    };
    /**
     * Public flag that showLoginAlert sets after showing and each button clears. Callers can read
     * it to avoid stacking login prompts.
     */
    public boolean isShowingLoginDialog = false;

    /**
     * The flag reaches logout unchanged through the receiver. For example, makeLogoutIntent(true)
     * sent as a broadcast makes the resumed activity call logout(true).
     */
    public static Intent makeLogoutIntent(boolean loggedInAnotherDevice) {
        Intent intent = new Intent();
        intent.setAction(LOGOUT_ACTION);
        intent.putExtra(PARAM_LOGGED_IN_ANOTHER_DEVICE, loggedInAnotherDevice);
        return intent;
    }

    /**
     * Builds the dialog once, non-cancelable, and reuses it on later calls, so repeated show and
     * hide cycles share one instance.
     */
    protected void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage(getString(R.string.str_wait));
            waitDialog.setCancelable(false);
        }
        waitDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    protected void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public View getMain_layout() {
        return main_layout;
    }

    /**
     * Creates the proxy if needed and asks for updates from the "lbs" provider with
     * aMapLocationListener as target. updateUserLocation removes the listener after the first
     * non-null fix.
     */
    public void activate() {
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
        }
        mAMapLocationManager.requestLocationData("lbs", 5L,
            1.0F, aMapLocationListener);
    }

    /**
     * Removes the shared listener. With no proxy it does nothing, so onDestroy may call it even
     * after updates have stopped.
     */
    public void disableMyLocation() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(aMapLocationListener);
        }
    }

    /**
     * Runs for a friend-add notice: it stores an unsent local message with the accept-request text
     * addressed to the new contact. It then adds a single-chat entry to the session only if none
     * exists for that bare JID. A null or empty jid does nothing.
     */
    private static void createAndOpenChat(Context context, String jid) {
        if (!TextUtils.isEmpty(jid)) {
            // store message in db
            ChatMessage chatMessage = new ChatMessage(CurrentSession.getCurrentUser().getJID(),
                JID.jidInstance(jid), JID.jidInstance(jid),
                ContentDataController.createMessageContentData(GetResourceUtil.getString(context,
                    R.string.str_accept_request_message), null), XMPPConstants.MESSAGE_STATUS_UNSENDED, 1,
                CurrentSession.getMessageCounter(), UUID.randomUUID().toString(), new FileModel());
            // Stamped with the current time so the message sorts as the newest in its chat.
            chatMessage.setTimeStamp(System.currentTimeMillis());
            MessageDBController.saveMessageToDB(context, chatMessage);

            ChatModel chatModel = CurrentSession
                .getSingeChatModelByBareJIDString(chatMessage.getRemoteUserBareJIDString());
            // A repeated friend-add for the same JID keeps the existing chat model instead of
            // replacing it.
            if (chatModel == null) {
                ChatModel chatModel1 = new ChatModel();
                chatModel1.setJID(chatMessage.getRemoteUser());
                CurrentSession.putSingeChat(context, chatModel1);
            }
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setMain_layout(CoordinatorLayout main_layout) {
        this.main_layout = main_layout;
    }

    /**
     * The setup order matters. Preferences are keyed by the current username and the stores and
     * contacts observer are created before the layout. Views are looked up after setContentView,
     * listeners are attached after the views exist, the service is bound, the language is
     * recorded, and location is requested last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseActivity = this;

        sandboxPreferences = SandboxPreferences.getInstance(this,
            CurrentSession.getCurrentUserUsername());
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        bstXMPPPreferences = BstXMPPPreferences.getInstance(this);
        contactsListener = new ContactsListener();
        feedsNotificationDB = new FeedsNotificationDB(this);
        eventsNotificationDB = new EventsNotificationDB(this);
        // Watches the contacts URI and its descendants. onDestroy unregisters the same observer.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsListener);
        ActivityUtils.getInstance().addActivity(this);
        fragmentManager = getSupportFragmentManager();

        // findViews depends on this layout; calling it earlier would make findViewById return
        // null.
        setContentView(getLayoutId());
        findViews();

        setupListeners();

        startService();

        // onResume compares the saved language with the preference to detect a change made on
        // another screen.
        currLanguageType = bstXMPPPreferences.getLanguageType();
        activate();
    }

    /**
     * The receiver object is created once and reused on later resumes. It is registered in
     * onResume and removed in onPause, so only the resumed activity reacts to a logout broadcast.
     * Senders must hold LOGOUT_PERMISSION.
     */
    private void registerLogoutIntentReceiver() {
        if (logoutIntentReceiver == null) {
            logoutIntentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, android.content.Intent intent) {
                    logout(intent.getBooleanExtra(PARAM_LOGGED_IN_ANOTHER_DEVICE, false));
                }
            };
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LOGOUT_ACTION);
        registerReceiver(logoutIntentReceiver, intentFilter, LOGOUT_PERMISSION, null);
    }

    /**
     * Skips unregistering if the receiver was never created. onPause only runs after onResume,
     * which has already registered it.
     */
    private void unregisterLogoutIntentReceiver() {
        if (logoutIntentReceiver != null) {
            unregisterReceiver(logoutIntentReceiver);
        }
    }

    /**
     * With no fragment the activity finishes. Otherwise the fragment handles back first, and only
     * when it returns false does the activity finish and also run the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == null) {
            finish();
        } else if (!currentFragment.onBackPressed()) {
            finish();
            super.onBackPressed();
        }
    }

    /**
     * Layout resource that onCreate inflates; it must contain a view with id main_layout.
     */
    protected abstract int getLayoutId();

    /**
     * The toolbar is optional: it becomes the action bar only when the layout includes one.
     */
    protected void findViews() {
        main_layout = findViewById(R.id.main_layout);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void setupListeners() {}

    /**
     * The logout receiver is registered on every resume to match the unregister in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerLogoutIntentReceiver();

        // If the language preference changed since onCreate, MainActivity is recreated, which runs
        // onCreate again and takes a fresh language snapshot. Other activities only ask their
        // fragment to redraw.
        if (currLanguageType != bstXMPPPreferences.getLanguageType()) {

            if (this instanceof MainActivity) {
                recreate();
            } else if (currentFragment != null) {
                currentFragment.updateUI();
            }
        }

        // When already connected, each resume sends the bind and load-check messages again.
        if (mService != null) {
            doPostServiceConnectedWork(mService.getBinder());
        }
        // Marks this activity's Messenger as the session's current client. onDestroy resets it to
        // null.
        CurrentSession.setCurrentClient(mMessenger);
    }

    /**
     * Tells the service to drop this client before onDestroy calls unbindService. It is skipped
     * when no Messenger was ever created.
     */
    protected void doUnbindService() {
        if (mService != null) {
            Message msg = SandboxXMPPService.getUnBindServiceMessage();
            sendMessageToService(msg);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterLogoutIntentReceiver();
    }

    /**
     * Teardown runs in reverse of setup: client reference, contacts observer, location updates,
     * activity registry, then the service unbind message and the binding itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        CurrentSession.setCurrentClient(null);
        getContentResolver().unregisterContentObserver(contactsListener);
        disableMyLocation();
        ActivityUtils.getInstance().removeActivity(this);
        doUnbindService();
        // unbindService throws if this context holds no binding, for example when bindService
        // failed, so the error is caught and printed.
        try {
            unbindService(mConnection);
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
        }
    }

    /**
     * Run from onServiceConnected and again from onResume once connected.
     */
    protected void doPostServiceConnectedWork(IBinder service) {
        bindMessenger(service);
        checkLoadStatus();
    }

    /**
     * Asks the service for its load status. A CMD_LOAD_FAIL reply is handled in handleMessage.
     */
    protected void checkLoadStatus() {
        // just to check whether everything is okay
        Message msg = XMPPServiceController.getCheckLoadMessage();
        sendMessageToService(msg);
    }

    /**
     * The Messenger is created only on the first connection and reused afterwards, but the bind
     * message is sent on every call.
     */
    protected void bindMessenger(IBinder service) {
        if (mService == null) {
            mService = new Messenger(service);
        }
        Message msg = SandboxXMPPService.getBindServiceMessage();
        sendMessageToService(msg);
    }

    /**
     * Handles each service command here, then forwards it to the current fragment. CMD_LOAD_FAIL
     * returns early and never reaches the fragment. Unlisted commands, including CMD_FRIEND_ADD,
     * go only to the fragment; IncomingHandler then adds its own friend-add step.
     */
    public void handleMessage(Message msg) {
        MLog.d(TAG, "msg.what=" + msg.what);
        switch (msg.what) {
            // chat and group chat messages
            case XMPPConstants.CMD_MESSAGE_RECIEVE_SUCCESS:
            case XMPPConstants.CMD_MESSAGE_LIST_UPDATED:
                onNewChatMessage();
                break;
            // feed notification received
            case XMPPConstants.CMD_FEED: {
                Object object = msg.obj;

                // instanceof is already false for null, so only JSON payloads are stored.
                // updateFeedDBonDeleteFeed sends CMD_FEED with a null obj, which skips this insert
                // but still reaches the fragment.
                if (object != null && object instanceof JSONObject) {
                    JSONObject eventObject = (JSONObject) object;
                    feedsNotificationDB.insertFeedsNotification(eventObject);
                }
            }
            break;
            // event notification received
            case XMPPConstants.CMD_EVENT: {
                Object object = msg.obj;

                if (object != null && object instanceof JSONObject) {
                    JSONObject eventObject = (JSONObject) object;
                    eventsNotificationDB.insertEvent(eventObject);
                }
            }
            break;
            // These two commands only bump counters stored in preferences.
            case XMPPConstants.CMD_COMPANY_INVITATION:
                sandboxPreferences.incrementCompanyInvitationCount();
                break;

            case XMPPConstants.CMD_ANNOUNCEMENT:
                sandboxPreferences.incrementAnnouncementCount();
                break;
            // an order or a shop order changed
            case XMPPConstants.CMD_PRODUCT_ORDER_NOTIFICATION:
                showOrderAlert((NotificationModel) msg.obj);
                break;
            case XMPPConstants.CMD_SHOP_ORDER_NOTIFICATION:
                showShopOrderAlert((NotificationModel) msg.obj);
                break;
            // logged in on another device
            case XMPPConstants.CMD_KICK_OUT:
                onKickOut();
                break;
            // load status; not passed on to the fragment
            case XMPPConstants.CMD_LOAD_FAIL:
                XMPPServiceController.showLog("CMD_LOAD.");
                if (getClass() == LoadingActivity.class) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showToastShort(this, R.string.connection_not_avalible);
                }
                return;
        }
        if (currentFragment != null) {
            currentFragment.callOnHandleMessage(msg);
        }
    }

    /**
     * Reads every stored feed notification, removes those whose feedId matches, and rewrites the
     * store only if something was removed. For example, ids [3,5,3] with feedId 3 become [5]. The
     * store is then cleared, 5 is reinserted, and CMD_FEED with a null payload goes to the current
     * client. If nothing matches, or the store is empty or null, nothing is written or sent.
     */
    public void updateFeedDBonDeleteFeed(int feedId) {
        List<FeedNotificationModel> feeds = feedsNotificationDB.getAllFeedsNotifications();
        if (feeds != null && !feeds.isEmpty()) {
            // remove everything for a group
            boolean haveRemoved = false;
            for (int i = 0; i < feeds.size(); i++) {
                FeedNotificationModel model = feeds.get(i);
                if (model.getFeedId() == feedId) {
                    feeds.remove(i);
                    // Stepping back re-checks the element that slid into index i. Without this,
                    // adjacent matches such as [3,3] would leave the second 3 behind.
                    i--;
                    haveRemoved = true;
                }
            }
            if (haveRemoved) {
                // Both branches clear the store. Only the non-empty branch writes the remaining
                // feeds back. Both send the same CMD_FEED notice so screens reload their counts.
                if (feeds.isEmpty()) {
                    feedsNotificationDB.clearDB();
                    XMPPServiceController.sendToServiceCurrentClient(Message.obtain(null,
                        XMPPConstants.CMD_FEED, null));
                } else {
                    // the rest is stored again in the event shape NotificationsParser reads
                    feedsNotificationDB.clearDB();
                    for (FeedNotificationModel feed : feeds) {
                        try {
                            // Rebuilds each notification in the JSON shape that
                            // insertFeedsNotification receives from CMD_FEED, so rewritten rows
                            // read back the same way as new ones.
                            feedsNotificationDB.insertFeedsNotification(new JSONObject()
                                .put("type", "feed").put("action", feed.getAction())
                                .put("timestamp", feed.getTime())
                                .put("from", new JSONObject().put("id", feed.getAuthorId())
                                    .put("xmpp_username", feed.getAuthorXMPPUsername())
                                    .put("name", feed.getAuthorName()))
                                .put("feed", new JSONObject().put("id", feed.getFeedId())
                                    .put("content", feed.getFeedContent()))
                                .put("comment", new JSONObject().put("id", feed.getCommentId())
                                    .put("payload", feed.getComment())));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    XMPPServiceController.sendToServiceCurrentClient(Message.obtain(null,
                        XMPPConstants.CMD_FEED, null));
                }
            }
        }
    }

    /**
     * The alert links to the order's detail URL, built from the notification's id.
     */
    private void showOrderAlert(NotificationModel order) {
        SandboxOrderAlertDialog dialog = new SandboxOrderAlertDialog(this);
        dialog.setSandboxAlert(SandboxAlert.fromNotification(this, order,
            OrdersRequests.getOrderDetailUrl(order.getId())));
        dialog.show();
    }

    /**
     * The shop order's alert; its products are listed once the order is loaded.
     */
    private void showShopOrderAlert(NotificationModel order) {
        // The dialog is shown at once. Only a JSON-object success fills in the product list, so on
        // an error or no network the dialog stays without products.
        final SandboxShopOrderAlertDialog dialog = new SandboxShopOrderAlertDialog(this);
        dialog.setSandboxAlert(SandboxAlert.fromNotification(this, order,
            ShopOrdersUrlsUtils.getShopOrderDetailUrl(this, sandboxPreferences, order.getId())));
        dialog.show();
        ShopOrdersRequests.getOrder(this, new NetworkResponseInterface() {
            @Override
            public void onSuccess(String tag, Object object, JSONObject response) {
                dialog.setProductList(ShopOrderParser.parseObject(response, null).getShopProducts());
            }

            @Override
            public void onSuccess(String tag, Object object, JSONArray response) {}

            @Override
            public void onSuccess(String tag, Object object, String response) {}

            @Override
            public void onError(String tag, Object object, int responseCode, VolleyError error) {}

            @Override
            public void onNetworkUnAvailable(String tag, Object object,
                boolean isConnectedToInternet) {}
        }, null, order.getId());
    }

    /**
     * Recomputes the stored chat message count before telling the fragment, so the fragment reads
     * the updated count.
     */
    public void onNewChatMessage() {
        MessageCountManager.getInstance().setChatMessageCount(this);
        if (currentFragment != null) {
            currentFragment.onNewMessage();
        }
    }

    /**
     * The dialog cannot be cancelled; its only button calls logout(true), which marks the session
     * as logged in on another device. The dismiss listener clears the flag so a later kick-out can
     * show the dialog again.
     */
    public void onKickOut() {
        if (!kickOutDialogShowing) {
            AlertDialog.Builder kickout_builder = new AlertDialog.Builder(this,
                R.style.SandboxDialogBox);
            kickout_builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    kickOutDialogShowing = false;
                }
            });
            kickout_builder.setCancelable(false);
            kickout_builder.setMessage(R.string.str_kick_out);
            kickout_builder.setPositiveButton(getString(R.string.str_done),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout(true);
                        dialog.dismiss();
                    }
                });
            kickout_builder.show();
            kickOutDialogShowing = true;
        }
    }

    /**
     * Returns what bindService returns, which is false if binding failed. It also returns false
     * without binding when a Messenger already exists. BIND_AUTO_CREATE creates the service if it
     * is not running.
     */
    protected boolean startService() {
        if (mService == null) {
            Intent intent = new Intent(this, SandboxXMPPService.class);
            return bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        return false;
    }

    protected void onServiceInitSuccess() {
        if (currentFragment != null) {
            currentFragment.onServiceInitSuccess();
        }
    }

    /**
     * Web cookies are cleared, the server logout is sent, and stored credentials and the session
     * user are removed. The XMPP logout runs, then the login screen opens and replaces the task.
     */
    public void logout(boolean isLoggedInOnAnotherDevice) {
        removeAllExistingWebCookies();
        sendLogoutRequest();
        BstXMPPPreferences pre = BstXMPPPreferences.getInstance(this);
        pre.removeUserCredentials();
        pre.removeWechatInfo();
        CurrentSession.setIsLoginOnOtherDevice(isLoggedInOnAnotherDevice);
        CurrentSession.setCurrentUser(null);
        BstXMPPPreferences.getInstance(this).removeUserCredentials();
        if (logoutNetworkThread.isAlive()) {
            logoutNetworkThread.stop();
        }
        // run() executes the runnable on the calling thread, so the logout message is sent and the
        // connection closed before the login screen is started.
        logoutNetworkThread.run();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, so back
        // cannot return to a logged-in screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Drops the session user and stored credentials without contacting the server or the XMPP
     * service.
     */
    public void setGuestUser() {
        CurrentSession.setCurrentUser(null);
        BstXMPPPreferences.getInstance(this).removeUserCredentials();
    }

    /**
     * The request is not awaited: every callback is empty and logout continues whatever the server
     * answers.
     */
    private void sendLogoutRequest() {
        LogoutRequest.logout(this, new NetworkResponseInterface() {

            @Override
            public void onSuccess(String tag, Object object, JSONArray response) {}

            @Override
            public void onSuccess(String tag, Object object, JSONObject response) {}

            @Override
            public void onSuccess(String tag, Object object, String response) {}

            @Override
            public void onError(String tag, Object object, int responseCode, VolleyError error) {}

            @Override
            public void onNetworkUnAvailable(String tag, Object object,
                boolean isConnectedToInternet) {}
        });
    }

    /**
     * Holds the activity through a WeakReference, so queued service messages do not keep a
     * destroyed activity alive.
     */
    protected static class IncomingHandler extends Handler {
        private final WeakReference<BaseActivity> mActivity;

        IncomingHandler(BaseActivity activity) {
            mActivity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, nothing is forwarded and the friend-add step
            // below is skipped too.
            BaseActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }

            // common behavior between the activities.
            switch (msg.what) {

                // msg.obj must be the new contact's JID as a String. This runs after the activity
                // and its fragment have handled the message.
                case XMPPConstants.CMD_FRIEND_ADD: {
                    String jid = (String) msg.obj;
                    if (activity != null) {
                        BaseActivity.createAndOpenChat(activity, jid);
                    }
                }
                break;

            }

        }
    }

    /**
     * Null messages are ignored. A message sent before the service connects is dropped without
     * error, and a RemoteException is only printed.
     */
    public void sendMessageToService(Message msg) {
        if (msg != null) {
            XMPPServiceController.showLog("Outgoing Message: " + msg.what);
            msg.replyTo = mMessenger;
            try {
                if (mService != null) {
                    mService.send(msg);
                }
            } catch (RemoteException e) {
                XMPPServiceController.printStackTrace(e);
            }
        }
    }

    protected void disableViews() {}

    protected void enableViews() {}

    /**
     * The default of -1 is not a valid container id. Subclasses that call navigateToFragment must
     * override it.
     */
    protected int getFragmentLayoutId() {
        return -1;
    }

    /**
     * Returns true whenever a fragment with that tag exists, even if it is already current. In
     * that case nothing changes; otherwise it is shown again and added to the back stack.
     */
    public boolean navigateBackToFragment(String fragmentTag) {

        if (fragmentManager != null) {
            Fragment backFragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (backFragment != null) {
                if (backFragment.equals(currentFragment)) {
                    return true;
                } else {
                    navigateToFragment(backFragment);
                    return true;
                }
            }
        }
        return false;
    }

    public void navigateToFragment(Fragment fragment) {
        navigateToFragment(fragment, null, null, true);
    }

    public void navigateToFragment(Fragment fragment, String tag) {
        navigateToFragment(fragment, null, tag, true);
    }

    public void navigateToFragment(Fragment fragment, List<Pair<View, String>> transitions) {
        navigateToFragment(fragment, transitions, null, true);
    }

    public void navigateToFragment(Fragment fragment, String tag,
                                   List<Pair<View, String>> transitions) {
        navigateToFragment(fragment, transitions, tag, true);
    }

    public void navigateToFragmentNoMemory(Fragment fragment) {
        navigateToFragment(fragment, null, null, false);
    }

    public void navigateToFragmentNoMemory(Fragment fragment, String tag) {
        navigateToFragment(fragment, null, tag, false);
    }

    /**
     * Does nothing if the fragment or manager is null. currentFragment is set before commit, so
     * messages arriving meanwhile already go to the new fragment.
     */
    protected void navigateToFragment(Fragment fragment,
                                      List<Pair<View, String>> transitions, String tag,
                                      boolean memory) {
        if (fragment == null || fragmentManager == null) {
            return;
        }
        ViewController.hideKeyboard(this, getCurrentFocus());
        // Every fragment passed here must extend BaseFragment, or this cast throws
        // ClassCastException.
        currentFragment = (BaseFragment) fragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(
            getFragmentLayoutId(), fragment, tag);
        // Only remembered navigations can be undone with back. The NoMemory variants replace the
        // fragment without a back-stack entry.
        if (memory) {
            transaction.addToBackStack(String.valueOf(fragment.getId()));
        }
        if (transitions != null) {
            for (int i = 0; i < transitions.size(); i++) {
                Pair<View, String> pair = transitions.get(i);
                // Null pairs in the transition list are skipped rather than failing the
                // transaction.
                if (pair != null) {
                    transaction.addSharedElement(pair.first, pair.second);
                }
            }
        }
        transaction.commit();

    }

    /**
     * If onCreate has not run yet, this builds the preferences with the constructor that takes no
     * username.
     */
    public SandboxPreferences getSandboxPreferences() {
        if (sandboxPreferences == null) {
            sandboxPreferences = new SandboxPreferences(this);
        }
        return sandboxPreferences;
    }

    /**
     * Called by ContactsListener whenever the contacts provider reports a change.
     */
    protected void onPhoneBookUpdate() {
        MLog.d("text", "onPhoneBookUpdate() invoked");
        if (currentFragment != null) {
            currentFragment.onPhoneBookUpdated();
        }
    }

    public FeedsNotificationDB getFeedsNotificationDB() {
        return feedsNotificationDB;
    }

    public void setFeedsNotificationDB(FeedsNotificationDB feedsNotificationDB) {
        this.feedsNotificationDB = feedsNotificationDB;
    }

    public EventsNotificationDB getEventsNotificationDB() {
        return eventsNotificationDB;
    }

    public void setEventsNotificationDB(EventsNotificationDB eventsNotificationDB) {
        this.eventsNotificationDB = eventsNotificationDB;
    }

    /**
     * It is created with a null Handler, so onChange runs on a binder thread and the fragment's
     * onPhoneBookUpdated is called off the main thread.
     */
    public class ContactsListener extends ContentObserver {

        public ContactsListener(){
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            MLog.d("text", "onCHange() invoked");
            onPhoneBookUpdate();
        }

        /**
         * Every time the framework asks this question it also fires onPhoneBookUpdate, then gives
         * the default answer.
         */
        @Override
        public boolean deliverSelfNotifications() {
            onPhoneBookUpdate();
            MLog.d("text", "deliverSelfNotifications() invoked");

            return super.deliverSelfNotifications();
        }

    }

    /**
     * Lets the fragment react to intents delivered to an existing instance of this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (currentFragment != null) {
            currentFragment.onNewIntent(intent);
        }
    }


    /**
     * Same prompt with no page to open after login.
     */
    public void showLoginAlert(final Context context, final LoginInterface loginInterface) {
        showLoginAlert(context, loginInterface, null);
    }

    /**
     * @param autoOpenWebUrl can be null
     */
    public void showLoginAlert(final Context context, final LoginInterface loginInterface,
                               final String autoOpenWebUrl) {
        // A null context shows nothing. The dialog is built on this activity; the context only
        // serves goToLogin. It cannot be cancelled, and both buttons notify the optional callback,
        // dismiss the dialog and clear isShowingLoginDialog.
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SandboxDialogBox);
            builder.setTitle(R.string.str_tip);
            builder.setMessage(R.string.str_need_login_without_name);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.str_login,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToLogin(context, autoOpenWebUrl);
                        if (loginInterface != null) {
                            loginInterface.onRedirectToLogin();
                        }
                        dialogInterface.dismiss();
                        isShowingLoginDialog = false;
                    }
                });
            builder.setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (loginInterface != null) {
                            loginInterface.onCancelLogin();
                        }
                        dialogInterface.dismiss();
                        isShowingLoginDialog = false;
                    }
                });
            builder.show();
            isShowingLoginDialog = true;
        }
    }

    public boolean isGuestUser() {
        return CurrentSession.isGuestUser(this);
    }

    /**
     * The URL is put in the extras under GO_TO_WEB_PAGE only when StringUtil.notNull accepts it;
     * otherwise LoginActivity starts without extras.
     */
    public void goToLogin(Context context, String autoOpenWebUrl) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (StringUtil.notNull(autoOpenWebUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("GO_TO_WEB_PAGE", autoOpenWebUrl);
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Created on first use and kept for later calls.
     */
    public CookieSyncManager getCookieSyncManager() {
        if (cookieSyncManager == null) {
            cookieSyncManager = CookieSyncManager.createInstance(this);
        }
        return cookieSyncManager;
    }

    public void setCookieSyncManager(CookieSyncManager cookieSyncManager) {
        this.cookieSyncManager = cookieSyncManager;
    }

    public CookieManager getCookieManager() {
        if (cookieManager == null) {
            cookieManager = CookieManager.getInstance();
        }
        return cookieManager;
    }

    public void setCookieManager(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    /**
     * On API 22 and later the cookies are removed asynchronously and flushed to storage. Older
     * versions use the sync manager around the old removal calls.
     */
    public void removeAllExistingWebCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getCookieManager().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                }
            });
            getCookieManager().flush();
        } else {
            getCookieSyncManager().startSync();
            getCookieManager().removeAllCookie();
            getCookieManager().removeSessionCookie();
            getCookieSyncManager().stopSync();
            getCookieSyncManager().sync();
        }
    }

    /**
     * A user id of zero or less reports true at once with no request. Errors and no network also
     * report true, so only a parsed profile with an empty or missing name reports false. For
     * example, id 42 whose profile has no name gives false.
     */
    public void checkDisplayName() {
        int id = CurrentSession.getCurrentRestUserId();
        if (id <= 0) {
            currentUserHaveDisplayName(true);
        } else {
            UserProfileRequests.retrieveBasicProfile(this, new NetworkResponseInterface() {
                @Override
                public void onSuccess(String tag, Object object, JSONArray response) {
                }

                @Override
                public void onSuccess(String tag, Object object, JSONObject response) {
                    UserProfileModel profile = UserProfileParser
                        .parseProfile(BaseActivity.this, response);
                    if (profile != null
                        && !TextUtils.isEmpty(profile.getName())) {
                        currentUserHaveDisplayName(true);
                    } else {
                        currentUserHaveDisplayName(false);
                    }
                }

                @Override
                public void onSuccess(String tag, Object object, String response) {
                }

                @Override
                public void onError(String tag, Object object, int responseCode,
                                    VolleyError error) {
                    currentUserHaveDisplayName(true);
                }

                @Override
                public void onNetworkUnAvailable(String tag, Object object,
                                                 boolean isConnectedToInternet) {
                    currentUserHaveDisplayName(true);
                }
            }, id);
        }
    }

    /**
     * Passes the answer to the fragment and returns the argument unchanged, so synchronous callers
     * can use the result directly.
     */
    public boolean currentUserHaveDisplayName(boolean haveDisplayName) {
        if (currentFragment != null) {
            currentFragment.currentUserHaveDisplayName(haveDisplayName);
        }
        return haveDisplayName;
    }

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * Lets code that adds fragments without navigateToFragment still make them the target of
	 * messages and callbacks.
	 */
	public void setCurrentFragment(BaseFragment currentFragment) {
		this.currentFragment = currentFragment;
	}



}
