/*
 * Hosts a navigation drawer beside a content frame and routes every screen change through the
 * subclass's switchFragment, whether it comes from a drawer click, a SwitchFragmentEvent or a
 * LoadNewMIBEvent. onCreate registers the activity on the default EventBus and onDestroy
 * unregisters it, so the event methods only fire between the two. A subclass must call initContent
 * to build the layout and the reader, and must assign drawerToggle before onPostCreate, since the
 * lifecycle and menu callbacks use it directly. When initContent is asked to, it binds
 * MIBDownloadService and keeps its Messenger in serviceMessenger while connected.
 */
package com.alvavex.svenbenny.applib;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.reader.ReaderFragment;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.mibkit.utils.MIBDecompressor;
import com.alvavex.svenbenny.mibkit.utils.MibLogger;

import de.greenrobot.event.EventBus;
import io.reactivex.Single;

import java.io.File;

import reklamotiv.moscow_planner_en.R;

/** A navigation drawer over a content frame whose bottom back-stack entry is the reader. */
public abstract class BaseNavigationActivity extends FragmentActivity {
    static final String TAG = BaseNavigationActivity.class.getSimpleName();
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public View drawerHeader;
    public ArrayAdapter<Pair<Integer, String>> drawerAdapter;
    public ActionBarDrawerToggle drawerToggle;
    public ColorDrawable actionBarBackground;
    /**
     * Localized title that is also the reader fragment's tag and back-stack name, so
     * switchFragment(nowReadingTitle) refers to the reader.
     */
    public String nowReadingTitle;
    public boolean appboyAvailable;
    public MIBDecompressor decompressor;
    public MenuItem shareMenuItem;
    public Messenger serviceMessenger;
    /**
     * Set by initContent and used by the LoadNewMIBEvent handler, so that event has to arrive
     * after initContent has run.
     */
    private ReaderFragment reader;
    /**
     * Keeps the pending dialog's Single, so a second call before the user answers returns the same
     * Single and opens no second dialog.
     */
    private Single<Boolean> userConsent;
    /**
     * Remembers whether initContent bound the download service, so onDestroy unbinds only a
     * connection this activity made.
     */
    private boolean downloadsBound;

    /**
     * Each drawer item is a Pair of icon resource and title, and the title is what switchFragment
     * receives; a position whose item is null is ignored.
     */
    @SuppressWarnings("unchecked")
    protected final AdapterView.OnItemClickListener drawerItemClickListener = (parent, view, position, id) -> {
        Object item = parent.getItemAtPosition(position);
        if (item != null) {
            switchFragment(((Pair<Integer, String>) item).second);
        }
    };

    /**
     * Holds the download service's Messenger only while connected: it is null before the binding
     * completes and again after a disconnect.
     */
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    /**
     * Receives a title from the drawer list or from an event and shows the matching screen; the
     * reader's title is nowReadingTitle.
     */
    protected abstract void switchFragment(String title);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per activity instance from a boolean resource.
        appboyAvailable = getResources().getBoolean(R.bool.brand_appboy_enabled);
        decompressor = new MIBDecompressor();
        EventBus.getDefault().register(this);
    }

    /** The drawer layout with the reader at the bottom of the back stack; binds downloads if asked. */
    protected void initContent(boolean bindDownloads) {
        setContentView(R.layout.navigation);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerList = findViewById(R.id.left_drawer);
        actionBarBackground = new ColorDrawable(Color.DKGRAY);
        getActionBar().setBackgroundDrawable(actionBarBackground);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        nowReadingTitle = getString(R.string.nowreading_title);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager restores the reader under its tag, so it is
        // looked up first; adding a new one anyway would stack a second reader.
        reader = (ReaderFragment) fragmentManager.findFragmentByTag(nowReadingTitle);
        if (reader == null) {
            reader = new ReaderFragment();
            fragmentManager.beginTransaction()
                           .add(R.id.content_frame, reader, nowReadingTitle)
                           .addToBackStack(nowReadingTitle)
                           .commit();
        }
        downloadsBound = bindDownloads;
        if (bindDownloads) {
            // BIND_AUTO_CREATE starts the service if needed, and serviceMessenger stays null until
            // onServiceConnected is called back.
            bindService(new Intent(this, MIBDownloadService.class), downloadConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * The folder filesDir/brand, the same folder whose absence makes AppStartup copy and post the
     * brand MIB.
     */
    public String getBrandMibPath() {
        return new File(getFilesDir(), "brand").getPath();
    }

    /** Consent to analytics and crash reporting, asked once; every subscriber shares the answer. */
    protected Single<Boolean> getUserConsent() {
        SharedPreferences preferences = getSharedPreferences("UserConsent", MODE_PRIVATE);
        // A stored answer wins: once the user has replied, no dialog is shown again and the Single
        // completes at once with that value.
        if (preferences.contains("consent")) {
            return Single.just(preferences.getBoolean("consent", false));
        }
        if (userConsent == null) {
            // Single.create is lazy, so the dialog appears only when something subscribes; cache()
            // then replays the one answer to every later subscriber.
            userConsent = Single.<Boolean>create(emitter -> {
                DialogInterface.OnClickListener answer = (dialog, which) -> {
                    // Both buttons share this listener; which equals BUTTON_POSITIVE only for yes,
                    // so yes stores and emits true and no stores and emits false.
                    preferences.edit().putBoolean("consent", which == DialogInterface.BUTTON_POSITIVE).apply();
                    emitter.onSuccess(which == DialogInterface.BUTTON_POSITIVE);
                };
                // Not cancelable, so back or a tap outside cannot dismiss it without one of the
                // two buttons.
                new AlertDialog.Builder(this).setMessage(R.string.consent_text).setCancelable(false)
                        .setPositiveButton(android.R.string.yes, answer).setNegativeButton(android.R.string.no, answer).show();
            }).cache();
        }
        return userConsent;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // drawerToggle must already be assigned by the subclass; syncState aligns the indicator
        // with the drawer state restored after creation.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept so onOptionsItemSelected can recognise the share item by identity.
        shareMenuItem = menu.findItem(R.id.share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle is asked first so the home button opens or closes the drawer instead of
        // falling through to the other items.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item == shareMenuItem) {
            // Shares plain text made of the app name; the chooser is titled with the menu item's
            // own title.
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                                                         .putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            startActivity(Intent.createChooser(share, item.getTitle()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onEventMainThread(DecompressEvent event) {
        // Only failures are logged; mDecompressPath is null when the archive could not be opened,
        // so the message then ends in null.
        if (!event.result) {
            MibLogger.error(TAG, "Unable to decompress " + event.mDecompressPath, null);
        }
    }

    public void onEventMainThread(SwitchFragmentEvent event) {
        switchFragment(event.fragment);
    }

    public void onEventMainThread(LoadNewMIBEvent event) {
        // Opens the new MIB in the existing reader before switching to it, so the reader screen
        // already shows the new file.
        reader.open(event.mMIBPath, event.mStartVerticalId, event.mStartBlockId);
        switchFragment(nowReadingTitle);
    }

    /**
     * onEvent, not onEventMainThread, so this runs on whichever thread posted the link and only
     * logs its destination.
     */
    public void onEvent(InternalLinkEvent event) {
        MibLogger.debug(TAG, "Internal link " + event.mDestination);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (downloadsBound) {
            unbindService(downloadConnection);
        }
        super.onDestroy();
    }
}
