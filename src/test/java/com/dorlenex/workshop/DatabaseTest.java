/*
 * Checks when the launcher keeps or replaces the installed database, and checks the helper's
 * lookups at their edges. Each test goes through App.start first, so the install step has run
 * before any query. Whether the file is replaced depends on the "db_ver" preference and on whether
 * the file holds the expected tables.
 */
package com.dorlenex.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import androidx.preference.PreferenceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private static AppDatabaseHelper helper() {
        return new AppDatabaseHelper(App.context());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.context());
    }

    @Test
    public void currentInstallIsKeptAndAnOlderOneUpgradedWithItsProgress() {
        App.start();
        helper().markPracticeCompleted(2);
        App.sql("UPDATE practice SET practice_title = 'Edited' WHERE practice_id = 1");
        // The stored version is current, so the second start keeps the file: the edited title and
        // practice 2's "~1" completion mark both survive.
        App.start();
        assertEquals("Edited", helper().getPracticeTitle(1));
        assertTrue(helper().getPracticesByTopic(1).get(2).endsWith("~1"));

        // With version 9 stored, the next start restores the bundled content, so the title is
        // "Headings" again. Practice 2's completed mark is carried over, practice 1 stays at "~0",
        // and the stored version becomes 10.
        prefs().edit().putInt("db_ver", 9).apply();
        App.start();
        assertEquals("Headings", helper().getPracticeTitle(1));
        assertTrue(helper().getPracticesByTopic(1).get(2).endsWith("~1"));
        assertTrue(helper().getPracticesByTopic(1).get(1).endsWith("~0"));
        assertEquals(10, prefs().getInt("db_ver", 0));

        App.sql("UPDATE practice SET practice_title = 'Edited' WHERE practice_id = 1");
        // With no stored version at all, the file counts as old, so the edit is discarded again.
        prefs().edit().remove("db_ver").apply();
        App.start();
        assertEquals("Headings", helper().getPracticeTitle(1));
    }

    @Test
    public void fileWithoutTopicTableIsReplaced() {
        File file = App.context().getDatabasePath(App.context().getString(R.string.database));
        file.getParentFile().mkdirs();
        // An empty database with no topic table is still replaced even though version 10 is
        // stored, so the check does not rest on the version alone.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        prefs().edit().putInt("db_ver", 10).apply();
        App.start();
        assertEquals("CSS selectors", helper().getTopicTitle(2));
    }

    @Test
    public void queriesAndTheirEdgeCases() {
        App.start();
        AppDatabaseHelper db = helper();
        // Practice 5 is the last one, and an unknown id such as 99 also gives 0 rather than
        // failing.
        assertEquals(3, db.getNextPracticeId(2)); // crosses into the next topic
        assertEquals(0, db.getNextPracticeId(5));
        assertEquals(0, db.getNextPracticeId(99));
        assertEquals("HTML", db.getPracticeType(1));
        // An unknown id falls back to "CSS", and practice 2's hint is empty rather than null.
        assertEquals("CSS", db.getPracticeType(99));
        assertEquals("", db.getPracticeHint(2));
        assertEquals(2, db.getTopicIdOfPractice(4));
        assertEquals("Layout", db.getTopicTitle(db.getTopicIdOfPractice(5)));
        assertEquals(3, db.getPractice(3).size());
        assertEquals(0, db.getPractice(99).size());
    }
}
