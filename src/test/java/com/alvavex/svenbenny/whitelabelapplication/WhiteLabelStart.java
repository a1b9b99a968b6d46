/*
 * Boots the app under Robolectric: host starts the local fulfillment server and binds the app's
 * services by hand, then launch sets up the activity and polls until first-run work settles. host
 * must run before setup so that the activity's bindService calls find the binders.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;

import fulfillment.FulfillmentServer;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import reklamotiv.moscow_planner_en.R;

/** Starts the app; the host hands the server stand-in and the app's services in, as Android would. */
@RunWith(RobolectricTestRunner.class)
public class WhiteLabelStart {
    /**
     * Null until host first runs, so it also marks whether the server is up.
     */
    static FulfillmentService fulfillment;
    static FavoritesService favorites;

    static void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the server only on the first host call, since a second server on the same port
        // would fail to bind.
        if (fulfillment == null) {
            FulfillmentServer.start(Uri.parse(app.getString(R.string.fulfillment_url)).getPort(), new File("stubs/fulfillment/data"));
        }
        for (Class<? extends Service> type : List.of(FulfillmentService.class, FavoritesService.class, MIBDownloadService.class)) {
            Intent intent = new Intent(app, type);
            Service service = Robolectric.buildService(type, intent).create().get();
            // Registers this instance's binder as the answer to bindService for this intent.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.onBind(intent));
            if (service instanceof FulfillmentService) {
                fulfillment = (FulfillmentService) service;
            } else if (service instanceof FavoritesService) {
                favorites = (FavoritesService) service;
            }
        }
        // Blocks until the config is loaded or the polling cap runs out.
        waitFor(() -> fulfillment.configLoaded);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 250 rounds of idling and 20 ms sleeps, about 5 s; a timeout returns without
        // failing.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs what the last round posted; if the condition held at once, this is the only idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String drawer(WhiteLabelActivity activity) {
        return IntStream.range(0, activity.drawerAdapter.getCount()).mapToObj(i -> activity.drawerAdapter.getItem(i).second)
                        .collect(Collectors.joining(", "));
    }

    static String top(WhiteLabelActivity activity) {
        // Needs a non-empty back stack, since with none the index is -1.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }

    static ActivityController<WhiteLabelActivity> launch(Intent intent) throws Exception {
        host();
        // Read before setup, so it tells whether a brand folder existed before this launch.
        boolean firstRun = !new File(RuntimeEnvironment.getApplication().getFilesDir(), "brand").exists();
        ActivityController<WhiteLabelActivity> controller = Robolectric.buildActivity(WhiteLabelActivity.class, intent).setup();
        WhiteLabelActivity activity = controller.get();
        // On a later run only one idle happens; on the first run it waits for brand.txt and for
        // the top entry to leave the now-reading title.
        waitFor(() -> !firstRun || new File(activity.getBrandMibPath(), "brand.txt").exists() && !top(activity).equals(activity.nowReadingTitle));
        return controller;
    }

    @Test
    public void start() throws Exception {
        WhiteLabelActivity activity = launch(null).get();
        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        System.out.println("Drawer: " + drawer(activity));
        System.out.println("On top: " + top(activity));
    }
}
