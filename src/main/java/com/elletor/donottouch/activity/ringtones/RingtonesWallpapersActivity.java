/*
 * The catalogue JSON is fetched on a worker thread and handed to showCatalogue on the UI thread,
 * which fills items and builds one tab per category. Selecting a tab lists that category's sound
 * names through showSounds. Tapping any row opens SoundsActivity with the whole JSON and the
 * chosen category. items starts empty, so nothing is listed before the answer arrives.
 */
package com.elletor.donottouch.activity.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elletor.donottouch.R;
import com.elletor.donottouch.activity.SoundsActivity;
import com.elletor.donottouch.activity.base.BaseActivity;
import com.elletor.donottouch.more_apps.Network;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The sounds catalogue: loads it from the catalogue server, shows its categories as tabs over the
 * sounds of the chosen one, and opens SoundsActivity for that category.
 */
public class RingtonesWallpapersActivity extends BaseActivity {

    /**
     * One sound of the catalogue, as the server lists it.
     */
    public static class Item {
        /**
         * Gson fills these fields by reflection from JSON keys of the same names, so renaming a
         * field stops it from being read.
         */
        private String name;
        private String link;
        private String lastModification;
        private boolean isNew;

        /** Like sirens/Police%20Cars/wail.wav. */
        public String getName() {
            return name;
        }

        public String getLink() {
            return link;
        }

        /** In the form MMM d, yyyy HH:mm:ss aaa (US). */
        public String getLastModification() {
            return lastModification;
        }

        public boolean isNew() {
            return isNew;
        }
    }

    private String catalogueJson;
    private List<Item> items = new ArrayList<>();
    private TabLayout tabs;
    private ListView sounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones_wallpapers);
        tabs = findViewById(R.id.tab_layout);
        sounds = findViewById(R.id.sounds);
        findViewById(R.id.activity_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the category of the selected tab; the row's position is not
                // used.
                openCategory((String) tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
            }
        });
        // A URL stored in the default preferences overrides the built-in one.
        final String url = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("soundsCatalogueUrl", getString(R.string.soundsCatalogueUrl));
        // The network call runs off the UI thread, and only the result goes back to it, since
        // views may be touched only there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = new Network().makeServiceCall(url, Network.GET);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCatalogue(json);
                    }
                });
            }
        }).start();
    }

    private void showCatalogue(String json) {
        // The spinner is hidden before the null check, so it also goes away when the fetch failed.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        if (json == null) return;
        catalogueJson = json;
        items = new Gson().fromJson(json, new TypeToken<ArrayList<Item>>() {
        }.getType());
        // A LinkedHashSet keeps categories in first-seen order and drops repeats. Only names of
        // exactly three parts under "sirens" count, so sirens/Police%20Cars/wail.wav gives the
        // category Police%20Cars.
        Set<String> categories = new LinkedHashSet<>();
        for (Item item : items) {
            String[] parts = item.getName().split("/");
            if (parts.length == 3 && parts[0].equals("sirens")) categories.add(parts[1]);
        }
        for (String category : categories) {
            // The tab shows Police Cars but keeps the encoded Police%20Cars as its tag, because
            // showSounds matches tags against item names.
            tabs.addTab(tabs.newTab().setText(category.replace("%20", " ")).setTag(category));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showSounds((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The first tab added is selected automatically before the listener exists, so its sounds
        // are listed here by hand; with no categories the list stays empty.
        if (tabs.getTabCount() > 0) showSounds((String) tabs.getTabAt(0).getTag());
    }

    private void showSounds(String category) {
        List<String> names = new ArrayList<>();
        for (Item item : items) {
            // Keeps items under the category prefix and strips it, so
            // sirens/Police%20Cars/wail.wav lists as wail.wav; a deeper name keeps its extra
            // folders.
            if (item.getName().startsWith("sirens/" + category + "/")) {
                names.add(item.getName().substring(("sirens/" + category + "/").length()));
            }
        }
        sounds.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void openCategory(String category) {
        Intent intent = new Intent(this, SoundsActivity.class);
        // The raw JSON goes along, so SoundsActivity gets the full catalogue and not only this
        // category.
        intent.putExtra("items", catalogueJson);
        intent.putExtra("categoryName", category);
        startActivity(intent);
    }
}
