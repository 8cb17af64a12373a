/*
 * Drives the main screen and the notification list through Robolectric, over rows inserted through
 * the provider. Three rows are added, two of them unread. The screens load without blocking, so
 * waitFor polls until the banner shows the newest unread row, shortened. Clicking the banner marks
 * that row read and starts NotificationsActivity, whose list is checked newest first. The banner
 * then moves to the remaining unread row and hides once every row is marked read, so it follows
 * provider changes while the main screen stays open.
 */
package com.belrarel.app.data;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.R;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.ui.activities.MainActivity;
import com.belrarel.app.ui.activities.NotificationsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The latest unread notification is the main screen's banner; tapping it opens the list.
 */
public class NotificationsTest extends AppTestBase {

    @Test
    public void bannerShowsLatestUnreadAndOpensTheList() throws Exception {
        // Insert order fixes the ids. The second row is the newest unread one because the third is
        // inserted already read.
        addNotification("Your practical is booked", 0);
        addNotification("A new course on crop rotation and soil care is out", 0);
        addNotification("Welcome", 1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View banner = main.findViewById(R.id.dashboard_notifications_layout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        // The banner keeps the first 40 characters, up to "soil c", and appends "...".
        assertEquals("A new course on crop rotation and soil c...",
                ((TextView) main.findViewById(R.id.notification_content)).getText().toString());

        // The click marks the shown row read, leaving only the first row unread, and starts the
        // list screen.
        banner.performClick();

        Cursor unread = resolver.query(DbContract.Notification.CONTENT_URI, null, "_read = 0", null, null);
        assertEquals(1, unread.getCount());
        unread.moveToFirst();
        assertEquals("Your practical is booked", unread.getString(unread.getColumnIndexOrThrow("_content")));
        unread.close();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), next.getComponent().getClassName());

        // The list screen is built from the intent the click started, so any extras the click adds
        // reach it.
        NotificationsActivity list = Robolectric.buildActivity(NotificationsActivity.class, next).setup().get();
        final ListView listView = (ListView) list.findViewById(R.id.lview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three rows are laid out, read ones included, so the list is not limited to
                // unread rows.
                return listView.getChildCount() == 3;
            }
        });
        // Newest first: the tapped one comes second, after the read one added last
        assertEquals("A new course on crop rotation and soil care is out",
                ((TextView) listView.getChildAt(1).findViewById(R.id.notification_content)).getText().toString());

        // The one left unread is the banner now; once read elsewhere, the banner goes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        ContentValues read = new ContentValues();
        read.put("_read", 1);
        // A directory update with no selection marks every row read, leaving the banner with
        // nothing to show.
        resolver.update(DbContract.Notification.CONTENT_URI, read, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.GONE;
            }
        });
    }

    /** Notifications arrive from outside the app; the provider row is what the screens read. */
    private void addNotification(String content, int read) {
        ContentValues values = new ContentValues();
        values.put("_content", content);
        values.put("_read", read);
        values.put("created_at", "Mon, Jan 1, 2024");
        resolver.insert(DbContract.Notification.CONTENT_URI, values);
    }
}
