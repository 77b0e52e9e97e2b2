/*
 * Shows the apps returned by MobileAppManager as a list, each row with an image, name, description
 * and a button. onCreate builds the manager, copies its app list into an array and hands it to
 * MobileAppAdapter, which binds one row per app. Every row's button and image carry their
 * MobileApp as the view tag, so openOrDownloadApp can recover the app from the tapped view and
 * pass it back to the manager. The manager field is shared by the activity and the inner adapter,
 * so it must be set before the adapter is attached.
 */
package com.elletor.donottouch.activity;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elletor.donottouch.R;
import com.elletor.donottouch.more_apps.MobileApp;
import com.elletor.donottouch.more_apps.MobileAppManager;

import java.util.List;

/**
 * Shows a list of other mobile apps, each with a button to run it or get it from the app store.
 */
public class MoreappsActivity extends ListActivity {

    private TextView title;
    /**
     * Assigned in onCreate before setListAdapter, so getView can rely on it when loading row
     * bitmaps.
     */
    private MobileAppManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapps);
        title = findViewById(R.id.moreAppsTitle);

        // create list of MobileApps
        manager = new MobileAppManager(this);
        List<MobileApp> mobileApps = manager.getMobileApps();
        // The array is sized to the list, so an empty list gives an empty array and a list with no
        // rows.
        MobileApp[] mobileAppsArray = mobileApps.toArray(new MobileApp[mobileApps.size()]);

        final MobileAppAdapter adapter = new MobileAppAdapter(this,
                R.layout.list_item, mobileAppsArray);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        MobileApp item = (MobileApp) listView.getItemAtPosition(position);
    }

    public void openOrDownloadApp(View view) {
        // Relies on the tag set in getView; a view whose tag is not a MobileApp would fail this
        // cast.
        MobileApp app = (MobileApp) view.getTag();
        manager.runOrOpenInAppStore(app);
    }

    public class MobileAppAdapter extends ArrayAdapter<MobileApp> {

        /**
         * Same array passed to super, kept here so getView can index it directly by position.
         */
        MobileApp[] apps = null;
        Context context;
        int layoutResId;

        public MobileAppAdapter(Context context, int layoutResourceId, MobileApp[] apps) {
            super(context, layoutResourceId, apps);
            this.layoutResId = layoutResourceId;
            // getView casts this to Activity to get an inflater, so it must be an Activity.
            this.context = context;
            this.apps = apps;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // assign the view we are converting to a local variable
            View v = convertView;

            // Caching the row's child views in a holder avoids repeating findViewById each time a
            // recycled row is rebound.
            MobileAppHolder holder;
            // first check to see if the view is null, if so
            // we have to inflate it
            if (v == null) {
                // get a reference to the Activity
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                // inflate the layout
                v = inflater.inflate(layoutResId, parent, false);
                // initialize the view holder
                holder = new MobileAppHolder();
                holder.image = v.findViewById(R.id.appImage);
                holder.name = v.findViewById(R.id.appName);
                holder.description = v.findViewById(R.id.appDescription);
                holder.button = v.findViewById(R.id.runApp);

                // The else branch depends on this tag to get the holder back from a recycled
                // convertView.
                v.setTag(holder);
            } else {
                holder = (MobileAppHolder) v.getTag();
            }

            // get the MobileApp for this item
            MobileApp app = apps[position];

            // Every field is rebound on each call because a recycled row still shows the previous
            // app's data.
            holder.image.setImageBitmap(manager.getBitmap(app));
            holder.name.setText(app.getName());
            holder.description.setText(app.getDescription());
            holder.button.setTag(app);
            holder.image.setTag(app);
            // Both branches set text, color and background, so a recycled row never keeps the
            // other state's look.
            if (app.isInstalled()) {
                holder.button.setText(getString(R.string.appButtonInstalled));
                holder.name.setTextColor(getResources().getColor(R.color.colorTitleDownoladedApp));
                holder.button.setBackgroundResource(R.drawable.btn_more_installed);
            } else {
                holder.button.setText(getString(R.string.appButtonGetIt));
                holder.name.setTextColor(getResources().getColor(R.color.colorTitleMoreApps));
                holder.button.setBackgroundResource(R.drawable.btn_more_app);
            }
            return v;
        }

        class MobileAppHolder {
            ImageView image;
            TextView name;
            TextView description;
            Button button;
        }
    }
}
