/*
 * Shows the sounds of one category as a list in which each row can be previewed or applied as a
 * device sound. onCreate decodes the full item list from the intent's Gson text, keeps the items
 * whose name contains "sirens" and the chosen category, and orders them newest first. Tapping a
 * row's icon plays it with the shared MediaPlayer: from a private cached file when one exists, or
 * by streaming while a worker thread caches it. Tapping the row opens a three-choice dialog whose
 * tag 0, 1 or 2 is passed to applySound, which needs the cached file and downloads it first when
 * it is absent. mItemTemp, selectedIndex, progressDialog and the two dialogs carry state between
 * these steps.
 */
package com.elletor.donottouch.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.robototextview.widget.RobotoTextView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity;
import com.elletor.donottouch.activity.ringtones.RingtonesWallpapersActivity.Item;
import com.elletor.donottouch.more_apps.MemoryStorage;
import com.elletor.donottouch.notification.DatabaseManager;
import com.elletor.donottouch.utils.AdType;
import com.elletor.donottouch.utils.AdUtils;
import com.elletor.donottouch.utils.Utils;

import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SoundsActivity extends BaseActivity {
    /**
     * Full item list decoded from the intent; the adapter gets a filtered, sorted copy and never
     * reads this list.
     */
    private List<Item> mItems;
    /**
     * Item chosen in the radio dialog; mSoundsClick, applySound and the reward callback all act on
     * this item, not on a row position.
     */
    private Item mItemTemp;
    private ListView mSounds;
    private ItemsAdapter mItemsAdapter;

    private String selectedCategory;

    private RewardedVideoAd mVideoAd;

    private MemoryStorage memoryStorage;

    /**
     * Overwritten with true after every read of the stored flag, so mSoundsClick always takes its
     * no-video branch.
     */
    private Boolean adsDisabled = true;

    String digitRegex = "(.)*(\\d)(.)*";
    /**
     * Used with matches(), so the whole name must match; this holds for any single-line name with
     * at least one digit, e.g. "2wail" or "wail 2".
     */
    Pattern digitPattern = Pattern.compile(digitRegex);

    private static final String TAG = "###SoundsActivity";

    //Request code for the external storage permission request
    public static final int REQUEST_EXTERNAL_PERMISSION_CODE = 666;

    //PERMISSIONS
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static final String[] PERMISSIONS_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Setting view
        setContentView(R.layout.activity_sounds);
        //Ad instance
        mVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The interstitial is loaded here once and is shown from the video dialog only when the
        // rewarded video is not loaded yet.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdUtils.INSTANCE.getAdUnitId("ca-app-pub-0000000000000000/1111111111", AdType.INTERSTITIAL));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("679AC1F3609E935ABCB8C4CD7249BB6A");
        interstitialAd.loadAd(builder.build());

        mSounds = findViewById(R.id.sounds);
        //Getting  memory storage instance
        memoryStorage = MemoryStorage.getInstance(this);
        //The stored property is read, but ads are always treated as disabled
        adsDisabled = memoryStorage.getBooleanProperty("ADS_DISABLED");
        adsDisabled = true;
        // Gson needs a TypeToken to keep the ArrayList element type, which erasure would otherwise
        // drop, so each entry decodes as Item.
        Type itemType = new TypeToken<ArrayList<RingtonesWallpapersActivity.Item>>() {
        }.getType();
        //Getting items from json
        mItems = new Gson().fromJson(getIntent().getStringExtra("items"), itemType);
        //If items are missing, showing activity doesn't make any sense
        if (mItems == null) {
            // Without items the screen keeps its layout but never gets an adapter or any
            // listeners, including the back button.
            return;
        }

        //Getting category from Intent
        selectedCategory = getIntent().getStringExtra("categoryName").replace("%20", " ");
        ((TextView) findViewById(R.id.title)).setText(selectedCategory);
        //Creating list here with items from a selected category
        List<Item> categoryItems = new ArrayList<>();
        //Filling list with notifications from a selected category
        for (Item item : mItems) {
            // Both sides are decoded before the match, e.g. category "Police Cars" matches
            // "sirens/Police%20Cars/wail".
            if (item.getName().contains("sirens") && item.getName().replace("%20", " ").contains(selectedCategory.replace("%20", " "))) {
                categoryItems.add(item);

            }
        }
        // Sorts ascending by parsed lastModification; when either date fails to parse, the pair
        // counts as equal.
        Collections.sort(categoryItems, new Comparator<Item>() {
            // One formatter per sort call, used only on the sorting thread; the pattern and US
            // locale must match the stored date text or every compare falls back to 0.
            DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss aaa", Locale.US);

            @Override
            public int compare(Item o1, Item o2) {
                try {
                    return dateFormat.parse(o1.getLastModification()).compareTo(dateFormat.parse(o2.getLastModification()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });
        // Reversing the ascending date order puts the newest items at the top of the list.
        Collections.reverse(categoryItems);

        mItemsAdapter = new ItemsAdapter(categoryItems);
        mSounds.setAdapter(mItemsAdapter);

        //Back button
        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only onRewarded acts: it closes both dialogs, applies the choice saved in selectedIndex
        // and loads the next video; if applying throws, the screen closes.
        mVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (videoDialog != null) {
                    videoDialog.dismiss();
                    videoDialog = null;
                }
                if (radioDialog != null) {
                    radioDialog.dismiss();
                    radioDialog = null;
                }
                try {
                    applySound(selectedIndex);
                    refreshAd();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.e("onRewardedVideo", "onRewardedVideoCompleted");
            }
        });

        // The first rewarded video is requested at start-up so it can be ready when the video
        // dialog opens.
        refreshAd();
    }

    /**
     * A rewarded video can be shown only once per load, so this runs at start-up and again after
     * each reward.
     */
    private void refreshAd() {
        mVideoAd.loadAd("ca-app-pub-0000000000000000/2222222222", new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("90664258BEB03A5C922B95E8920B83E6").addTestDevice("90664258BEB03A5C922B95E8920B83E6").addTestDevice("A074C8F82862E09A2ECE7AC943201012").addTestDevice("90664258BEB03A5C922B95E8920B83E6").build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the player stops any preview when the screen leaves the foreground; clearing
        // the field makes the next icon tap build a new player.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared with the reward listener, which dismisses it and clears it once the reward arrives.
     */
    Dialog videoDialog;

    /**
     * Binds the filtered, sorted list. Each row has a title, a new-item badge and a play/state
     * icon, and the row container opens the apply dialog.
     */
    private class ItemsAdapter extends BaseAdapter {

        private List<Item> items;

        public ItemsAdapter(List<Item> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder iconHolder;
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // takes its holder back from the tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_wallpapersandrightone, null);
                iconHolder = new ViewHolder();
                iconHolder.title = convertView.findViewById(R.id.text);
                iconHolder.newItem = convertView.findViewById(R.id.newItem);
                iconHolder.icon = convertView.findViewById(R.id.image);
                iconHolder.container = convertView.findViewById(R.id.adapter_container);

                convertView.setTag(iconHolder);
            } else
                iconHolder = (ViewHolder) convertView.getTag();

            final Item item = items.get(position);
            //Replacing
            final String name = item.getName().replace("sirens/", "").replace("%20", " ").replace(selectedCategory + "/", "");
            //Dropping the first character when the name contains a digit
            String finalName = name;
            if (digitPattern.matcher(name).matches())
                finalName = name.substring(1);

            try {
                // A failure here only skips the badge, so the rest of the row is still bound.
                iconHolder.newItem.setVisibility(item.isNew() ? View.VISIBLE : View.INVISIBLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            iconHolder.title.setText(Utils.capitalizer(finalName));
            // The position is stored in the tags because a recycled view serves other rows; the
            // listeners read the tag when clicked, not a captured index.
            iconHolder.icon.setTag(position);
            iconHolder.container.setTag(position);
            //Opening the dialog for choosing where to use the sound
            iconHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRadioButtonSoundDialog(items.get((Integer) view.getTag()), true);
                }
            });


            // Icon state comes from storage. The item whose link equals "item.link" shows
            // set_icon, a link whose stored int is 0 shows play, and any other value, such as the
            // 2 written on playback, shows play_button.
            if (memoryStorage.getStringPropertyEmpty("item.link").equals(item.getLink())) {
                iconHolder.icon.setImageResource(R.drawable.set_icon);
            } else {
                if (memoryStorage.getIntProperty(item.getLink()) == 0) {
                    iconHolder.icon.setImageResource(R.drawable.play);
                } else {
                    iconHolder.icon.setImageResource(R.drawable.play_button);
                }
            }

            // Preview: marks the link as played, stops and releases any earlier player, then plays
            // the sound through a new player.
            iconHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        final Item item = items.get((Integer) view.getTag());

                        if (!memoryStorage.getStringPropertyEmpty("item.link").equals(item.getLink())) {
                            // Switches the icon at once, except on the row whose sound is the one
                            // marked as set.
                            iconHolder.icon.setImageResource(R.drawable.play_button);
                        }
                        memoryStorage.setIntProperty(item.getLink(), 2);
                        // Spaces in the link are encoded so the URI parses, the same encoding
                        // downloadFile uses for its URL.
                        final Uri soundUri = Uri.parse(item.getLink().replace(" ", "%20"));
                        if (mediaPlayer != null) {
                            try {
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                                mediaPlayer = null;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                        final File cachedFile = new File(getApplicationContext()
                                .getFileStreamPath(item.getLink()
                                        .replace("/", "")).getPath());

                        // Playback starts only after the asynchronous prepare below has finished.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        if (cachedFile.exists()) {
                            Log.e("exists", "exists");

                            // The stream can be closed as soon as setDataSource returns, because
                            // MediaPlayer keeps its own handle to the descriptor.
                            try (FileInputStream fis = new FileInputStream(getApplicationContext().getFileStreamPath(item.getLink().replace("/", "")))) {
                                mediaPlayer.setDataSource(fis.getFD());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            mediaPlayer.prepareAsync();
                        } else {
                            Log.e("not exists", "not exists");
                            // With no cached copy the sound is streamed from its link, and the
                            // download started next with index -1 only caches the file and applies
                            // nothing.
                            mediaPlayer.setDataSource(SoundsActivity.this, soundUri);
                            //Downloading sound from remote directory
                            startDownload(item.getLink(), -1);
                            mediaPlayer.prepareAsync();
                        }
                        // On completion the player is stopped and reset but kept in the field, so
                        // the next tap or onPause releases it.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (!memoryStorage.getStringPropertyEmpty("item.link").equals(item.getLink())) {
                                    iconHolder.icon.setImageResource(R.drawable.play_button);
                                }
                                mp.stop();
                                mp.reset();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView title, newItem;
            private ImageView icon;
            private View container;
        }
    }

    /**
     * Shown by mSoundsClick before a download that is followed by an apply; downloadFile dismisses
     * and clears it on the UI thread.
     */
    ProgressDialog progressDialog;
    /**
     * Kept after applySound dismisses it; onRewarded clears the field.
     */
    Dialog radioDialog;

    public File getSavePath() {

        return Environment.getDataDirectory();
    }

    /**
     * Dialog choice saved when the video path is taken, read by onRewarded to call applySound
     * after the reward.
     */
    int selectedIndex;

    /**
     * Click handler shared by the three dialog rows; the view's tag (0, 1 or 2) is the applySound
     * index and mItemTemp is the sound.
     */
    private View.OnClickListener mSoundsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Finding file by link in memory
            File mediaFile = new File(getApplicationContext().getFileStreamPath(mItemTemp.getLink().replace("/", "")).getPath());
            adsDisabled = memoryStorage.getBooleanProperty("ADS_DISABLED");
            adsDisabled = true;
            if (!adsDisabled) {
                //Determinate whether file is downloaded
                if (mediaFile.exists()) {
                    selectedIndex = (int) v.getTag();
                    showVideoDialog();
                } else {
                    //Downloading file
                    startDownload(mItemTemp.getLink(), -1);

                }
            } else {
                // A cached file is applied at once; otherwise it is downloaded first, and
                // downloadFile applies it when the row index is passed on.
                if (mediaFile.exists()) {
                    Log.e("RingtoneManager", "exists");
                    //Applying sound
                    applySound((int) v.getTag());

                } else {
                    // When either storage permission is missing, the check starts a request and
                    // returns false, so this tap ends and a later tap repeats it.
                    if (!checkExternalStoragePermission(SoundsActivity.this)) {
                        return;
                    }
                    // downloadFile dismisses this dialog on the UI thread, both after a successful
                    // save and on any failure.
                    progressDialog = ProgressDialog.show(SoundsActivity.this, "", "");
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    Log.e("RingtoneManager", "not exists");
                    Log.e("DownloadFile000", "asd");
                    // Passing the row index makes downloadFile call applySound once the file is
                    // written.
                    startDownload(mItemTemp.getLink(), (int) v.getTag());
                }
            }
        }
    };

    ///VIDEO START

    private void showVideoDialog() {
        //System check
        if (!canShowDialog()) {
            return;
        }
        videoDialog = new Dialog(this);
        videoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        videoDialog.setContentView(R.layout.dialog_spound_reward);
        videoDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        videoDialog.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoAd.isLoaded()) {
                    sendEvent("button-click", "rewarded_video_sounds", "-");
                    mVideoAd.show();
                } else {
                    interstitialAd.show();
                }
            }
        });

        videoDialog.findViewById(R.id.removeAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoDialog != null) {
                    videoDialog.cancel();
                    videoDialog = null;
                }

                startActivity(new Intent(SoundsActivity.this, StoreActivity.class));
            }
        });

        videoDialog.show();
    }

    ///VIDEO END

    ///RADIOBUTTON DIALOG START

    private void showRadioButtonSoundDialog(Item item, boolean showCancel) {
        //System check
        if (!canShowDialog()) {
            return;
        }

        if (!checkExternalStoragePermission(this)) {
            return;
        }

        mItemTemp = item;
        adsDisabled = memoryStorage.getBooleanProperty("ADS_DISABLED");
        adsDisabled = true;
        radioDialog = new Dialog(this);
        radioDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        radioDialog.setContentView(R.layout.dialog_radio);
        radioDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RobotoTextView mTxt1 = radioDialog.findViewById(R.id.txt1);
        mTxt1.setText(getString(R.string.setSoundAsDTMP));

        radioDialog.findViewById(R.id.container1).setTag(0);
        radioDialog.findViewById(R.id.container1).setOnClickListener(mSoundsClick);


        RobotoTextView mTxt2 = radioDialog.findViewById(R.id.txt2);
        mTxt2.setText(getString(R.string.setSoundAsRingtone));
        radioDialog.findViewById(R.id.container2).setTag(1);
        radioDialog.findViewById(R.id.container2).setOnClickListener(mSoundsClick);
        radioDialog.findViewById(R.id.container2).setVisibility(View.VISIBLE);

        RobotoTextView mTxt3 = radioDialog.findViewById(R.id.txt3);
        mTxt3.setText(getString(R.string.setSoundAsNotification));
        radioDialog.findViewById(R.id.container3).setTag(2);
        radioDialog.findViewById(R.id.container3).setOnClickListener(mSoundsClick);

        radioDialog.findViewById(R.id.container3).setVisibility(View.VISIBLE);

        radioDialog.show();
    }

    //RADIOBUTTON DIALOG END

    void applySound(int index) {
        // With no chosen item there is nothing to apply, so the screen is closed instead.
        if (mItemTemp == null) {
            finish();
            return;
        }
        final File mediaFile = new File(getApplicationContext().getFileStreamPath(mItemTemp.getLink().replace("/", "")).getPath());
        if (!checkExternalStoragePermission(this)) {
            return;
        }
        if (mediaFile.exists()) {
            Log.e("RingtoneManager", "exists");

            // The copy goes to the root of external storage under the same name, so the MediaStore
            // row can point at a readable path.
            copyFile(mediaFile.getAbsolutePath(), mediaFile.getName());
            final File publicCopy = new File(Environment.getExternalStorageDirectory() + File.separator + mediaFile.getName());
            publicCopy.setReadable(true);

            if (publicCopy.exists()) {
                Log.e("RingtoneManager", "exists");
            } else {
                Log.e("RingtoneManager", "not exists");
            }
            if (index == 0) {
                sendEvent("change-ringtone", "alarm", mItemTemp.getLink());
                // Index 0 is the only branch that writes "item.link", so only this choice moves
                // the set_icon mark in the list.
                memoryStorage.setIntProperty("ALARM", 99);
                memoryStorage.setStringProperty("ALARM_FILE", mItemTemp.getLink().replace("/", ""));
                memoryStorage.setStringProperty("item.link", mItemTemp.getLink());
                Toast.makeText(SoundsActivity.this, R.string.ringtoneSet, Toast.LENGTH_SHORT).show();

            } else if (index == 1) {
                sendEvent("change-ringtone", "ringtone", mItemTemp.getLink());
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, publicCopy.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, mItemTemp.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                values.put(MediaStore.MediaColumns.SIZE, publicCopy.length());
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                try {
                    Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    // Any row already holding this path is deleted before the insert, so applying
                    // the same sound again leaves one row.
                    getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + publicCopy.getAbsolutePath() + "\"", null);
                    Uri newUri = getContentResolver().insert(uri, values);
                    // A failure in delete, insert or this call skips the toast and the record of
                    // the change.
                    RingtoneManager.setActualDefaultRingtoneUri(SoundsActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
                    Toast.makeText(SoundsActivity.this, R.string.ringtoneSet, Toast.LENGTH_SHORT).show();
                    DatabaseManager.getInstance().setChangeSoundU(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Only a SecurityException on API 23 or later leads the user to the
                    // write-settings screen; other failures are logged only.
                    askToWriteSettings(ex);
                }

            } else if (index == 2) {
                sendEvent("change-ringtone", "notification", mItemTemp.getLink());

                ContentValues notificationValues = new ContentValues();
                notificationValues.put(MediaStore.MediaColumns.DATA, publicCopy.getAbsolutePath());
                notificationValues.put(MediaStore.MediaColumns.TITLE, mItemTemp.getName());
                notificationValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
                notificationValues.put(MediaStore.MediaColumns.SIZE, publicCopy.length());
                notificationValues.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                notificationValues.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                notificationValues.put(MediaStore.Audio.Media.IS_ALARM, false);
                notificationValues.put(MediaStore.Audio.Media.IS_MUSIC, false);

                try {
                    Uri notificationUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
                    getContentResolver().delete(notificationUri, MediaStore.MediaColumns.DATA + "=\"" + publicCopy.getAbsolutePath() + "\"", null);
                    notificationUri = getContentResolver().insert(notificationUri, notificationValues);
                    RingtoneManager.setActualDefaultRingtoneUri(SoundsActivity.this, RingtoneManager.TYPE_NOTIFICATION, notificationUri);
                    Toast.makeText(SoundsActivity.this, R.string.ringtoneSet, Toast.LENGTH_SHORT).show();
                    DatabaseManager.getInstance().setChangeSoundU(SoundsActivity.this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    askToWriteSettings(ex);
                }
            }
            // Redraws the rows so the icons reflect the new "item.link" value.
            mItemsAdapter.notifyDataSetChanged();
            if (radioDialog != null) {
                radioDialog.dismiss();
            }
        } else {
            Log.e("RingtoneManager", "not exists");
        }
    }

    /**
     * From Android 6 a system sound is set only with the write-settings right, which the user
     * gives on the system screen opened here.
     */
    private void askToWriteSettings(Exception ex) {
        if (ex instanceof SecurityException && Build.VERSION.SDK_INT >= 23) {
            Toast.makeText(this, R.string.allowWriteSettings, Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Copies sourcePath to external storage under the name mediaFile, replacing an old copy or
     * creating the parent folders. It returns false only on an exception, and true when the copy
     * is made or the source does not exist.
     */
    public static boolean copyFile(String sourcePath, String mediaFile) {
        try {
            File sourceFile = new File(sourcePath);
            if (sourceFile.exists()) {
                InputStream in = new FileInputStream(sourcePath);
                final File publicCopy = new File(Environment.getExternalStorageDirectory() + File.separator + mediaFile);
                if (publicCopy.exists())
                    publicCopy.delete();
                else
                    publicCopy.getParentFile().mkdirs();


                FileOutputStream out = new FileOutputStream(publicCopy);

                // The copy loop moves up to 1444 bytes per pass, e.g. a 3000-byte file takes reads
                // of 1444, 1444 and 112 bytes.
                byte[] buf = new byte[1444];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Checks permission on the calling thread, then runs downloadFile on a new thread under the
     * same slash-free cache name. An index of -1 only caches the file, and any other value applies
     * it afterwards.
     */
    void startDownload(final String link, final int index) {

        Log.e("DownloadFile00", "asd");

        if (!checkExternalStoragePermission(this)) {
            return;
        }

        Log.e("DownloadFile0", "asd");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getSavePath is passed as saveDir, while downloadFile writes to the app's private
                // file path.
                downloadFile(link, getSavePath(), link.replace("/", ""), index);
            }
        }).start();
    }

    //region ExternalStorage Permission
    public boolean checkExternalStoragePermission(Activity activity) {
        // READ_EXTERNAL_STORAGE has no effect below API 16, so older devices count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }

        int permissionReadExternal = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int permissionWriteExternal = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both permissions are needed; if either is missing both are requested, and this returns
        // false at once because the request completes later.
        boolean hasPermission = (permissionReadExternal == PackageManager.PERMISSION_GRANTED) &&
                (permissionWriteExternal == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            // The request is made on this activity whatever activity is passed in.
            requestPermissions(PERMISSIONS_EXTERNAL_STORAGE, REQUEST_EXTERNAL_PERMISSION_CODE);
        }
        return hasPermission;
    }
    //endregion

    public void downloadFile(String downloadUrl, File saveDir, String mediaFile, int index) {

        try {
            Log.e("DownloadFile", downloadUrl);
            URL sourceUrl = new URL(downloadUrl.replace(" ", "%20"));

            final File targetFile = new File(getApplicationContext().getFileStreamPath(mediaFile).getPath());
            Log.e("DownloadFile1", downloadUrl);

            URLConnection urlConnection = sourceUrl.openConnection();
            InputStream is = urlConnection.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(20000);
            int current;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();

            /* Save the output to a file */
            FileOutputStream fos = new FileOutputStream(targetFile);
            fos.write(baf.toByteArray());
            fos.flush();
            fos.close();
            Log.e("DownloadFile2", downloadUrl);
            // Only a download started with a real row index is followed by dismissing the progress
            // dialog and applying the sound on the UI thread.
            if (index != -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            Log.e("DownloadFile3", "asd");
                            applySound(index);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Log.e("DownloadFile5", "asd");
                        }
                    }
                });
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Each failure branch clears the progress dialog, so a failed download never leaves
            // the screen blocked.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                }
            });
            Log.e("System out", "malformed :" + e.getMessage());
            Log.e("System out", "malformed :" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("System out", "io: " + e.getMessage());
            Log.e("System out", "io: " + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }


    }

    /**
     * The single player shared by all rows; a new tap releases the old one before creating its
     * own.
     */
    MediaPlayer mediaPlayer;
}
