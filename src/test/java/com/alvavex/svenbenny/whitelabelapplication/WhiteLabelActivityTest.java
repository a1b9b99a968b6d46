/*
 * Drives WhiteLabelActivity under Robolectric through startup, the navigation drawer, internal
 * links, downloads, consent, bindings and purchases, checking screens by fragment tag, list rows,
 * shown dialogs, preferences and log output. Helpers wrap the main looper: post and link deliver
 * an event and then run queued tasks, settle advances time in 16 ms steps so drawer slides finish,
 * and download and complete reproduce a DownloadManager transfer from a MIB file on disk. Tests
 * share singletons (AppServiceManager, AnalyticsManager, the default EventBus) and static flags on
 * WhiteLabelActivity, so tearDown destroys the activity and resets those flags, trackers, sticky
 * events and this test's own bus subscription.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static com.alvavex.svenbenny.whitelabelapplication.WhiteLabelStart.drawer;
import static com.alvavex.svenbenny.whitelabelapplication.WhiteLabelStart.launch;
import static com.alvavex.svenbenny.whitelabelapplication.WhiteLabelStart.top;
import static com.alvavex.svenbenny.whitelabelapplication.WhiteLabelStart.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.analytics.AnalyticsManager;
import com.alvavex.svenbenny.applib.analytics.FlurryTracker;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.reader.ReaderFragment;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SubscriptionPopupEvent;
import com.appboy.Appboy;
import com.appboy.ui.AppboyFeedbackFragment;
import com.c.a.c.g;

import billing.StoreBillingActivity;
import c.a.a.a.e_2;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import reklamotiv.moscow_planner_en.R;

@RunWith(RobolectricTestRunner.class)
public class WhiteLabelActivityTest {
    /**
     * Message texts that pick the inclusive-issue offer and the consent prompt out of the shown
     * dialogs.
     */
    static final String OFFER = "Download the issue that comes with the app?";
    static final String CONSENT = "Allow analytics and crash reports?";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-issue download state, keyed by issue id plus a suffix such as _MibId, _state, _mibPath
     * or _downloadID.
     */
    final SharedPreferences states = app.getSharedPreferences("AlvaVexStoreItemViewStates", 0);
    final DownloadManager downloads = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
    ActivityController<WhiteLabelActivity> controller;
    WhiteLabelActivity activity;
    /**
     * Last purchase event seen by onEvent; stays null until a test registers this instance on the
     * bus.
     */
    ProductPurchasedEvent purchased;

    void start(String link) throws Exception {
        // A null link starts with no intent; otherwise the link arrives as an ACTION_VIEW intent,
        // the way an external link would.
        controller = launch(link == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        activity = controller.get();
    }

    /**
     * Runs everything queued on the main looper without moving the clock.
     */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void post(Object event) {
        EventBus.getDefault().post(event);
        idle();
    }

    void link(String destination) {
        InternalLinkEvent event = new InternalLinkEvent();
        event.mDestination = destination;
        post(event);
    }

    /**
     * 100 steps of 16 ms give about 1.6 s; computeScroll is called by hand each step to advance
     * the drawer's slide, since no drawing pass does it here.
     */
    void settle() {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
    }

    Fragment screen() {
        // The topmost screen fragment, found by the tag that top reports.
        return activity.getSupportFragmentManager().findFragmentByTag(top(activity));
    }

    String shown() {
        // Reader text, compared against the issue path followed by the link's two extra parts,
        // e.g. "/mibs/12 v3 b7", with "null" where a part is missing.
        return ((ReaderFragment) screen()).openMib.getText().toString();
    }

    List<String> rows(ListView list) {
        return IntStream.range(0, list.getCount()).mapToObj(i -> String.valueOf(list.getItemAtPosition(i))).collect(Collectors.toList());
    }

    List<String> rows() {
        return rows((ListView) screen().getView().findViewById(R.id.list));
    }

    List<AlertDialog> dialogs(String message) {
        // getShownDialogs keeps every dialog shown so far in the test, dismissed or not and across
        // restarts, so the list size counts how often a prompt appeared.
        return ShadowDialog.getShownDialogs().stream().map(d -> (AlertDialog) d)
                           .filter(d -> message.equals(String.valueOf(shadowOf(d).getMessage()))).collect(Collectors.toList());
    }

    String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    long download(int issue) throws Exception {
        // Another request is queued first, so the issue's download does not receive the first id
        // the shadow hands out.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/none")));
        AppServiceManager.getInstance().download(issue);
        // The id appears in preferences only once the service has enqueued the transfer.
        waitFor(() -> states.contains(issue + "_downloadID"));
        return states.getLong(issue + "_downloadID", 0);
    }

    void complete(long id, int issue) throws Exception {
        // Reproduces a finished transfer: the matching .mib from stubs/fulfillment/data/files is
        // copied to the request's destination, which must not exist yet because Files.copy refuses
        // to overwrite, then the status is set and the completion broadcast sent.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
        Files.copy(new File("stubs/fulfillment/data/files/" + issue + ".mib").toPath(), new File(request.getDestination().getPath()).toPath());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void onEvent(ProductPurchasedEvent event) {
        purchased = event;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // These statics outlive the activity, so a test that sets them would otherwise change how
        // the next test starts.
        WhiteLabelActivity.subscriberOnly = WhiteLabelActivity.myAccountEnabled = false;
        AnalyticsManager.getInstance().trackers.clear();
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default start lands on Library with fulfillment bound and a messenger set; My Account is
     * absent from the drawer.
     */
    @Test
    public void startsBindsServicesAndShowsBrandStartScreen() throws Exception {
        start(null);
        assertEquals("Library", top(activity));
        assertTrue(activity.getActionBar().isShowing() && activity.fulfillmentBound && activity.serviceMessenger != null);
        assertNotNull(AppServiceManager.getInstance().favoritesMessenger);
        assertEquals("Now Reading, Library, Favorites, Alerts, Feedback, Live, Help, About", drawer(activity));
    }

    @Test
    public void drawerPicksOpenScreensAndNowReadingHidesScrubber() throws Exception {
        start(null);
        AnalyticsManager.getInstance().trackers.add(new FlurryTracker(app, "key"));
        activity.drawerLayout.openDrawer(activity.drawerList);
        settle();
        // The list has one header row, so drawer row r shows adapter item r-1; starting at 3 skips
        // the header, Now Reading, which is checked last, and Library, already on top.
        for (int row = 3; row < activity.drawerList.getCount(); row++) {
            String title = activity.drawerAdapter.getItem(row - 1).second;
            activity.drawerList.performItemClick(null, row, 0);
            idle();
            assertEquals(title, top(activity));
            assertNotNull(screen().getView());
            // Each switch is reported to the tracker added above as a screen event carrying the
            // new title.
            assertTrue(log("Flurry").endsWith("key: screen " + title));
        }
        int entries = activity.getSupportFragmentManager().getBackStackEntryCount();
        // About, the last drawer entry, is already on top, so switching to it again must not add a
        // back stack entry.
        post(new SwitchFragmentEvent("About"));
        assertEquals(entries, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(0xFF666666, activity.actionBarBackground.getColor());
        settle();
        // The picks also close the drawer once it settles.
        assertFalse(activity.drawerLayout.isDrawerOpen(activity.drawerList));
        activity.drawerList.performItemClick(null, 1, 0);
        idle();
        assertEquals("Now Reading", top(activity));
        // The reader opened from the drawer hides its scrubber.
        assertEquals(View.GONE, ((ReaderFragment) screen()).scrubber.getVisibility());
    }

    /**
     * The badge reads the Badge New count when the drawer settles: 3 shows "3", 0 hides it.
     */
    @Test
    public void settlingDrawerShowsLibraryBadge() throws Exception {
        start(null);
        TextView badge = (TextView) activity.drawerLayout.findViewWithTag("Library").findViewById(R.id.nav_drawer_new_items);
        app.getSharedPreferences("Badge New", 0).edit().putInt("Badge Count", 3).apply();
        activity.drawerLayout.openDrawer(activity.drawerList);
        settle();
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        app.getSharedPreferences("Badge New", 0).edit().putInt("Badge Count", 0).apply();
        activity.drawerLayout.closeDrawer(activity.drawerList);
        settle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void internalLinksOpenDownloadedIssuesPreviewOthersAndSwitchScreens() throws Exception {
        // Issue 12 looks finished (state 4, as a completed download leaves it, with a path) while
        // 13 has only an id, so 12 opens in the reader and 13 is previewed in the Library.
        states.edit().putInt("12_MibId", 3).putInt("12_state", 4).putString("12_mibPath", "/mibs/12").putInt("13_MibId", 4).apply();
        new File(app.getFilesDir(), "brand").mkdirs();
        start("internal://issue/12/v3/b7");
        assertEquals("/mibs/12 v3 b7", shown());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/13/v1")));
        // A new intent is handled like a launch link; the Library then shows only issue 13's row.
        waitFor(() -> "Library".equals(top(activity)) && rows().size() == 1);
        assertEquals("[Download Summer in Moscow]", rows().toString());
        link("issue/99/v1");
        // Issue 99 has no stored entry, so a toast is shown instead.
        assertEquals("Unable to find issue", ShadowToast.getTextOfLatestToast());
        link("now_reading/open");
        // An "open" link for issue 12 previews it in the Library rather than opening the reader.
        link("issue/12/open");
        waitFor(() -> "Library".equals(top(activity)) && rows().size() == 1);
        assertEquals("[Download Spring in Moscow]", rows().toString());
        link("issue/abc");
        // The never-true condition lets waitFor run its whole wait so queued work finishes; the
        // non-numeric id is then logged and leaves the list empty.
        waitFor(() -> false);
        assertTrue(log("WhiteLabelActivity").contains("Unable to parse issue id") && rows().isEmpty());
        link("subscriptions/5");
        // A subscriptions link previews the subscription, leaving a single Subscribe row.
        assertEquals("[Subscribe]", rows().toString());
        // help/open switches to Help, and live with an argument other than open does not switch
        // away from it.
        link("help/open");
        link("live/5");
        assertEquals("Help", top(activity));
        link("subscriptions/open");
        // Only the open action shows the popup, under the tag SubscriptionsPopup.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup"));
    }

    /**
     * Sending with text, cancelling, and sending an empty message each end on Now Reading.
     */
    @Test
    public void feedbackSendCancelAndErrorReturnToNowReading() throws Exception {
        start(null);
        for (String action : new String[] {"send", "cancel", "error"}) {
            post(new SwitchFragmentEvent("Feedback"));
            AppboyFeedbackFragment feedback = (AppboyFeedbackFragment) screen();
            feedback.message.setText(action.equals("send") ? "Great issue" : "");
            (action.equals("cancel") ? feedback.cancel : feedback.send).performClick();
            idle();
            assertEquals(action, "Now Reading", top(activity));
        }
    }

    @Test
    public void openDrawerBlackensActionBarAndHomeTogglesDrawer() throws Exception {
        start(null);
        Object container = activity.findViewById(app.getResources().getIdentifier("action_bar_container", "id", "android"));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(activity.drawerLayout.isDrawerOpen(activity.drawerList));
        // Clearing the background first shows that postCreate sets it again while the drawer is
        // open.
        ReflectionHelpers.setField(container, "mBackground", null);
        controller.postCreate(null);
        assertEquals(Color.BLACK, ((ColorDrawable) ReflectionHelpers.getField(container, "mBackground")).getColor());
    }

    /**
     * Accepting the offer downloads issue 12 into 12.mib and stores its MibId 3; the Library then
     * lists two rows, and clicking the second starts issue 13.
     */
    @Test
    public void inclusiveOfferAndLibraryStartDownloadsTheServerGrants() throws Exception {
        start(null);
        dialogs(OFFER).get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> states.contains("12_downloadID"));
        assertEquals(3, states.getInt("12_MibId", 0));
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(states.getLong("12_downloadID", 0)));
        assertTrue(request.getDestination().getPath().endsWith("/12.mib"));
        waitFor(() -> rows().size() == 2);
        ((ListView) screen().getView().findViewById(R.id.list)).performItemClick(null, 1, 0);
        waitFor(() -> states.contains("13_downloadID"));
        // Issue 14 is requested but only logged by the service; no download id is stored for it.
        AppServiceManager.getInstance().download(14);
        waitFor(() -> log("FulfillmentService").contains("product 14"));
        assertFalse(states.contains("14_downloadID"));
    }

    /**
     * Completing issue 12 unpacks it into <external files>/12, records version 2 and state 4, and
     * opens it in the reader with both link parts null.
     */
    @Test
    public void finishedDownloadOpensIssueAndMarksItAvailable() throws Exception {
        start(null);
        AnalyticsManager.getInstance().trackers.add(new FlurryTracker(app, "key"));
        complete(download(12), 12);
        waitFor(() -> states.getInt("12_state", 0) == 4);
        String path = new File(app.getExternalFilesDir(null), "12").getPath();
        assertEquals(path, states.getString("12_mibPath", null));
        assertEquals(2, states.getInt("12_mibVersion", 0));
        assertTrue(new File(path, "issue.txt").exists());
        assertEquals(path + " null null", shown());
        // The logged issue value 3 is the MibId issue 12 is stored with.
        assertTrue(log("Flurry").contains("Issue Delivered {issue=3}"));
        link("help/open");
        // Opening the downloaded issue by link passes its v1 part on to the reader.
        link("issue/12/v1");
        assertEquals(path + " v1 null", shown());
    }

    /**
     * While fulfillmentBound is false, a completion is stashed in DownloadCompletePreferences as
     * issue id to 4; reconnecting handles and removes every numeric key, including the pre-seeded
     * 14, while the non-numeric abc stays.
     */
    @Test
    public void downloadsFinishedWhileUnboundAreStashedThenPosted() throws Exception {
        start(null);
        SharedPreferences stash = app.getSharedPreferences("DownloadCompletePreferences", 0);
        stash.edit().putInt("abc", 3).putInt("14", 5).apply();
        long id = download(13);
        activity.fulfillmentBound = false;
        complete(id, 13);
        idle();
        assertEquals(4, stash.getInt("13", 0));
        waitFor(() -> states.getInt("13_state", 0) == 4);
        activity.fulfillmentBound = true;
        // Calling the connection callback directly reproduces a rebind.
        activity.serviceConnection.onServiceConnected(null, activity.fulfillmentBinder);
        waitFor(() -> !stash.contains("13") && !stash.contains("14"));
        assertEquals(Set.of("abc"), stash.getAll().keySet());
    }

    /**
     * A real MIB unpacks and sets out_state, keyed by the destination directory's name, to 4;
     * pom.xml, not a MIB, only logs a failure, and two preference entries remain.
     */
    @Test
    public void decompressIssueEventUnpacksAndBrokenFileOnlyFails() throws Exception {
        start(null);
        DecompressIssueEvent event = new DecompressIssueEvent();
        event.mMIBFilePath = "stubs/fulfillment/data/files/13.mib";
        event.mDestinationDirectory = new File(app.getCacheDir(), "out").getPath();
        post(event);
        waitFor(() -> states.getInt("out_state", 0) == 4);
        assertTrue(new File(event.mDestinationDirectory, "verticals/v1.txt").exists());
        event.mMIBFilePath = "pom.xml";
        post(event);
        waitFor(() -> log("BaseNavigationActivity").contains("Unable to decompress"));
        assertEquals(2, states.getAll().size());
        // A click on the download notification opens the system downloads list.
        app.sendBroadcast(new Intent("android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED"));
        idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(app).getNextStartedActivity().getAction());
    }

    /**
     * Consent is asked once; accepting adds four trackers, each logging the Help screen, and after
     * applyAppConfig My Account joins the drawer.
     */
    @Test
    public void consentAskedOnceThenTrackersCrashReportingMyAccountAndShare() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        start(null);
        assertEquals(1, dialogs(CONSENT).size());
        dialogs(CONSENT).get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AnalyticsEvent event = new AnalyticsEvent();
        event.mScreenTag = "Help";
        post(event);
        for (String tracker : new String[] {"Localytics", "Omniture", "Flurry", "GoogleAnalytics"}) {
            assertTrue(log(tracker).contains("screen Help"));
        }
        assertTrue(e_2.c() && g.f().keys.size() == 3);
        activity.applyAppConfig();
        assertEquals("Now Reading, Library, Favorites, My Account, Alerts, Feedback, Live, Help, About", drawer(activity));
        activity.shareMenuItem.setVisible(false);
        // Preparing the menu makes share visible again, and picking it starts a chooser wrapping
        // an ACTION_SEND intent.
        activity.onPrepareOptionsMenu(shadowOf(activity).getOptionsMenu());
        assertTrue(activity.shareMenuItem.isVisible());
        activity.onOptionsItemSelected(activity.shareMenuItem);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Recreating must keep exactly four trackers, not add them a second time.
        controller.recreate();
        idle();
        assertEquals(4, AnalyticsManager.getInstance().trackers.size());
    }

    @Test
    public void declinedConsentAddsNothingAndInclusiveIssueIsOfferedOnce() throws Exception {
        g.f().keys.clear();
        start(null);
        dialogs(CONSENT).get(0).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(AnalyticsManager.getInstance().trackers.isEmpty() && g.f().keys.isEmpty());
        // Restart within the same test: the shown-dialog list accumulates, so a count of 1 means
        // neither prompt appeared again.
        controller.pause().stop().destroy();
        start(null);
        assertEquals(1, dialogs(OFFER).size());
        assertEquals(1, dialogs(CONSENT).size());
    }

    /**
     * Recreating keeps the shared bindings and stopping unbinds the download connection; only the
     * final destroy releases the favorites and fulfillment connections and empties the favorites
     * clients.
     */
    @Test
    public void favoritesListedAndOnlyFinalDestroyReleasesSharedBindings() throws Exception {
        app.getSharedPreferences("Favorites", 0).edit().putStringSet("favorites", Set.of("Red Square")).apply();
        start(null);
        post(new SwitchFragmentEvent("Favorites"));
        assertEquals("[Red Square]", rows().toString());
        AppServiceManager services = AppServiceManager.getInstance();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(services.downloadConnection));
        controller.recreate();
        assertTrue(services.bound);
        controller.pause().stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(services.downloadConnection));
        controller.destroy();
        // Cleared so tearDown does not destroy the activity a second time.
        controller = null;
        idle();
        assertFalse(services.bound);
        assertTrue(WhiteLabelStart.favorites.clients.isEmpty());
        assertTrue(shadowOf(app).getUnboundServiceConnections().containsAll(List.of(services.favoritesConnection, services.fulfillmentConnection)));
    }

    /**
     * Subscriber-only mode drops Library, Favorites and My Account from the drawer, binds no
     * shared services and never offers the inclusive issue.
     */
    @Test
    public void subscriberOnlyLeavesOutSharedBindingsLibraryAndFavorites() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        WhiteLabelActivity.subscriberOnly = true;
        start(null);
        assertEquals("Now Reading, Alerts, Feedback, Live, Help, About", drawer(activity));
        assertFalse(AppServiceManager.getInstance().bound || WhiteLabelActivity.myAccountEnabled);
        assertTrue(dialogs(OFFER).isEmpty());
    }

    @Test
    public void subscribeShowsPopupAndStoreAnswerReachesPurchaseEventWhileActive() throws Exception {
        start(null);
        // Registered so onEvent records the purchase event.
        EventBus.getDefault().register(this);
        post(new SwitchFragmentEvent("My Account"));
        screen().getView().findViewById(R.id.button).performClick();
        idle();
        AlertDialog popup = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SubscriptionsPopup")).getDialog();
        assertEquals("[Monthly, Yearly]", rows(popup.getListView()).toString());
        shadowOf(popup).clickOnItem(1);
        // Picking Yearly starts StoreBillingActivity for a result; that activity is then built
        // from the same intent to obtain its result code.
        Intent billing = shadowOf(activity).getNextStartedActivityForResult().intent;
        int answer = shadowOf(Robolectric.buildActivity(StoreBillingActivity.class, billing).create().get()).getResultCode();
        controller.pause().stop();
        shadowOf(activity).receiveResult(billing, answer, null);
        // A result received while stopped posts nothing.
        assertNull(purchased);
        controller.start().resume();
        shadowOf(activity).receiveResult(billing, answer, null);
        // Delivered again after resume, the answer yields mResult 0, the yearly SKU, EUR and
        // 19990000 micros, i.e. 19.99.
        assertEquals("0 sub_yearly EUR 19990000", purchased.mResult + " " + purchased.mProduct.sku + " "
                     + purchased.mProduct.currency + " " + purchased.mProduct.priceMicros);
        post(new SubscriptionPopupEvent());
        // Monthly, picked from a popup opened by event, followed by RESULT_OK gives mResult 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(billing, Activity.RESULT_OK, null);
        assertEquals(1, purchased.mResult);
    }

    /**
     * Of the four events, Appboy records only the last, 19990000 micros shown as 19.99, while the
     * tracker log holds two purchase entries.
     */
    @Test
    public void onlyPaidPurchasesWithCurrencyAreRecorded() throws Exception {
        start(null);
        AnalyticsManager.getInstance().trackers.add(new FlurryTracker(app, "key"));
        List<String> logged = Appboy.getInstance(app).purchases;
        int before = logged.size();
        purchase(0, "EUR", 1990000);
        purchase(1, null, 1990000);
        purchase(1, "EUR", -1);
        purchase(1, "EUR", 19990000);
        waitFor(() -> log("Flurry").contains("price=19.99"));
        assertEquals(2, log("Flurry").split("Item purchased").length - 1);
        assertEquals(before + 1, logged.size());
        assertTrue(logged.get(before).startsWith("sku 19.9"));
    }

    /**
     * Posts the event straight to the bus, bypassing popup and store, with sku "sku".
     */
    void purchase(int result, String currency, long priceMicros) {
        ProductPurchasedEvent event = new ProductPurchasedEvent();
        event.mResult = result;
        event.mProduct = new ProductInfo(app);
        event.mProduct.sku = "sku";
        event.mProduct.currency = currency;
        event.mProduct.priceMicros = priceMicros;
        EventBus.getDefault().post(event);
    }
}
