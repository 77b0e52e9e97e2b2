package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elletor.donottouch.activity.SettingsActivity;
import com.elletor.donottouch.activity.StoreActivity;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestBase {

    private static MemoryStorage storage() {
        return MemoryStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private static StoreActivity openStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonPro).performClick();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return store;
    }

    @Test
    public void storeShowsTheProductsNotPurchasedAndAPurchaseUnlocksNothing() {
        StoreActivity store = openStore();
        assertFalse(store.isFinishing());
        assertEquals(store.getString(R.string.removeAds),
                ((android.widget.TextView) store.findViewById(R.id.activity_store_removeAds)).getText().toString());

        store.findViewById(R.id.activity_store_removeAds).performClick();
        store.findViewById(R.id.mainView).findViewWithTag("amw_remove_ads").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
        assertFalse(storage().getBooleanProperty("CUSTOM_ALARM_ENABLED"));
        assertFalse(store.isFinishing());
    }

    @Test
    public void inviteWithoutPlayServicesShowsTheirResolutionDialog() {
        StoreActivity store = openStore();
        store.findViewById(R.id.activity_store_removeAdsInvite).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
    }

    @Test
    public void rewardGrantsATimedAdFreePeriodThatEnds() throws Exception {
        StoreActivity store = openStore();
        Field video = StoreActivity.class.getDeclaredField("mVideoAd");
        video.setAccessible(true);
        RewardedVideoAd ad = (RewardedVideoAd) video.get(store);
        assertFalse("the stand-in never fills", ad.isLoaded());
        ad.getRewardedVideoAdListener().onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "ad-free";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        assertTrue(storage().getBooleanProperty("ADS_DISABLED"));
        assertTrue(store.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.adView).getVisibility());

        storage().setLongProperty("ADS_DISABLED_TIME", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(storage().getBooleanProperty("ADS_DISABLED"));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.adView).getVisibility());
    }
}
