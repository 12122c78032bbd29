/*
 * Checks that AppInfoDbHelper upgrades a version 2 database file to version 3, leaving appinfo,
 * hideinfo and a new cachePNG table all empty.
 */
package app.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoDbHelperTest {

    @Test
    public void versionTwoDatabaseUpgradesToEmptyTablesAndIconCache() {
        Context context = RuntimeEnvironment.getApplication();
        // Builds the old schema by hand under the file name the helper opens, with one hidden-app
        // row that the upgrade must not keep.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("appinfo.db"), null);
        old.execSQL("create table appinfo(AppName varchar,PkgName varchar primary key,taga varchar)");
        old.execSQL("create table hideinfo(AppHide varchar,PkgHide varchar primary key,tagaa varchar)");
        old.execSQL("insert into hideinfo(AppHide,PkgHide) values('Alpha','com.example.alpha')");
        old.setVersion(2);
        old.close();

        SQLiteDatabase db = new AppInfoDbHelper(context).getWritableDatabase();
        assertEquals(3, db.getVersion());
        // Querying cachePNG would throw if the upgrade had not created it, so the loop also proves
        // that the table exists.
        for (String table : new String[]{"appinfo", "hideinfo", "cachePNG"}) {
            try (Cursor c = db.query(table, null, null, null, null, null, null)) {
                assertEquals(table, 0, c.getCount());
            }
        }
        db.close();
    }
}
