/*
 * Checks two list screens under Robolectric. The more-apps list is first filled from a local
 * server whose address is stored in the default shared preferences under "moreAppsUrl". It must
 * then show the same entries again with that server stopped. The pro tips list must show exactly
 * the proTipsTopics string array, one row per topic, in array order.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elletor.donottouch.activity.MoreappsActivity;
import com.elletor.donottouch.activity.ProTipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import loopback.FolderServer;
import moreapps.AppsServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsAndTipsTest extends AppTestBase {

    /**
     * Builds the activity through its full setup lifecycle, then asks the list shadow to create
     * its rows, so getChildAt returns row views and not null.
     */
    private static ListView openMoreApps() {
        MoreappsActivity activity = Robolectric.buildActivity(MoreappsActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void appListShowsFromTheServerAndThenFromTheCache() throws Exception {
        FolderServer server = AppsServer.start(new File("stubs/moreapps/data"), 0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("moreAppsUrl", server.url()).commit();
        ListView list = openMoreApps();
        // The server is stopped before the first rows are checked, so the second open below can
        // only succeed from data kept by this first load.
        server.stop();
        assertEquals(2, list.getAdapter().getCount());
        String first = ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString();
        assertEquals("Get it", ((Button) list.getChildAt(0).findViewById(R.id.runApp)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, 0);

        ListView cached = openMoreApps();
        assertEquals(2, cached.getAdapter().getCount());
        assertEquals(first, ((TextView) cached.getChildAt(0).findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void eachTipShowsOnceInOrder() {
        ProTipsActivity activity = Robolectric.buildActivity(ProTipsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_protips_lvList);
        String[] topics = activity.getResources().getStringArray(R.array.proTipsTopics);
        assertEquals(topics.length, list.getAdapter().getCount());
        for (int i = 0; i < topics.length; i++) {
            // Passing null as convertView builds a fresh row for each position, so every topic is
            // read from its own view and never from a reused one.
            TextView topic = list.getAdapter().getView(i, null, list).findViewById(R.id.adapter_protip_tvTopic);
            assertEquals(topics[i], topic.getText().toString());
        }
    }
}
