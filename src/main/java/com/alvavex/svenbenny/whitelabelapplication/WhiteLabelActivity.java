/*
 * Runs the app's main navigation screen. It binds a fulfillment service, builds the navigation
 * drawer from brand resources and static flags, and shows content fragments keyed by their drawer
 * titles. Finished system downloads are matched back to issues through saved preferences,
 * decompressed and reported as analytics events. If the fulfillment service isn't ready, the
 * issue-to-mib pair is stored in a preferences file and replayed by postPendingDownloads once the
 * connection reports a loaded config. Links with the "internal" scheme, from intents or events,
 * become fragment switches, issue previews or MIB loads, and EventBus delivers the other events to
 * the onEvent* handlers.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.ActionBar;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.appboy.ui.AppboyFeedbackFragment;
import com.alvavex.svenbenny.applib.BaseNavigationActivity;
import com.alvavex.svenbenny.applib.DrawerToggleBase;
import com.alvavex.svenbenny.applib.IconTitleAdapter;
import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.analytics.FlurryTracker;
import com.alvavex.svenbenny.applib.analytics.GoogleAnalyticsTracker;
import com.alvavex.svenbenny.applib.analytics.LocalyticsTracker;
import com.alvavex.svenbenny.applib.analytics.OmnitureTracker;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.fragments.AlertsFragment;
import com.alvavex.svenbenny.applib.fragments.FeedbackFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.callbacks.ActivityResultDispatcher;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;
import com.alvavex.svenbenny.serviceplus.FulfillmentBinder;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.FavoritesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.HelpFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsPopupFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.archive.ArchiveFragment;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import reklamotiv.moscow_planner_en.R;

public class WhiteLabelActivity extends BaseNavigationActivity {
    static final String TAG = WhiteLabelActivity.class.getSimpleName();
    /**
     * Set by applyAppConfig from the service config and read in onCreate when the drawer is built,
     * so the value from an earlier config decides whether the My Account row is added up front.
     */
    public static boolean myAccountEnabled = false;
    public static boolean liveEnabled = false;
    /**
     * Read together with subscriberOnly: when either is true, onCreate takes the
     * initContent(false) path, skips the shared service setup and leaves Library and Favorites out
     * of the drawer.
     */
    public static boolean demoMode = false;
    public static boolean subscriberOnly = false;
    /**
     * The title strings are filled from resources in onCreate and act at once as drawer labels,
     * fragment tags and back-stack names; switchFragment compares against them, so they must be
     * loaded before any switch.
     */
    public static String myAccountTitle;
    public static String aboutTitle;
    public static String liveTitle;
    public static String helpTitle;
    public static String feedbackTitle;
    public static String alertsTitle;
    public static String favoritesTitle;
    public static String issuesTitle;
    public static String archiveTitle;
    /**
     * Compared with the brand_start_in resource after the brand MIB decompresses, to choose the
     * first screen.
     */
    private static String START_LIBRARY = "Library";
    private static String START_MY_ACCOUNT = "MyAccount";
    private static String START_LIVE = "Live";
    /**
     * Holds one boolean that defaults to true, so the inclusive-issue dialog appears only until it
     * is first shown.
     */
    private static String INCLUSIVE_PREFS = "InclusiveIssuePreferences";
    private static String INCLUSIVE_FIRST_KEY = "InclusiveIssueFirst";
    /**
     * Maps an issue id key to its mib id for downloads that finished while the fulfillment service
     * wasn't ready; postPendingDownloads drains it.
     */
    static String DOWNLOAD_COMPLETE_PREFS = "DownloadCompletePreferences";
    /**
     * Fragment instances are cached in these fields so switchFragment reuses them instead of
     * creating new ones.
     */
    Fragment favoritesFragment;
    Fragment liveFragment;

    /**
     * Registered in onCreate and unregistered in onDestroy, so completions are only handled while
     * this activity exists.
     */
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                WhiteLabelActivity.this.processCompletedDownloads();
            }
        }
    };

    /**
     * Scans the store-item preferences for every key containing "_downloadID" and handles each
     * download the DownloadManager reports as finished. The loop revisits every such key each time
     * it runs, not only the download that just completed. It runs on each completion broadcast and
     * again when the fulfillment service connects.
     */
    protected final void processCompletedDownloads() {
        SharedPreferences downloadViewPrefs = getSharedPreferences("AlvaVexStoreItemViewStates", MODE_PRIVATE);
        Set<String> keys = downloadViewPrefs.getAll()
                                            .keySet();
        for (String key : keys) {
            if (key.contains("_downloadID")) {
                // A stored id of 0 is the same as the default for a missing value, so such keys
                // are skipped.
                long downloadId = downloadViewPrefs.getLong(key, 0);
                if (downloadId == 0) {
                    continue;
                }

                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // DownloadManager returns null here for a download that hasn't completed
                // successfully, and nothing else is done for that key.
                Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                if (uri != null) {
                    // The issue id is the key's prefix: "1234_downloadID" gives "1234", and the
                    // mib id is then read from "1234_MibId".
                    String issueId = key.substring(0, key.indexOf("_downloadID"));
                    int mibId = downloadViewPrefs.getInt(issueId + "_MibId", -1);
                    long pubId = -1;
                    try {
                        // A prefix that isn't numeric leaves pubId at -1 instead of aborting the
                        // loop.
                        pubId = Long.valueOf(issueId);
                    } catch (NumberFormatException e) {
                    }

                    // A mib id of -1 means none was saved, so no product is requested;
                    // decompression and the analytics event below still run.
                    if (mibId != -1) {
                        // The product can only be requested once the service is bound and its
                        // config is loaded; otherwise the pair is stored for postPendingDownloads.
                        if (fulfillmentBound && fulfillmentBinder.service.configLoaded) {
                            fulfillmentBinder.service.requestProduct(pubId, mibId, new ProductServiceReceiver() {
                                @Override
                                public final void onProductReceived(long hostRef, int issueNum, Product product) {
                                    // Only a product with a MIB path triggers a load, and its mib
                                    // version is saved for the issue before the event is posted.
                                    if (product != null && !TextUtils.isEmpty(product.mibPath)) {
                                        LoadNewMIBEvent event = new LoadNewMIBEvent();
                                        event.mMIBPath = product.mibPath;
                                        AppServiceManager.getInstance().productStore.saveMibVersion(issueId, mibId, product.mibVersion);
                                        EventBus.getDefault()
                                               .post(event);
                                    }
                                }
                            });
                        } else {
                            // Keyed by the issue id string with the mib id as value, which is the
                            // form postPendingDownloads parses back.
                            getSharedPreferences(DOWNLOAD_COMPLETE_PREFS, MODE_PRIVATE).edit()
                                                                                        .putInt(issueId, mibId)
                                                                                        .apply();
                        }
                    }

                    // Looks up the local file URI of the same download; when the query returns no
                    // row the path is null.
                    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                    String downloadFile = cursor.moveToFirst() ? Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath() : null;
                    cursor.close();

                    // The second argument is null here, whereas a DecompressIssueEvent supplies
                    // its own destination directory.
                    decompressor.decompress(downloadFile, null);

                    AnalyticsEvent mainEvent = new AnalyticsEvent();
                    mainEvent.mEventDescription = "Issue Delivered";
                    mainEvent.mParameters.put("issue", String.valueOf(mibId));
                    EventBus.getDefault()
                           .post(mainEvent);
                }
            }
        }
    }

    /**
     * Opens the system downloads list when a download notification is tapped.
     */
    private final BroadcastReceiver downloadNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
        }
    };
    Fragment myAccountFragment;
    Fragment issuesFragment;
    Fragment archiveFragment;
    /**
     * Set and cleared only by serviceConnection; every use of fulfillmentBinder in this class
     * first checks this flag or comes from the connection callback.
     */
    boolean fulfillmentBound;
    FulfillmentBinder fulfillmentBinder;
    Fragment aboutFragment;
    Fragment alertsFragment;
    Fragment feedbackFragment;

    /**
     * On connect, the binder is stored before applyAppConfig runs because that method reads it.
     * Completed downloads are then processed now that products can be requested, and stored ones
     * are replayed only if the config is already loaded.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            fulfillmentBound = true;
            fulfillmentBinder = (FulfillmentBinder) service;
            applyAppConfig();
            processCompletedDownloads();
            if (fulfillmentBinder.service.configLoaded) {
                postPendingDownloads();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both fields are cleared, so later checks on fulfillmentBound fall back to storing
            // downloads instead of requesting products.
            fulfillmentBinder = null;
            fulfillmentBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound with this activity's connection and unbound at the start of onDestroy.
        bindService(new Intent(getApplicationContext(), FulfillmentService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        boolean subscriberOnlyOrDemo = subscriberOnly || demoMode;
        // Subscriber-only or demo builds skip the shared lifecycle callbacks and service bindings
        // entirely.
        if (subscriberOnlyOrDemo) {
            initContent(false);
        } else {
            // Unregistering first means a recreated activity doesn't register the same callbacks
            // instance twice.
            getApplication().unregisterActivityLifecycleCallbacks(AppLifecycleCallbacks.getInstance());
            getApplication().registerActivityLifecycleCallbacks(AppLifecycleCallbacks.getInstance());
            AppServiceManager appService = AppServiceManager.getInstance();
            // The shared bound flag makes the bindings happen once across activity instances;
            // onDestroy clears it only when the activity finishes rather than changes
            // configuration.
            if (!appService.bound) {
                // The application context is kept so the shared bindings aren't tied to this
                // activity instance.
                appService.context = getApplicationContext();
                appService.context.bindService(new Intent(appService.context,
                                                   FavoritesService.class),
                                        appService.favoritesConnection, Context.BIND_AUTO_CREATE);
                appService.context.bindService(new Intent(appService.context,
                                                   FulfillmentService.class),
                                        appService.fulfillmentConnection, Context.BIND_AUTO_CREATE);
                appService.context.startService(new Intent(appService.context,
                                                    MIBDownloadService.class));
                appService.bound = true;
            }

            initContent(true);
        }


        getActionBar().setIcon(R.drawable.app_icon);

        // The toggle's only extra work is refreshing the new-items badge on the issues row each
        // time the drawer starts settling.
        drawerToggle = new DrawerToggleBase(this,
                                               drawerLayout,
                                               R.drawable.ic_drawer,
                                               0,
                                               0,
                actionBarBackground) {
            @Override
            public final void onDrawerStateChanged(int state) {
                if (state == DrawerLayout.STATE_SETTLING) {
                    int newCount = getSharedPreferences("Badge New", MODE_PRIVATE).getInt("Badge Count", 0);
                    // Finds the row tagged with the issues title; the null check covers drawers
                    // where no view carries that tag.
                    View view = WhiteLabelActivity.this.drawerLayout.findViewWithTag(issuesTitle);
                    if (view != null) {
                        TextView newItemsView = view.findViewById(R.id.nav_drawer_new_items);
                        newItemsView.setText(String.valueOf(newCount));
                        // A count of 0 or less hides the badge; for example a stored count of 3
                        // shows "3".
                        newItemsView.setVisibility(newCount <= 0 ? View.GONE : View.VISIBLE);
                    }
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        Resources resources = getResources();

        // Overwrites the static flag from brand resources on every creation.
        liveEnabled = resources.getBoolean(R.bool.brand_live_enabled);

        // Both receivers are unregistered in onDestroy, so these registrations must stay paired
        // with those calls.
        registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(downloadNotificationReceiver, new IntentFilter("android.intent.action" +
                                                                        ".DOWNLOAD_NOTIFICATION_CLICKED"));

        // The titles must be loaded before handleInternalLink and the drawer list below, because
        // both compare against them or display them.
        nowReadingTitle = resources.getString(R.string.nowreading_title);
        issuesTitle = resources.getString(R.string.issues_title);
        favoritesTitle = resources.getString(R.string.favorites_title);
        myAccountTitle = resources.getString(R.string.myaccount_title);
        alertsTitle = resources.getString(R.string.alerts_title);
        feedbackTitle = resources.getString(R.string.feedback_title);
        liveTitle = resources.getString(R.string.live_title);
        helpTitle = resources.getString(R.string.help_title);
        aboutTitle = resources.getString(R.string.about_title);
        archiveTitle = resources.getString(R.string.archive_title);

        Intent intent = getIntent();
        // Intents relaunched from the recent-apps history are skipped, so an old link isn't opened
        // again.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            if (handleInternalLink(intent)) {
                // replace the handled intent so its link isn't processed again
                setIntent(new Intent(Intent.ACTION_MAIN));
            }
        }

        // Item order is Now Reading, then Library and Favorites unless subscriber-only or demo, My
        // Account, Alerts and Feedback, Live, Help, About. For example, in normal mode the rows
        // are at index 0, 1 and 2 before My Account, which is why applyAppConfig checks index 3.
        List<Pair<Integer, String>> navItems = new ArrayList<Pair<Integer, String>>();
        navItems.add(new Pair<Integer, String>(R.drawable.now_reading, nowReadingTitle));
        subscriberOnlyOrDemo = subscriberOnly || demoMode;
        if (!subscriberOnlyOrDemo) {
            navItems.add(new Pair<Integer, String>(R.drawable.library, issuesTitle));
            navItems.add(new Pair<Integer, String>(R.drawable.favorites, favoritesTitle));
        }
        if (myAccountEnabled) {
            navItems.add(new Pair<Integer, String>(R.drawable.my_account, myAccountTitle));
        }
        if (appboyAvailable) {
            navItems.add(new Pair<Integer, String>(R.drawable.alerts, alertsTitle));
            navItems.add(new Pair<Integer, String>(R.drawable.feedback, feedbackTitle));
        }
        if (liveEnabled) {
            navItems.add(new Pair<Integer, String>(R.drawable.live, liveTitle));
        }
        navItems.add(new Pair<Integer, String>(R.drawable.help, helpTitle));
        navItems.add(new Pair<Integer, String>(R.drawable.about, aboutTitle));

        // The header is inflated and added only while drawerHeader is null, so the list doesn't
        // get a second header.
        if (drawerHeader == null) {
            drawerHeader = getLayoutInflater().inflate(R.layout.navigation_drawer_header,
                                                 null);
            ImageView logoView = drawerHeader.findViewById(R.id.nav_drawer_logo);
            // getIdentifier returns 0 when the brand has no menu_top_logo drawable, which leaves
            // the header's default image in place.
            int logoResource = getResources().getIdentifier("menu_top_logo", "drawable",
                                                            getPackageName());
            if (logoResource != 0) {
                logoView.setImageResource(logoResource);
            }
            drawerList.addHeaderView(drawerHeader);
        }

        // Because the list already has a header, ListView wraps this adapter in a
        // HeaderViewListAdapter, which applyAppConfig unwraps to insert rows.
        drawerAdapter = new IconTitleAdapter(this,
                                              this, 0,
                                              navItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(drawerItemClickListener);

        AppStartup.run(getApplicationContext());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The crash-reporting setup below runs only when the asynchronous consent check reports
        // true; errors are only logged.
        getUserConsent()
                        .subscribe(userGaveConsent -> {
                            MibLogger.debug(TAG, "User gave consent?" + userGaveConsent);
                            if (userGaveConsent) {
                                c.a.a.a.f_2 builder = new c.a.a.a.f_2(this);
                                c.a.a.a.m[] kits = {new com.c.a.a_2()};
                                // Setting either of the first two builder fields when it is
                                // already set throws IllegalStateException; the remaining fields
                                // are filled with defaults only while they are still null.
                                if (builder.b != null) {
                                    throw new IllegalStateException("Kits already set.");
                                }
                                builder.b = kits;
                                if (builder.h != null) {
                                    throw new IllegalStateException("appIdentifier already set.");
                                }
                                builder.h = "com.example.whitelabel.crashlytics";
                                if (builder.c == null) {
                                    builder.c = c.a.a.a.a.c.q.a();
                                }
                                if (builder.d == null) {
                                    builder.d = new Handler(Looper.getMainLooper());
                                }
                                if (builder.e == null) {
                                    if (builder.f) {
                                        builder.e = new c.a.a.a.d_2(3);
                                    } else {
                                        builder.e = new c.a.a.a.d_2();
                                    }
                                }
                                if (builder.h == null) {
                                    builder.h = builder.a.getPackageName();
                                }
                                if (builder.i == null) {
                                    builder.i = c.a.a.a.i.d;
                                }
                                Map kitMap;
                                if (builder.b == null) {
                                    kitMap = new HashMap<>();
                                } else {
                                    kitMap = c.a.a.a.e_2.a(Arrays.asList(builder.b));
                                }
                                c.a.a.a.a.b.s identifiers = new c.a.a.a.a.b.s(builder.a, builder.h, builder.g,
                                                                              kitMap.values());
                                c.a.a.a.e_2.a(new c.a.a.a.e_2(builder.a, kitMap, builder.c, builder.d, builder.e,
                                                              builder.f, builder.i, identifiers));
                                // The key-value pairs describing the build are attached only when
                                // this static check returns true after initialization.
                                if (c.a.a.a.e_2.c()) {
                                    com.c.a.c.g crashReporter = com.c.a.c.g.f();
                                    crashReporter.a("manifest git sha", "ac948be");
                                    crashReporter.a("flavor", "google");
                                    crashReporter.a("alvavex version", "5.7.1");
                                }
                            }
                        }, throwable -> MibLogger.error(TAG, "Unable to get user consent", throwable));
        // The download service binding is made on each start and released in onStop, and only
        // while the shared services are bound.
        if (AppServiceManager.getInstance().bound) {
            AppServiceManager appService = AppServiceManager.getInstance();
            appService.context.bindService(new Intent(appService.context,
                                               MIBDownloadService.class),
                                    appService.downloadConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected final void switchFragment(String title) {
        Fragment fragment = null;
        String tag = null;

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (nowReadingTitle.equals(title)) {
            MibLogger.debug(TAG, "Now Reading");
            // With flags 0 the entry named by the Now Reading title is kept and only the entries
            // above it are popped.
            fragmentManager.popBackStack(nowReadingTitle, 0);
            ScrubberEvent event = new ScrubberEvent();
            event.mAction = "off";
            EventBus.getDefault()
                   .post(event);
        } else {
            int solid = this.getResources()
                            .getColor(R.color.solid_grey_40);
            // The color is written only when it differs from solid grey.
            if (actionBarBackground.getColor() !=
                    solid) {
                actionBarBackground.setColor(solid);
            }

            ActionBar actionBar = this.getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        if (issuesTitle.equals(title)) {
            // If a fragment with this tag already exists, fragment stays null, so no transaction
            // or analytics event follows.
            if (fragmentManager.findFragmentByTag(issuesTitle) == null) {
                if (issuesFragment == null) {
                    issuesFragment = new IssuesFragment();
                }
                fragment = issuesFragment;
                tag = title;
            }
        } else if (favoritesTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(favoritesTitle) == null) {
                if (favoritesFragment == null) {
                    favoritesFragment = new FavoritesFragment();
                }
                fragment = favoritesFragment;
                tag = title;
            }
        } else if (myAccountTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(myAccountTitle) == null) {
                if (myAccountFragment == null) {
                    myAccountFragment = new MyAccountFragment();
                }
                fragment = myAccountFragment;
                tag = title;
            }
        } else if (alertsTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(alertsTitle) == null) {
                if (alertsFragment == null) {
                    alertsFragment = new AlertsFragment();
                }
                fragment = alertsFragment;
                tag = title;
            }
        } else if (feedbackTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(feedbackTitle) == null) {
                if (feedbackFragment == null) {
                    feedbackFragment = new FeedbackFragment();
                }
                fragment = feedbackFragment;
                ((AppboyFeedbackFragment) fragment).setFeedbackFinishedListener(new AppboyFeedbackFragment.FeedbackFinishedListener() {
                    @Override
                    public void onFeedbackCancelled() {
                        EventBus.getDefault()
                               .post(new SwitchFragmentEvent(nowReadingTitle));
                    }

                    @Override
                    public void onFeedbackError(String msg) {
                        EventBus.getDefault()
                               .post(new SwitchFragmentEvent(nowReadingTitle));
                    }

                    @Override
                    public void onFeedbackPrepared() {

                    }

                    @Override
                    public void onFeedbackSent() {
                        EventBus.getDefault()
                               .post(new SwitchFragmentEvent(nowReadingTitle));
                    }
                });
                tag = title;
            }
        } else if (liveTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(liveTitle) == null) {
                if (liveFragment == null) {
                    liveFragment = new LiveFragment();
                }
                fragment = liveFragment;
                tag = title;
            }
        } else if (helpTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(helpTitle) == null) {
                // Help is the one screen not cached, so each switch to it creates a new instance.
                fragment = new HelpFragment();
                tag = title;
            }
        } else if (aboutTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(aboutTitle) == null) {
                if (aboutFragment == null) {
                    aboutFragment = new AboutFragment();
                }
                fragment = aboutFragment;
                tag = title;
            }
        } else if (archiveTitle.equals(title)) {
            if (fragmentManager.findFragmentByTag(archiveTitle) == null) {
                if (archiveFragment == null) {
                    archiveFragment = new ArchiveFragment();
                }
                fragment = archiveFragment;
                tag = title;
            }
        }

        if (fragment != null && tag != null) {
            // Every screen except the archive first pops back to Now Reading, so the archive
            // stacks on top of whatever is showing.
            if (!archiveTitle.equals(title)) {
                fragmentManager.popBackStack(nowReadingTitle, 0);
            }
            FragmentTransaction transaction = fragmentManager
                                                                        .beginTransaction();
            // The fragment is added rather than replaced, and its back-stack name is the same tag
            // that the lookups above check.
            transaction.add(R.id.content_frame, fragment, tag);
            transaction.addToBackStack(tag);
            transaction.commit();
        }

        // The tag is only non-null when a fragment was chosen, so the screen analytics event fires
        // only for newly added screens.
        if (tag != null) {
            AnalyticsEvent event = new AnalyticsEvent();
            event.mScreenTag = tag;
            EventBus.getDefault()
                   .post(event);
        }

        drawerLayout.closeDrawer(drawerList);
    }

    @Override
    @SuppressWarnings({"UnusedDeclaration", "deprecation"})
    public void onEventMainThread(SwitchFragmentEvent event) {
        // SwitchFragmentEvents posted from any thread are handled here on the main thread.
        switchFragment(event.fragment);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Share visibility follows the service config only after the config has loaded; before
        // that the base class setting stands.
        if (fulfillmentBound && fulfillmentBinder.service.configLoaded) {
            shareMenuItem.setVisible(fulfillmentBinder.service.appConfig.isSharingEnabled());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After a restore with the drawer already open, the action bar is given a black
        // background.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the download binding made in onStart, under the same bound check.
        if (AppServiceManager.getInstance().bound) {
            AppServiceManager appService = AppServiceManager.getInstance();
            appService.context.unbindService(appService.downloadConnection);
        }
    }

    @Override
    protected void onDestroy() {
        // The activity's own fulfillment binding is always released; the shared services are torn
        // down only when the activity finishes rather than being recreated for a configuration
        // change.
        unbindService(serviceConnection);
        if (!isChangingConfigurations()) {
            AppServiceManager appService = AppServiceManager.getInstance();
            if (appService.bound) {
                Log.d(AppServiceManager.TAG, "onDestroy");
                // A message with what set to 2 and the client messenger as replyTo goes to the
                // favorites service before unbinding; a RemoteException is ignored so the
                // unbinding still happens.
                Message msg = Message.obtain(null,
                                             2);
                msg.replyTo = appService.clientMessenger;
                try {
                    appService.favoritesMessenger.send(msg);
                } catch (RemoteException e) {
                }
                appService.context.unbindService(appService.favoritesConnection);
                appService.context.unbindService(appService.fulfillmentConnection);
                // Clearing the flag and context lets the next onCreate bind the shared services
                // again.
                appService.bound = false;
                appService.context = null;
            }
        }
        // Paired with the registrations in onCreate.
        unregisterReceiver(downloadCompleteReceiver);
        unregisterReceiver(downloadNotificationReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links delivered to an already running activity are handled here; unlike onCreate, the
        // intent isn't replaced afterwards.
        handleInternalLink(intent);
    }

    private boolean handleInternalLink(Intent intent) {
        boolean handled = false;
        Uri data = intent.getData();
        if (data != null && data.getScheme() != null) {
            if (data.getScheme()
                    .equals("internal")) {
                InternalLinkEvent event = new InternalLinkEvent();
                event.mDestination = data.getSchemeSpecificPart()
                                         .substring(2);
                onEvent(event);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onEvent(InternalLinkEvent event) {
        super.onEvent(event);

        // For example "issue/42/v7/b3" gives type "issue", id "42", start vertical "v7" and start
        // block "b3".
        String[] components = event.mDestination.split("/");

        // "<type>/<id>/<verticalRef or open>/<blockRef>"
        if (components.length > 0) {
            String productType = components[0];
            String productId = components.length > 1 ? components[1] : "";
            if ("issue".equalsIgnoreCase(productType)) {
                long id = -1;
                try {
                    // An id that doesn't parse stays at -1; the landing branch then does nothing,
                    // while the preview branch still posts a preview with id -1.
                    id = Long.valueOf(productId);
                } catch (NumberFormatException e) {
                    MibLogger.error(TAG, "Unable to parse issue id", e);
                }
                // A third component other than "open" means a landing request into a downloaded
                // issue; two components or "open" means a preview.
                if (components.length > 2 && !"open".equalsIgnoreCase(components[2])) {
                    // Issue, Landing
                    if (id != -1) {
                        // Looks up the stored product with type 0, the same type the preview
                        // branch assigns to issues.
                        ProductInfo info = AppServiceManager.getInstance().productStore.getProduct(id, 0);
                        if (info == null) {
                            Toast.makeText(getApplicationContext(), "Unable to find issue", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An empty MIB path or any download state other than 4 routes to the
                        // preview instead of opening the issue.
                        if (TextUtils.isEmpty(info.mibPath) || info.downloadState != 4) {
                            // Not downloaded yet, show the preview
                            IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                            previewEvent.mProduct = info;
                            previewEvent.mOnlyThisProduct = true;
                            // The switch happens before the sticky post, so the issues screen
                            // added by it can pick up the preview even if it subscribes after the
                            // event is posted.
                            switchFragment(issuesTitle);
                            EventBus.getDefault()
                                   .postSticky(previewEvent);
                            return;
                        }

                        // Downloaded, open it at the requested vertical
                        LoadNewMIBEvent mibEvent = new LoadNewMIBEvent();
                        mibEvent.mMIBPath = info.mibPath;
                        // The MIB opens at the requested vertical, and at the block as well when a
                        // fourth component is present.
                        mibEvent.mStartVerticalId = components[2];
                        if (components.length > 3) {
                            mibEvent.mStartBlockId = components[3];
                        }
                        EventBus.getDefault()
                               .post(mibEvent);
                    }
                } else {
                    // Issue, Preview
                    IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                    // A fresh ProductInfo carrying only the id and type 0 is enough for the
                    // preview screen to find the issue.
                    previewEvent.mProduct = new ProductInfo(getApplicationContext());
                    previewEvent.mProduct.productId = id;
                    previewEvent.mProduct.productType = 0;
                    previewEvent.mOnlyThisProduct = true;
                    switchFragment(issuesTitle);
                    EventBus.getDefault()
                           .postSticky(previewEvent);
                }
            }
            // "subscriptions/open" opens the subscriptions popup; any other id shows a preview of
            // that subscription with product type 1.
            if ("subscriptions".equalsIgnoreCase(productType)) {
                if ("open".equalsIgnoreCase(productId)) {
                    EventBus.getDefault()
                           .post(new SubscriptionPopupEvent());
                } else {
                    IssuePreviewEvent previewEvent = new IssuePreviewEvent();
                    previewEvent.mProduct = new ProductInfo(getApplicationContext());

                    long subId = -1;
                    try {
                        subId = Long.valueOf(productId);
                    } catch (NumberFormatException e) {
                        MibLogger.error(TAG, "Unable to parse subscription id", e);
                    }

                    previewEvent.mProduct.productId = subId;
                    previewEvent.mProduct.productType = 1;
                    previewEvent.mOnlyThisProduct = true;
                    switchFragment(issuesTitle);
                    EventBus.getDefault()
                           .postSticky(previewEvent);
                }
            }

            // "<screen>/open" links switch to a drawer screen; these checks are independent ifs,
            // so each type is tested in turn.
            if ("open".equalsIgnoreCase(productId)) {
                if ("library".equalsIgnoreCase(productType)) {
                    switchFragment(issuesTitle);
                }

                if ("help".equalsIgnoreCase(productType)) {
                    switchFragment(helpTitle);
                }

                if ("my_account".equalsIgnoreCase(productType)) {
                    switchFragment(WhiteLabelActivity.myAccountTitle);
                }

                if ("live".equalsIgnoreCase(productType)) {
                    switchFragment(WhiteLabelActivity.liveTitle);
                }

                if ("now_reading".equalsIgnoreCase(productType)) {
                    switchFragment(nowReadingTitle);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.alvavex.svenbenny.applib.BaseNavigationActivity#onEventMainThread(com.alvavex.svenbenny.mibkit.events
     * .DecompressEvent) */
    @Override
    public void onEventMainThread(DecompressEvent event) {
        // Handles only finished decompressions that succeeded: the brand MIB sends the user to the
        // start screen, and any other path is reported to the service.
        super.onEventMainThread(event);
        if (event.isDone) {
            if (event.result && event.mDecompressPath.equals(getBrandMibPath())) {
                String startPointScreenName = this.getResources()
                                                  .getString(R.string.brand_start_in);

                // brand_start_in selects Library, Live or MyAccount; any other value leaves the
                // current screen in place, though the action bar is still shown.
                if (startPointScreenName.equals(START_LIBRARY)) {
                    switchFragment(issuesTitle);
                } else if (startPointScreenName.equals(START_LIVE)) {
                    switchFragment(liveTitle);
                } else if (startPointScreenName.equals(START_MY_ACCOUNT)) {
                    switchFragment(myAccountTitle);
                }
                getActionBar().show();
            } else if (event.result) {
                // A message with what set to 6 tells the service that the decompressed issue,
                // identified by its decompress path, is available; a RemoteException is ignored.
                Message msg = Message.obtain();
                msg.what = 6;

                Bundle data = new Bundle();
                data.putString("issueID", event.mDecompressPath);
                data.putBoolean("isAvailable", true);

                msg.setData(data);
                try {
                    serviceMessenger.send(msg);
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Replays downloads stored while the service wasn't ready, and is called only after the
     * connection reports a loaded config. Each entry is removed once the service confirms the
     * complete state, or at once when no product comes back. Entries whose key doesn't parse are
     * logged and kept.
     */
    final void postPendingDownloads() {
        SharedPreferences preferences = getSharedPreferences(DOWNLOAD_COMPLETE_PREFS, MODE_PRIVATE);
        Set<String> downloadItems = preferences.getAll()
                                               .keySet();
        for (String downloadItem : downloadItems) {
            try {
                long id = Integer.valueOf(downloadItem);
                // A mib id of 0 is the default for a missing value, so such entries are left
                // untouched.
                int mibId = preferences.getInt(downloadItem, 0);
                if (mibId != 0) {
                    fulfillmentBinder.service.requestProduct(id, mibId, new ProductServiceReceiver() {
                        @Override
                        public final void onProductReceived(long hostRef, int mibId, Product prod) {
                            if (prod != null) {
                                // The service is asked to mark the product as DOWNLOAD_COMPLETE;
                                // the entry is removed only when the result echoes that status
                                // with a product.
                                fulfillmentBinder.service.updateDownloadState(prod, new FulfillmentServiceReceiver() {
                                    @Override
                                    public final void onResult(int status, Product product, String error) {
                                        if (product != null && status == Fulfillment.DOWNLOAD_COMPLETE) {
                                            preferences.edit()
                                                       .remove(downloadItem)
                                                       .apply();
                                        }
                                    }
                                }, Fulfillment.DOWNLOAD_COMPLETE);
                            } else {
                                preferences.edit()
                                           .remove(downloadItem)
                                           .apply();
                            }
                        }
                    });
                }
            } catch (IllegalStateException e) {
                MibLogger.error(TAG, "Unable post download complete", e);
            } catch (NumberFormatException e) {
                MibLogger.error(TAG, "Unable post download complete", e);
            }
        }
    }

    /**
     * Reads the service's AppConfig. It replaces the consented analytics trackers, offers the
     * inclusive issue once, decides whether My Account is enabled, and syncs share visibility. A
     * null config changes nothing.
     */
    final void applyAppConfig() {
        boolean subscriberOnlyOrDemo = subscriberOnly || demoMode;

        AppConfig appConfig = fulfillmentBinder.service.appConfig;
        if (appConfig != null) {

            // The consent check is asynchronous, so the trackers are replaced later and only if
            // consent was given; a tracker is created only for each key that isn't null.
            getUserConsent()
                            .subscribe(userGaveConsent -> {
                                if (userGaveConsent) {
                                    List trackers = new ArrayList<>();
                                    if (appConfig.getLocalyticsKey() != null) {
                                        trackers.add(new LocalyticsTracker(getApplicationContext(),
                                                                           appConfig.getLocalyticsKey()));
                                    }

                                    if (appConfig.getOmnitureKey() != null) {
                                        trackers.add(new OmnitureTracker(getApplicationContext(),
                                                                         appConfig.getOmnitureKey(),
                                                                         appConfig.getOmnitureTrackingServer()));
                                    }

                                    if (appConfig.getFlurryKey() != null) {
                                        trackers.add(new FlurryTracker(getApplicationContext(),
                                                                       appConfig.getFlurryKey()));
                                    }

                                    if (appConfig.getGoogleAnalyticsKey() != null) {
                                        trackers.add(new GoogleAnalyticsTracker(getApplicationContext(),
                                                                                appConfig.getGoogleAnalyticsKey()));
                                    }

                                    // The manager's tracker list is cleared and refilled, so
                                    // trackers whose keys are gone from the config stop receiving
                                    // events.
                                    AnalyticsManager.getInstance().trackers.clear();
                                    AnalyticsManager.getInstance().trackers.addAll(trackers);
                                }
                            }, throwable -> MibLogger.error(TAG, "Unable to get consent", throwable));

            final SharedPreferences inclusivePrefs = getSharedPreferences(INCLUSIVE_PREFS, MODE_PRIVATE);

            // The dialog needs a nonzero inclusive issue id and a normal build; the flag is set to
            // false before showing, so the offer appears once per stored preferences.
            if (appConfig.getInclusiveIssueId() != 0 && !subscriberOnlyOrDemo) {
                if (inclusivePrefs.getBoolean(INCLUSIVE_FIRST_KEY, true)) {
                    inclusivePrefs.edit()
                                  .putBoolean(INCLUSIVE_FIRST_KEY, false)
                                  .apply();
                    InclusiveIssueDialogFragment.newInstance(R.string.inclusive_issue_download_dialog_title,
                                                             R.string.inclusive_issue_download_dialog_text,
                                                             appConfig.getInclusiveIssueId())
                                                .show(getSupportFragmentManager(), null);
                }
            }

            if (!subscriberOnlyOrDemo) {
                String myAccountState = appConfig.getSubscriptionApiState();
                // A test device with state "test" enables My Account; otherwise only "production"
                // does, case-insensitively, so "TEST" on a regular device disables it.
                if (appConfig.isTestDevice() && "test".equalsIgnoreCase(myAccountState)) {
                    myAccountEnabled = true;
                } else {
                    myAccountEnabled = "production".equalsIgnoreCase(myAccountState);
                }
            }

            // The drawer was built before the config arrived, so enabling My Account here inserts
            // its row at index 3 unless that row already carries either the My Account icon or its
            // title.
            if (myAccountEnabled) {
                @SuppressWarnings("unchecked")
                ArrayAdapter<Pair<Integer, String>> adapter = ((ArrayAdapter<Pair<Integer, String>>) ((HeaderViewListAdapter) drawerList.getAdapter())
                        .getWrappedAdapter());
                Pair<Integer, String> pair = adapter.getItem(3);
                if (pair.first != R.drawable.my_account && !pair.second.equals(WhiteLabelActivity.myAccountTitle)) {
                    adapter.insert(new Pair<Integer, String>(R.drawable.my_account, WhiteLabelActivity.myAccountTitle), 3);
                }
            }

            // The menu is invalidated only when the visibility actually changes.
            if (shareMenuItem != null) {
                boolean shareEnabled = appConfig.isSharingEnabled();
                if (shareEnabled != shareMenuItem.isVisible()) {
                    shareMenuItem.setVisible(shareEnabled);
                    invalidateOptionsMenu();
                }
            }
        }
    }

    public void onEventMainThread(SubscriptionPopupEvent event) {
        SubscriptionsPopupFragment.newInstance().show(getSupportFragmentManager(), "SubscriptionsPopup");
    }

    /**
     * Runs on a background thread and acts only when the result is 1 and the product has a
     * currency.
     */
    public void onEventBackgroundThread(ProductPurchasedEvent event) {
        if (event.mResult == 1) {
            if (event.mProduct != null && event.mProduct.currency != null) {
                String productId = event.mProduct.sku;
                String currency = event.mProduct.currency;
                // Micros become a display price by dividing by one million: 4990000 gives "4.99".
                String price = String.valueOf(((float) event.mProduct.priceMicros) / 1000000);
                if (appboyAvailable) {
                    try {
                        // The scale of 6 turns the same micros into an exact decimal, 4.990000 for
                        // 4990000, and negative prices aren't logged to the purchase service.
                        BigDecimal validPrice = BigDecimal.valueOf(event.mProduct.priceMicros, 6);
                        if (validPrice.compareTo(BigDecimal.ZERO) != -1) {
                            Appboy.getInstance(this).logPurchase(productId, currency, validPrice);
                        }
                    } catch (NumberFormatException e) {
                        MibLogger.error(TAG, "Unable to convert price", e);
                    }
                }

                AnalyticsEvent mainEvent = new AnalyticsEvent();
                mainEvent.mEventDescription = "Item purchased";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("issue", event.mProduct.title);
                params.put("price", price);
                params.put("currency", event.mProduct.currency);
                mainEvent.mParameters = params;
                EventBus.getDefault()
                       .post(mainEvent);
            }
        }
    }

    public void onEvent(DecompressIssueEvent event) {
        // Nothing happens if no decompressor is available yet.
        if (decompressor != null) {
            decompressor.decompress(event.mMIBFilePath, event.mDestinationDirectory);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the shared dispatcher only while the lifecycle callbacks report
        // the app as active; the base class always receives them.
        if (AppLifecycleCallbacks.getInstance().isActive()) {
            ActivityResultDispatcher.dispatch(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
