/*
 * Shows a scrolling list of tips, each a topic and an HTML body taken from two parallel string
 * arrays, with a back control that closes the screen. The inner adapter builds one row per tip.
 * When its ad flag is false, it also adds native ad rows at list positions 1, 5 and 10 and shifts
 * tip positions down to match. Ad rows are inflated once per position and cached under that
 * position's string. refreshAd then asks the ads SDK for an app-install or content ad, and the
 * load callback fills the container held in mAdViewContainer when it runs.
 */
package com.elletor.donottouch.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elletor.donottouch.R;
import com.elletor.donottouch.more_apps.MemoryStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the tips list; beyond wiring the list and the back button, all row logic lives in
 * ProTipsAdapter.
 */
public class ProTipsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_tips);

        // The adapter reads the tip arrays through this activity's resources, so it is created
        // after setContentView with the activity itself as context.
        ListView lvProTip = findViewById(R.id.activity_protips_lvList);
        ProTipsAdapter adapter = new ProTipsAdapter(this);
        lvProTip.setAdapter(adapter);

        View ivBack = findViewById(R.id.activity_protips_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A non-static inner class, so getResources and getLayoutInflater inside it resolve to the
     * enclosing activity. Rows carry no model objects: getItem returns null and getItemId returns
     * the position.
     */
    public class ProTipsAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        /**
         * The ad row most recently created by getView; refreshAd's load callbacks add the loaded
         * ad view into whatever this field holds when they fire.
         */
        private LinearLayout mAdViewContainer;
        private AppCompatActivity mContext;
        private boolean mAdsDisabled;
        /**
         * Ad rows keyed by position as a string, such as "5", so each ad position inflates and
         * requests an ad once per adapter and later visits return the same view.
         */
        private Map<String,LinearLayout> mAdContainers;

        public ProTipsAdapter(AppCompatActivity context) {
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
            mAdsDisabled = MemoryStorage.getInstance(context).getBooleanProperty("ADS_DISABLED");
            // The stored value read above is replaced here, so with this line the flag is true:
            // getCount adds no ad rows and getView never takes the ad branch.
            mAdsDisabled = true;
            mAdContainers = new HashMap<>();
        }

        public int getCount() {
            // Tip count plus three ad slots when ads are on; for example 12 topics give 15 rows.
            // Only the topics array sets the count; a shorter content array leaves the extra rows
            // without a body, because the index error is caught in getView.
            return getResources().getStringArray(R.array.proTipsTopics).length+(mAdsDisabled?0:3);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
           return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Ad rows sit only at positions 1, 5 and 10, matching the three extra rows counted in
            // getCount and the position shifts below.
            if (!mAdsDisabled && (position == 1 || position == 5 || position == 10)){

                mAdViewContainer = mAdContainers.get(""+position);
                // On the first visit to this position, mAdViewContainer is pointed at the new
                // empty container before refreshAd runs, so the later load callback fills this
                // row; the container is then cached.
                if(mAdViewContainer==null){
                    mAdViewContainer = (LinearLayout) mInflater.inflate(R.layout.adapter_native_ad, parent, false);

                    refreshAd(true,  true);
                    mAdContainers.put(""+position, mAdViewContainer);
                }
                // Cached ad rows are returned regardless of convertView.
                return mAdViewContainer;
            }
            // Tip rows are inflated fresh on every call instead of recycling convertView.
            View row = mInflater.inflate(R.layout.adapter_protips, parent, false);
            ViewHolderItem viewHolder = new ViewHolderItem();
            viewHolder.tvTopic = row.findViewById(R.id.adapter_protip_tvTopic);
            viewHolder.tvContent = row.findViewById(R.id.adapter_protip_tvContent);

            row.setTag(viewHolder);

            // With ads, skips the ad rows before this position. Position 2 gives index 1, 6 gives
            // 4, and 11 gives 8, because three ad rows come before it.
            if(mAdsDisabled){
                // Without ad rows each position is a tip's index.
            }else if(position > 10){
                position-=3;
            }else if(position > 5){
                position-=2;
            }else if(position > 1){
                position--;
            }
            // Both arrays are indexed by the adjusted position. Any failure, such as an index past
            // an array's end, is printed, and the row is still returned with whatever text was set
            // before it.
            try{
                viewHolder.tvTopic.setText(getResources().getStringArray(R.array.proTipsTopics)[position]);
                // LinkMovementMethod makes links in the HTML body respond to taps.
                viewHolder.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
                viewHolder.tvContent.setText(Html.fromHtml(getResources().getStringArray(R.array.proTipsContent)[position]));
            }catch(Exception e){
                e.printStackTrace();
            }

            return row;
        }

        /**
         * Binds an app-install ad into its layout. It registers each asset view with adView, fills
         * in the text and icon, chooses video or a still image, and hides missing optional fields.
         * setNativeAd comes last, so every asset view is registered before the ad is attached.
         */
        private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                              NativeAppInstallAdView adView) {
            VideoController vc = nativeAppInstallAd.getVideoController();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });

            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            TextView headline = (TextView) adView.getHeadlineView();
            TextView body = (TextView) adView.getBodyView();
            Button callToAction = (Button) adView.getCallToActionView();
            ImageView icon = (ImageView) adView.getIconView();

            headline.setText(nativeAppInstallAd.getHeadline());
            body.setText(nativeAppInstallAd.getBody());
            callToAction.setText(nativeAppInstallAd.getCallToAction());
            icon.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

            MediaView mediaView = adView.findViewById(R.id.appinstall_media);
            ImageView mainImageView = adView.findViewById(R.id.appinstall_image);

            // A video ad uses the MediaView and hides the still image. Otherwise the first image,
            // if there is one, is shown and the MediaView is hidden.
            if (vc.hasVideoContent()) {
                adView.setMediaView(mediaView);
                mainImageView.setVisibility(View.GONE);
            } else {
                adView.setImageView(mainImageView);
                mediaView.setVisibility(View.GONE);

                List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                if (!images.isEmpty()) {
                    mainImageView.setImageDrawable(images.get(0).getDrawable());
                }
            }

            // Missing optional fields use INVISIBLE rather than GONE, so their space stays
            // reserved and the layout does not shift from one ad to the next.
            if (nativeAppInstallAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAppInstallAd.getPrice());
            }

            if (nativeAppInstallAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAppInstallAd.getStore());
            }

            if (nativeAppInstallAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAppInstallAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAppInstallAd);
        }

        /**
         * Binds a content ad the same way: it registers the asset views, sets the texts, shows the
         * first image if present, and hides the logo when none is supplied, with setNativeAd last.
         */
        private void populateContentAdView(NativeContentAd nativeContentAd,
                                           NativeContentAdView adView) {
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setImageView(adView.findViewById(R.id.contentad_image));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
            adView.setLogoView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
            ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());

            List<NativeAd.Image> images = nativeContentAd.getImages();

            // With no images, the image view keeps whatever the layout gave it.
            if (images.size() > 0) {
                ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
            }

            NativeAd.Image logoImage = nativeContentAd.getLogo();

            if (logoImage == null) {
                adView.getLogoView().setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                adView.getLogoView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeContentAd);
        }

        /**
         * Builds an AdLoader that accepts each format the flags allow. The listener for the
         * returned format inflates the matching layout, fills it and replaces the contents of
         * mAdViewContainer. With both flags false, no request is made and a toast says why.
         */
        private void refreshAd(boolean requestAppInstall, boolean requestContent) {
            if (!requestAppInstall && !requestContent) {
                Toast.makeText(mContext,
                        "At least one ad format must be checked to request an ad.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            final AdLoader.Builder builder = new AdLoader.Builder(mContext, ADMOB_AD_UNIT_ID);

            if (requestAppInstall) {
                builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                                .inflate(R.layout.ad_app_install, null);
                        populateAppInstallAdView(nativeAppInstallAd, adView);
                        // Clearing first means a second load into the same container replaces the
                        // earlier ad instead of stacking under it.
                        mAdViewContainer.removeAllViews();
                        mAdViewContainer.addView(adView);
                    }
                });
            }

            if (requestContent) {
                builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        NativeContentAdView adView = (NativeContentAdView) getLayoutInflater()
                                .inflate(R.layout.ad_content, null);
                        populateContentAdView(nativeContentAd, adView);
                        mAdViewContainer.removeAllViews();
                        mAdViewContainer.addView(adView);
                    }
                });
            }

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            // A load failure only shows a toast with the SDK error code. The container stays
            // empty, and because it is already cached, that position is not requested again.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Toast.makeText(ProTipsActivity.this,
                            "Failed to load native ad: "
                                    + errorCode, Toast.LENGTH_SHORT).show();
                }
            }).build();

            // The request is asynchronous; the listeners above run when it completes.
            adLoader.loadAd(new AdRequest.Builder().build());

        }

        /**
         * Holds a tip row's two text views; stored as the row's tag.
         */
        class ViewHolderItem {
            TextView tvTopic,tvContent;
        }
    }
}
