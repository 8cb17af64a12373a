/*
 * Exercises the content provider only through the app's ContentResolver, so URI matching,
 * selection rules, transactions and MIME types are checked as a client meets them. One loop walks
 * FAMILIES through insert, bulk insert, update, query, delete and getType. The other tests cover
 * id URIs that refuse a selection, unknown and read-only URIs, rollback of bulk and batch writes,
 * the module-logs join, and a DbHelper that cannot read its schema. The helpers values and count
 * build one-column rows and count matching rows, always closing the cursor. Counts are asserted as
 * absolute numbers, so every test relies on starting from empty tables.
 */
package com.belrarel.app.data;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.belrarel.app.AppTestBase;
import com.belrarel.app.helpers.DbContract;
import com.belrarel.app.helpers.DbHelper;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The provider's rules: every URI family through the app's ContentResolver.
 */
public class DbProviderTest extends AppTestBase {

    /** Each family's path and one text column of its table. */
    private static final String[][] FAMILIES = {
            {"courses", "name"}, {"modules", "name"}, {"notes", "module_id"}, {"pages", "notes_id"},
            {"paragraphs", "content"}, {"images", "image_name"}, {"headings", "content"},
            {"quizes", "name"}, {"questions", "qn"}, {"module_objectives", "heading"},
            {"objectives", "_desc"}, {"logs", "_desc"}, {"notifications", "_content"}};

    @Test
    public void everyFamilyInsertsQueriesUpdatesAndDeletes() {
        for (String[] family : FAMILIES) {
            Uri dir = Uri.withAppendedPath(DbContract.AUTHORITY_URI, family[0]);
            String column = family[1];
            // insert returns the new row's id URI; keeping it as first lets the later steps
            // address that one row alone.
            Uri first = resolver.insert(dir, values(column, "a"));
            // The count of 3 holds only if the single insert and both bulk rows land in the same
            // table behind the directory URI.
            resolver.bulkInsert(dir, new ContentValues[]{values(column, "b"), values(column, "c")});
            assertEquals(family[0], 3, count(dir, null, null));

            // The id URI updates exactly that row. The directory update then skips it through the
            // selection, so it changes only the bulk rows b and c to y and reports 2.
            assertEquals(1, resolver.update(first, values(column, "x"), null, null));
            assertEquals(2, resolver.update(dir, values(column, "y"), column + " <> ?", new String[]{"x"}));
            // Reading x back through the id URI shows that the id update reached this row and the
            // selective update left it alone.
            Cursor cursor = resolver.query(first, null, null, null, null);
            cursor.moveToFirst();
            assertEquals("x", cursor.getString(cursor.getColumnIndexOrThrow(column)));
            cursor.close();

            // Deleting by id removes one row and the selection on y removes the other two, leaving
            // the table empty for the next family.
            assertEquals(1, resolver.delete(first, null, null));
            assertEquals(2, resolver.delete(dir, column + " = ?", new String[]{"y"}));
            assertEquals(0, count(dir, null, null));

            // For courses the expected directory type is CURSOR_DIR_BASE_TYPE plus "/vnd.", the
            // authority, "." and "courses"; the item type differs only in its base. getType on
            // first still answers after the row was deleted, so the type comes from the URI
            // pattern and not from the row.
            assertEquals(ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + DbContract.AUTHORITY + "." + family[0],
                    resolver.getType(dir));
            assertEquals(ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd." + DbContract.AUTHORITY + "." + family[0],
                    resolver.getType(first));
        }
    }

