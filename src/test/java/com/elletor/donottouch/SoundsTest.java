/*
 * Covers the sounds catalogue and the choice of alarm sound. A catalogue server is started before
 * each test and its URL is stored under "soundsCatalogueUrl", so RingtonesWallpapersActivity loads
 * its tabs over the network. openPoliceCars walks from the main screen to the sounds of one
 * category. The tests cover previews, a stopped server, downloading a chosen sound, custom
 * ringtone and file choices, and the fallback when a stored file cannot play. They read the
 * private players of AlarmService and SoundsActivity by reflection.
 */
package com.elletor.donottouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.elletor.donottouch.activity.CustomAlarmActivity;
import com.elletor.donottouch.activity.SoundsActivity;
import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity;
import com.elletor.donottouch.model.enums.AlarmType;
import com.elletor.donottouch.more_apps.MemoryStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;
import loopback.FolderServer;

@RunWith(RobolectricTestRunner.class)
public class SoundsTest extends AppTestBase {

    private FolderServer server;

    @Before
    public void startCatalogue() throws Exception {
        server = CatalogueServer.start(new File("stubs/catalogue/data"), 0);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("soundsCatalogueUrl", server.url()).commit();
    }

    @After
    public void stopCatalogue() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; network work runs on other threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 100 times with a 50 ms sleep each, about 5 s in all; the final assert
        // fails the test if the condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private SoundsActivity openPoliceCars() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music_note).performClick();
        Intent toCatalogue = shadowOf(main).getNextStartedActivity();
        final RingtonesWallpapersActivity catalogue = Robolectric.buildActivity(
                RingtonesWallpapersActivity.class, toCatalogue).setup().get();
        final TabLayout tabs = catalogue.findViewById(R.id.tab_layout);
        // Two tabs mean the catalogue answer has arrived and been bound; searching for the "Police
        // Cars" tab earlier could miss it.
        waitFor(() -> tabs.getTabCount() == 2);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Police Cars".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        ListView sounds = catalogue.findViewById(R.id.sounds);
        assertEquals(2, sounds.getAdapter().getCount());
        shadowOf(sounds).performItemClick(0);
        Intent toSounds = shadowOf(catalogue).getNextStartedActivity();
        // The category name reaches SoundsActivity URL-encoded, with its space written as %20.
        assertEquals("Police%20Cars", toSounds.getStringExtra("categoryName"));
        return Robolectric.buildActivity(SoundsActivity.class, toSounds).setup().get();
    }

    @Test
    public void catalogueListsItsCategoriesAndOpensTheSoundsOfOne() throws Exception {
        SoundsActivity sounds = openPoliceCars();
        ListView list = sounds.findViewById(R.id.sounds);
        assertEquals(2, list.getAdapter().getCount());

        // One preview at a time: the next one releases the player of the last.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.image).performClick();
        // The first preview player is captured between the two clicks; its END state afterwards
        // shows it was released when the second preview started.
        MediaPlayer first = preview(sounds);
        list.getChildAt(1).findViewById(R.id.image).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void withTheCatalogueDownNoEarlierAnswerShows() throws Exception {
        openPoliceCars();
        // The server is stopped after one successful load, and then a fresh catalogue screen
        // opens. Once loading ends, the progress bar must be gone and no tabs may show, so the
        // earlier answer is not reused.
        server.stop();
        RingtonesWallpapersActivity catalogue = Robolectric.buildActivity(RingtonesWallpapersActivity.class).setup().get();
        waitFor(() -> catalogue.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(0, ((TabLayout) catalogue.findViewById(R.id.tab_layout)).getTabCount());
    }

    @Test
    public void soundChosenAsTheAlarmIsDownloadedAndPlayedByTheAlarm() throws Exception {
        // Storage permissions are granted up front; the test then picks the first sound and the
        // first option of the dialog that opens.
        shadowOf(app()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SoundsActivity sounds = openPoliceCars();
        ListView list = sounds.findViewById(R.id.sounds);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.adapter_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.container1).performClick();

        final MemoryStorage storage = storage();
        // The download runs off the main thread, so the test waits until ALARM becomes
        // AlarmType.NEW. The stored ALARM_FILE name is then resolved among the app's private files
        // and must point to a non-empty file.
        waitFor(() -> storage.getIntProperty("ALARM") == AlarmType.NEW.getValue());
        File downloaded = app().getFileStreamPath(storage.getStringProperty("ALARM_FILE"));
        assertTrue(downloaded.length() > 0);

        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        service.startAlarm();
        assertTrue(player(service).isPlaying());
        // Only the fallback to the bundled siren switches the audio mode.
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void customAlarmChoicesStoreWhatTheAlarmPlays() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonCustomAlarms).performClick();
        CustomAlarmActivity custom = Robolectric.buildActivity(CustomAlarmActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        custom.findViewById(R.id.radio1).performClick();
        // The radio1 option must open the system ringtone picker; the shadow records that request,
        // so receiveResult can answer it with a picked URI.
        Intent picker = shadowOf(custom).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri ringtone = Uri.parse("content://media/internal/audio/media/7");
        shadowOf(custom).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ringtone));

        AlarmService service = Robolectric.buildService(AlarmService.class).create().get();
        service.startAlarm();
        // The alarm's player must use exactly the picked URI, compared in the shadow's DataSource
        // form.
        assertEquals(DataSource.toDataSource(app(), ringtone), shadowOf(player(service)).getDataSource());

        // A file from the document picker stays readable after the app restarts.
        custom.findViewById(R.id.radio3).performClick();
        picker = shadowOf(custom).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // The result carries the read and persistable grant flags that the activity needs to
        // persist the permission. The stored ALARM_FILE must be the URI text, and the first
        // persisted permission must be for this URI.
        shadowOf(custom).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file).addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(file.toString(), storage().getStringProperty("ALARM_FILE"));
        assertEquals(file, app().getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void aStoredSoundThatCannotPlayGivesWayToTheSirenWhoseRoutingIsGivenBack() throws Exception {
        storage().setIntProperty("ALARM", AlarmType.NEW.getValue());
        // A non-empty file is written under the stored name. The descriptor transform maps any
        // file source back to "broken.mp3", so the exception registered for that source is thrown
        // when the service sets its data source.
        storage().setStringProperty("ALARM_FILE", "broken.mp3");
        try (FileOutputStream out = app().openFileOutput("broken.mp3", Context.MODE_PRIVATE)) {
            out.write(new byte[]{1, 2, 3});
        }
        DataSource.setFileDescriptorTransform((fd, offset) -> "broken.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource("broken.mp3"), new IOException("not audio"));

        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
        service.get().startAlarm();
        // The stored file throws, yet a player must still be playing, with the audio mode at
        // MODE_IN_COMMUNICATION. Destroying the service must restore MODE_NORMAL and turn the
        // speakerphone off.
        assertTrue(player(service.get()).isPlaying());
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        service.destroy();
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    /**
     * Both helpers read the private mediaPlayer field by reflection and return whatever instance
     * it holds at that moment, so a player created later is not seen.
     */
    private static MediaPlayer preview(SoundsActivity sounds) throws Exception {
        Field field = SoundsActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(sounds);
    }

    private static MediaPlayer player(AlarmService service) throws Exception {
        Field field = AlarmService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}
