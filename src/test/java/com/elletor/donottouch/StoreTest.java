/*
 * Checks the store screen reached through the main screen's pro button. It shows the remove-ads
 * product with a styled description. A purchase attempt that grants nothing leaves the ad and
 * alarm flags off. The invite option with no Play Services shows a dialog. A reward from the video
 * ad turns ads off until its stored time is old enough, and the settings screen's banner follows
 * that flag.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.elletor.donottouch.activity.SettingsActivity;
import com.elletor.donottouch.activity.StoreActivity;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

    /**
     * Goes through the main screen so the store receives the same intent the pro button starts.
     * getNextStartedActivity only hands back that recorded intent, so the store activity has to be
     * built from it here.
     */
    private static StoreActivity openStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPro).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return store;
    }

    @Test
    public void storeShowsTheProductsNotPurchasedAndAPurchaseUnlocksNothing() {
        StoreActivity store = openStore();
        assertFalse(store.isFinishing());
        assertEquals(store.getString(R.string.removeAds),
                ((android.widget.TextView) store.findViewById(R.id.activity_store_removeAds)).getText().toString());
        java.util.ArrayList<View> description = new java.util.ArrayList<>();
        // Collects every view whose text contains the phrase, ignoring case; get(0) throws if no
        // view matches.
        store.getWindow().getDecorView().findViewsWithText(description, "Pro: no ads", View.FIND_VIEWS_WITH_TEXT);
        // A Spanned text means the markup became styling spans rather than staying literal
        // characters.
        assertTrue("the description shows bold text, not its tags",
                ((android.widget.TextView) description.get(0)).getText() instanceof android.text.Spanned);

        store.findViewById(R.id.activity_store_removeAds).performClick();
        store.findViewById(R.id.mainView).findViewWithTag("amw_remove_ads").performClick();
        idle();
        // After a purchase attempt that grants no product, both flags must still be false and the
        // store must stay open.
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
        assertFalse(storage().getBooleanProperty("CUSTOM_ALARM_ENABLED"));
        assertFalse(store.isFinishing());
    }

    @Test
    public void inviteWithoutPlayServicesShowsTheirResolutionDialog() {
        StoreActivity store = openStore();
        store.findViewById(R.id.activity_store_removeAdsInvite).performClick();
        // getLatestDialog is the most recent dialog created in this test, and isShowing proves it
        // is on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
    }

    @Test
    public void rewardGrantsATimedAdFreePeriodThatEnds() throws Exception {
        StoreActivity store = openStore();
        // mVideoAd is private, so reflection reaches the ad the activity created. Calling
        // onRewarded on the listener the activity registered runs its reward handling directly.
        Field video = StoreActivity.class.getDeclaredField("mVideoAd");
        video.setAccessible(true);
        RewardedVideoAd ad = (RewardedVideoAd) video.get(store);
        ad.getRewardedVideoAdListener().onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "ad-free";
            }
        });
        assertTrue(storage().getBooleanProperty("ADS_DISABLED"));
        // Once the reward is granted the store closes itself.
        assertTrue(store.isFinishing());

        // A new settings screen reads the flag during setup and hides its banner.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());

        // 2 * 24 * 3600 * 1000L is 172,800,000 ms, so the stored time lies two days back. Setting
        // up a new settings screen then clears ADS_DISABLED and shows the banner again, so the
        // ad-free period is shorter than two days.
        storage().setLongProperty("ADS_DISABLED_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
    }
}
