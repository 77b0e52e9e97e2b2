/*
 * Shows a list of other apps supplied by AppsManager, one row per AppInfo, and lets each row's
 * button open or download its app. onCreate fills the list once from appsManager.getApps(). The
 * inner AppAdapter uses the same appsManager for row icons, so the field must be set before the
 * adapter draws any row. Each row's button and icon carry their AppInfo as a view tag, which
 * openOrDownloadApp reads back from the view it receives.
 */
package com.elletor.donottouch;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.smartapps.moreapps.AppInfo;
import com.smartapps.moreapps.AppsManager;

import java.util.List;

public class MoreappsActivity extends ListActivity {

    /**
     * Created in onCreate and shared with AppAdapter, which asks it for each row's icon;
     * openOrDownloadApp also goes through it.
     */
    private AppsManager appsManager;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moreapps);

        titleView = (TextView) findViewById(R.id.moreAppsTitle);
        appsManager = new AppsManager(this);

        List<AppInfo> applications = appsManager.getApps();

        // The adapter takes an array, and sizing it to the list lets toArray fill it directly; an
        // empty list gives an empty array and so an empty list.
        AppInfo[] appsArray = applications.toArray(new AppInfo[applications.size()]);
        ListAdapter adapter = new AppAdapter(this, R.layout.list_item, appsArray);

        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        AppInfo item = (AppInfo) listView.getItemAtPosition(position);
    }

    /**
     * Expects a view whose tag is an AppInfo, as getView sets on each row's button and icon; a
     * view with no tag passes null to openOrDownload.
     */
    public void openOrDownloadApp(View view) {
        AppInfo app = (AppInfo) view.getTag();
        appsManager.openOrDownload(app);
    }

    public class AppAdapter extends ArrayAdapter<AppInfo> {


        int layoutRes;
        Context context;
        /**
         * The same array given to super; getView indexes it directly by position.
         */
        AppInfo[] apps = null;

        public AppAdapter(Context context, int textViewResourceId, AppInfo[] objects) {
            super(context, textViewResourceId, objects);
            this.layoutRes = textViewResourceId;
            this.context = context;
            this.apps = objects;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
            TextView description;
            Button button;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder item;
            // Rows are recycled: a new row is inflated and its child views looked up once, then
            // kept in a ViewHolder tag so a reused row skips findViewById.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutRes, parent, false);

                item = new ViewHolder();
                item.icon = (ImageView) row.findViewById(R.id.appImage);
                item.name = (TextView) row.findViewById(R.id.appName);
                item.description = (TextView) row.findViewById(R.id.appDescription);
                item.button = (Button) row.findViewById(R.id.runApp);

                row.setTag(item);
            } else {
                item = (ViewHolder) row.getTag();
            }

            // position stays within 0 to apps.length - 1 because the list asks for as many rows as
            // the array holds.
            AppInfo app = apps[position];

            item.icon.setImageBitmap(appsManager.getIcon(app));
            item.name.setText(app.getName());
            item.description.setText(app.getDescription());
            // Tagging both button and icon lets either be handed to openOrDownloadApp, and
            // resetting the tags on every bind keeps a recycled row from pointing at its previous
            // app.
            item.button.setTag(app);
            item.icon.setTag(app);

            Typeface buttonTypeface = com.devspark.robototextview.a.b.a(MoreappsActivity.this, 8);
            com.devspark.robototextview.a.a_2.a(item.button, buttonTypeface);

            // Text, colour and background are all set in both branches, so a recycled row that
            // showed the other state is fully overwritten.
            if (app.isInstalled()) {
                item.button.setText(getString(R.string.appButtonInstalled));
                item.name.setTextColor(getResources().getColor(R.color.colorTitleDownoladedApp));
                item.button.setBackgroundResource(R.drawable.btn_more_installed);
            } else {
                item.button.setText(getString(R.string.appButtonGetIt));
                item.name.setTextColor(getResources().getColor(R.color.colorTitleMoreApps));
                item.button.setBackgroundResource(R.drawable.btn_more_app);
            }

            return row;
        }
    }
}
