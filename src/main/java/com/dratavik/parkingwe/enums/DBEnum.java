/*
 * Each constant lazily builds an xUtils DbUtils handle for one database file, with optional
 * seeding from a bundled asset of the same name. getDbUtils falls back to init using the context
 * stored by an earlier init call, so init must run first with a Context. With dropOnUpgrade set, a
 * version bump drops the database and recopies the asset, and a new database with at most one
 * table is also seeded from it. Otherwise upgrades go to the empty onUpgrade2 hook.
 */
package com.dratavik.parkingwe.enums;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * app数据库
 */
public enum DBEnum {
    /**
     * dropOnUpgrade is false, so init takes the plain branch: no asset copy, and upgrades go to
     * onUpgrade2.
     */
    SearchDB("search.db", 1, false);
    private String dbName;
    private int dbVersion;
    private DbUtils dbUtils;
    private Context context;
    private boolean dropOnUpgrade;

    DBEnum(String dbName, int version, boolean dropOnUpgrade) {
        this.dbName = dbName;
        this.dbVersion = version;
        this.dropOnUpgrade = dropOnUpgrade;
    }

    /**
     * Overwrites the file at the app's database path for dbName with the asset of the same name,
     * copying 1 KB at a time; an IOException is only printed.
     */
    private void copyAssetDb() {
        LogUtils.i("initData");
        File dbfile = context.getDatabasePath(dbName);
        try {
            //输入流
            InputStream is = context.getAssets().open(dbName);
            //输出流
            FileOutputStream fos = new FileOutputStream(dbfile);
            //创建数据缓冲区
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            //关闭资源
            fos.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onUpgrade2(DbUtils db, int oldVersion, int newVersion) {
    }

    /**
     * Lazy path: the first call builds the handle through init with the stored context, and later
     * calls reuse it.
     */
    public DbUtils getDbUtils() {
        if (dbUtils == null) {
            init(context);
        }
        return dbUtils;
    }

    public void init(Context context) {
        this.context = context;
        LogUtils.i("initDb");
        if (TextUtils.isEmpty(dbName)) {
            // An empty name makes DbUtils.create fall back to its default database, and dbVersion
            // and the upgrade listener are unused.
            dbUtils = DbUtils.create(context);
        } else if (dropOnUpgrade) {
            //如果之前的库是无效的,需要重新创建
            dbUtils =
                    DbUtils.create(context, dbName, dbVersion, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            LogUtils.i("onUpgrade");
                            // Drops the whole database, then recopies the asset; a DbException
                            // from dropDb skips the copy.
                            try {
                                db.dropDb();
                                copyAssetDb();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            try {
                // sqlite_master lists every table, so a count of one or zero is taken to mean no
                // app tables exist yet and the asset is copied in.
                Cursor c = dbUtils.execQuery("select name from sqlite_master where type='table'");
                int count = c.getCount();
                c.close();
                LogUtils.i("count:" + count);
                if (count <= 1) {
                    copyAssetDb();
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            dbUtils =
                    DbUtils.create(context, dbName, dbVersion, new DbUtils.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                            onUpgrade2(db, oldVersion, newVersion);
                        }
                    });
        }
        // Applied in every branch: transactions are allowed and DbUtils debug output is off.
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(false);
    }
}
