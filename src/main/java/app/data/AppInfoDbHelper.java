/*
 * Creates and upgrades the SQLite database appinfo.db. It holds two name-and-package tables keyed
 * by package name and a cachePNG table of image blobs keyed by name. onCreate builds the version 3
 * schema. onUpgrade acts only when the old version is 2.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppInfoDbHelper extends SQLiteOpenHelper {


    public AppInfoDbHelper(Context context) {
        // Version 3. A stored database with a lower version makes SQLiteOpenHelper call onUpgrade
        // before first use.
        super(context, "appinfo.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table appinfo(" +
                "AppName varchar," +
                "PkgName varchar primary key," +
                "taga varchar);" +

                "");
        db.execSQL("create table hideinfo(" +
                "AppHide varchar," +
                "PkgHide varchar primary key," +
                "tagaa varchar);" +

                "");
        db.execSQL("create table cachePNG(" +
                "name varchar primary key,"+
                "pic BLOB);"
        );


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An upgrade from any other old version runs no statements at all.
        if(oldVersion==2) {
            // Plain create table with no IF NOT EXISTS, so SQLite fails this statement if a
            // cachePNG table is already present.
            db.execSQL("create table cachePNG("
                    + "name varchar primary key," +
                    "pic BLOB);"
            );
            // Both tables are dropped and made again, so their contents are not carried over.
            db.execSQL("drop table appinfo");
            db.execSQL("drop table hideinfo");

            db.execSQL("create table appinfo(" +
                    "AppName varchar," +
                    "PkgName varchar primary key," +
                    "taga varchar);" +

                    "");
            db.execSQL("create table hideinfo(" +
                    "AppHide varchar," +
                    "PkgHide varchar primary key," +
                    "tagaa varchar);" +

                    "");
        }

    }
}
