/*
 * Opens the app's greenDAO database, and when the schema version changes it logs the old and new
 * versions and passes the listed DAO classes to MigrationHelper.migrate.
 */
package com.jalriren.cet6.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class WavenMusicSQLHelper extends DaoMaster.OpenHelper {


    public WavenMusicSQLHelper(Context context, String name) {
        super(context, name);
    }

    public WavenMusicSQLHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("greenDAO", oldVersion + "cccc" + newVersion);
        // Only the DAO classes named in this call are passed to migrate, so a new entity DAO has
        // to be added here to be included in upgrades.
        MigrationHelper.migrate(db, UserEntityDao.class, CatalogEntityDao.class,
                MusicBeanDao.class, LastedEntityDao.class, DownloadEntityDao.class, MusicHistoryDao.class,
                DownloadDao.class, UserWordEntityDao.class, WordUtilDao.class, NewWordDao.class,
                ScoreEntityDao.class);
    }


}
