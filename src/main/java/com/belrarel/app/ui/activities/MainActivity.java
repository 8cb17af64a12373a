/*
 * Hosts the main screen: three swipeable pages tied to tabs, a banner for an unread notification,
 * and an options menu with a language switch and logout. onCreate loads the tab titles, starts a
 * CursorLoader on unread notifications, then builds the tabs and the pager. onLoadFinished shows
 * or hides the banner for each new cursor, and tapping the banner marks that row read through the
 * content resolver. The tab loop and the pager adapter both read their titles from one string
 * array.
 */
package com.belrarel.app.ui.activities;

import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.LocaleManager;
import com.belrarel.app.ui.fragments.CoursesMeFragment;
import com.belrarel.app.ui.fragments.CoursesUploadedFragment;
import com.belrarel.app.ui.fragments.GrantsFragment;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private TabLayout tabLayout;
    private Toolbar toolBar;
    private ViewPager pager;
    private String[] mTabs;
    private FragmentManager fragmentManager;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "MainActivity";
    /**
     * Loader id 1 is also used in LogsActivity, which causes no clash because each activity has
     * its own LoaderManager.
     */
    private static final int LOADER_ID_NOTIFICATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mTabs must be loaded before initializeUi and before the adapter asks for titles.
        // getPageTitle indexes it by position, so the array needs at least as many entries as
        // getCount returns.
        mTabs = getResources().getStringArray(R.array.app_main_tabs);
        // The loader starts after setContentView, so the banner views that onLoadFinished looks up
        // already exist.
        getLoaderManager().initLoader(LOADER_ID_NOTIFICATION, null, this);
        initializeUi();
    }

    private void initializeUi() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        pager = (ViewPager) findViewById(R.id.pager);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        // Initialize tabs
        for (String text : mTabs) {
            TabLayout.Tab tab = tabLayout.newTab().setText(text);
            tabLayout.addTab(tab);
        }

        tabLayout.setOnTabSelectedListener(new TabNavigationListener());
        fragmentManager = getSupportFragmentManager();
        // setupWithViewPager repopulates the tabs from the adapter's page titles. Those titles
        // read the same mTabs array, so the labels match the ones added in the loop above.
        pager.setAdapter(new ItemPagerAdapter(fragmentManager));
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        // Loads notifications that have not been read
        switch (id) {
            case LOADER_ID_NOTIFICATION:
                // Unread rows are those whose _read equals 0; tapping the banner sets it to 1.
                String selection = "_read=?";
                String[] selectionArgs = {String.valueOf(0)};

                loader = new CursorLoader(
                        this,
                        DbContract.Notification.CONTENT_URI,
                        null,
                        selection,
                        selectionArgs,
                        null
                );
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // Show the latest unread notification and handle clicks on it
        if((data != null && data.getCount() > 0)){
            // moveToLast picks the final row in the provider's order and leaves the cursor there,
            // which the click listener below relies on when it reads _id.
            if(data.moveToLast()) {
                findViewById(R.id.dashboard_notifications_layout).setVisibility(View.VISIBLE);

                String content = data.getString(data.getColumnIndexOrThrow("_content"));

                // Longer text is cut to 40 characters plus an ellipsis, so a 50-character message
                // becomes 43 characters on screen.
                if (content.length() > 40) {
                    content = content.substring(0, 40) + "...";
                }

                ((TextView) findViewById(R.id.notification_content)).setText(content);
                ((TextView) findViewById(R.id.notification_time)).setText(
                        data.getString(data.getColumnIndexOrThrow("created_at")));

                ((ImageButton) findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(R.id.dashboard_notifications_layout).setVisibility(View.GONE);
                    }
                });

                ((RelativeLayout) findViewById(R.id.dashboard_notifications_layout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String selection = "_id=?";
                        // The _id is read from the captured cursor when the banner is tapped, not
                        // when the listener is set.
                        String[] selectionArgs = {String.valueOf(data.getInt(data.getColumnIndexOrThrow("_id")))};
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_read", 1);

                        // Mark it as opened
                        getContentResolver().update(DbContract.Notification.CONTENT_URI, contentValues, selection, selectionArgs);
                        findViewById(R.id.dashboard_notifications_layout).setVisibility(View.GONE);
                        startActivity(new Intent(MainActivity.this, NotificationsActivity.class));
                    }
                });
            }
        } else {
            // None left unread: the banner goes with the cursor its listener reads
            findViewById(R.id.dashboard_notifications_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // The switch lives inside the menu item's custom action view, so it is found through
        // MenuItemCompat.getActionView rather than in the activity layout.
        MenuItem item = menu.findItem(R.id.lang_switcher);
        LinearLayout layout =(LinearLayout) MenuItemCompat.getActionView(item);
        SwitchCompat langSwitcher =(SwitchCompat)layout.findViewById(R.id.switchForActionBar);
        langSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As on the login screen, isChecked is ignored and the saved language is toggled;
                // any language other than "sw" or "en" throws.
                String lang = LocaleManager.getLanguage(MainActivity.this);

                switch (lang){
                    case "sw":setNewLocale("en", false);
                        break;
                    case "en":setNewLocale("sw", false);
                        break;
                    default:throw new IllegalArgumentException(MainActivity.this.getResources().getString(R.string.invalid_lang));
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that every listed action reports handled; only unmatched ids defer to the
        // superclass.
        boolean handled = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_profile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            case R.id.action_faq:
                startActivity(new Intent(this, FAQActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                break;
            case R.id.action_logout:
                // Clear saved credentials and go to the user guide
                SharedPreferences pref = getSharedPreferences("", 0);
                // Only the remember-me flag and the stored credentials are removed; TOKEN_KEY and
                // the saved profile keys stay. Because REMEMBER_ME then defaults to false, the
                // login form opens empty.
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("ACCOUNT_USERNAME");
                editor.remove("ACCOUNT_PASSWORD");
                editor.remove("REMEMBER_ME");
                editor.apply();

                Intent intent = new Intent(this, UserGuideActivity.class);
                // CLEAR_TOP finishes the activities above UserGuideActivity only if it is already
                // in the task; otherwise this activity stays in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Returns the pager assigned in initializeUi, or null before onCreate has run it.
     */
    public ViewPager getmViewPager() {
        return pager;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean checkPlayServices() {
        return true;
    }


    private class TabNavigationListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Every position falls to default, so selecting a tab does nothing extra here; page
            // changes come from setupWithViewPager.
            int position = tab.getPosition();
            switch (position){
                default:
                    return;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) { }

        @Override
        public void onTabReselected(TabLayout.Tab tab) { }
    }

    /**
     * Pager adapter
     */
    private class ItemPagerAdapter extends FragmentStatePagerAdapter {
        public ItemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to fixed fragments. getCount returns 3, so the null result for any
            // other position is never requested.
            Fragment item = null;

            switch (position){
                case 0: item = new CoursesUploadedFragment(); break;
                case 1: item = new CoursesMeFragment(); break;
                case 2: item = new GrantsFragment(); break;
            }

            return item;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs[ position ];
        }
    }

    /**
     * Works like the LoginActivity version but relaunches MainActivity. Its only caller passes
     * false, so the process is never exited from here.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        LocaleManager.setNewLocale(this, language);
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }
}