    @Test
    public void idUrisRefuseASelection() {
        // No row 1 is inserted, so the refusal cannot depend on a matching row existing.
        Uri item = Uri.withAppendedPath(DbContract.Course.CONTENT_URI, "1");
        try {
            resolver.query(item, null, "name = ?", new String[]{"a"}, null);
            fail("query");
        } catch (IllegalArgumentException expected) { }
        try {
            // The update passes a selection without arguments and the delete passes arguments
            // without a selection; either one alone is enough for the provider to refuse.
            resolver.update(item, values("name", "b"), "name = 'a'", null);
            fail("update");
        } catch (IllegalArgumentException expected) { }
        try {
            resolver.delete(item, null, new String[]{"a"});
            fail("delete");
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void unknownUrisThrowAndModuleLogsIsReadOnly() {
        Uri unknown = Uri.withAppendedPath(DbContract.AUTHORITY_URI, "lessons");
        // getType answers null rather than throwing, both for an unmatched path and for the
        // module-logs path.
        assertNull(resolver.getType(unknown));
        assertNull(resolver.getType(DbContract.LogsModule.CONTENT_URI));
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query");
        } catch (IllegalArgumentException expected) { }
        try {
            // The module-logs URI matches for queries but refuses inserts.
            resolver.insert(DbContract.LogsModule.CONTENT_URI, values("_desc", "a"));
            fail("insert");
        } catch (IllegalArgumentException expected) { }
        try {
            resolver.update(unknown, values("name", "a"), null, null);
            fail("update");
        } catch (IllegalArgumentException expected) { }
        try {
            resolver.delete(unknown, null, null);
            fail("delete");
        } catch (IllegalArgumentException expected) { }
        try {
            // Inserting through an id URI is refused as well, which the batch test below relies on
            // to fail midway.
            resolver.insert(Uri.withAppendedPath(DbContract.Course.CONTENT_URI, "1"), values("name", "a"));
            fail("insert into an id uri");
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void bulkInsertAndApplyBatchRollBackOnABadRow() throws Exception {
        Uri courses = DbContract.Course.CONTENT_URI;
        // The middle row names a column the table does not have. SQLException plus a count of 0
        // shows that row a was rolled back too, so all rows are written in one transaction.
        try {
            resolver.bulkInsert(courses, new ContentValues[]{
                    values("name", "a"), values("no_such_column", "b"), values("name", "c")});
            fail("bulkInsert");
        } catch (SQLException expected) { }
        assertEquals(0, count(courses, null, null));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(courses).withValues(values("name", "a")).build());
        // This operation throws IllegalArgumentException because it inserts through an id URI; the
        // later count of 0 shows the first insert was undone with it.
        batch.add(ContentProviderOperation.newInsert(Uri.withAppendedPath(courses, "1"))
                .withValues(values("name", "b")).build());
        try {
            resolver.applyBatch(DbContract.AUTHORITY, batch);
            fail("applyBatch");
        } catch (IllegalArgumentException expected) { }
        assertEquals(0, count(courses, null, null));

        // Once the bad operation is dropped, the directory update with no selection touches every
        // row, which is only the row just inserted. So result 1 counts 1 and one row named b
        // exists.
        batch.remove(1);
        batch.add(ContentProviderOperation.newUpdate(courses).withValues(values("name", "b")).build());
        assertEquals(1, resolver.applyBatch(DbContract.AUTHORITY, batch)[1].count.intValue());
        assertEquals(1, count(courses, "name = ?", new String[]{"b"}));
    }

    @Test
    public void moduleLogsJoinLeavesOutLogsWithoutModuleOrQuiz() {
        ContentValues module = values("name", "Module 1");
        module.put("_id", 1);
        module.put("course_id", 7);
        resolver.insert(DbContract.Module.CONTENT_URI, module);
        ContentValues quiz = values("name", "Quiz 1");
        quiz.put("_id", 10);
        resolver.insert(DbContract.Quiz.CONTENT_URI, quiz);
        // Pairs are module id and quiz id: the first and last match both the module and the quiz,
        // the second has no module and the third has no quiz. The join therefore yields logs 1 and
        // 4, numbered in insert order.
        int[][] logs = {{1, 10}, {2, 10}, {1, 20}, {1, 10}};
        for (int[] log : logs) {
            ContentValues values = values("_desc", "log");
            values.put("module_id", log[0]);
            values.put("quiz_id", log[1]);
            resolver.insert(DbContract.Logs.CONTENT_URI, values);
        }

        Cursor cursor = resolver.query(DbContract.LogsModule.CONTENT_URI, null, null, null, null);
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        // course_id comes from the joined module row and _id from the log, so the join carries
        // columns from both tables.
        assertEquals(7, cursor.getInt(cursor.getColumnIndexOrThrow("course_id")));
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("module_id")));
        cursor.moveToNext();
        assertEquals(4, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        cursor.close();

        // With a projection, name resolves to the module's name and not the quiz's, and _id is
        // still the log's id.
        cursor = resolver.query(DbContract.LogsModule.CONTENT_URI, new String[]{"_id", "name"}, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        assertEquals("Module 1", cursor.getString(cursor.getColumnIndexOrThrow("name")));
        cursor.close();
    }

    /** Rule: a schema file that can't be read leaves the database unbuilt, so the next open builds it. */
    @Test
    public void anUnreadableSchemaLeavesTheDatabaseUnbuilt() {
        // Swapping in the system's assets leaves out the app's own asset files, so DbHelper cannot
        // read its schema.
        Context noSchema = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        try {
            new DbHelper(noSchema).getWritableDatabase();
            fail("opened");
        } catch (SQLException expected) { }
        // This count goes through the provider's own connection and must succeed with zero rows
        // after the failed build.
        assertEquals(0, count(DbContract.Course.CONTENT_URI, null, null));
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * A null selection counts every row. The cursor is closed before returning so repeated counts
     * in a loop do not leak cursors.
     */
    private int count(Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
