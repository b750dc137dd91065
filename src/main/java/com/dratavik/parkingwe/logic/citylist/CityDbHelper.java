package com.dratavik.parkingwe.logic.citylist;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Builds the city database (table T_City with CityName and NameSort) in the app's database
 * directory from the bundled asset china_city.csv, once.
 */
public class CityDbHelper {

    public static final String DB_NAME = "china_city_name.db";
    private static final String ASSET_NAME = "china_city.csv";

    /** The app's database directory; set by the constructor. */
    public static String DB_DIR;

    private Context context;

    public CityDbHelper(Context context) {
        this.context = context.getApplicationContext();
        DB_DIR = this.context.getDatabasePath(DB_NAME).getParent();
    }

    /** Makes sure the database directory exists. */
    public void prepareDatabase() {
        File dir = new File(DB_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Builds the database from the asset unless it is already there. */
    public void checkDatabase() {
        File dbFile = new File(DB_DIR, DB_NAME);
        if (dbFile.exists()) {
            return;
        }
        // Built under a temporary name, so an interrupted build is never taken for a finished one.
        File tempFile = new File(DB_DIR, DB_NAME + ".tmp");
        tempFile.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tempFile, null);
        BufferedReader reader = null;
        boolean built = false;
        try {
            db.execSQL("CREATE TABLE T_City (CityName TEXT NOT NULL, NameSort TEXT NOT NULL)");
            db.beginTransaction();
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(ASSET_NAME), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(",");
                if (fields.length < 2 || fields[0].trim().isEmpty()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("CityName", fields[0].trim());
                values.put("NameSort", fields[1].trim());
                db.insert("T_City", null, values);
            }
            db.setTransactionSuccessful();
            built = true;
        } catch (IOException e) {
            LogUtils.e("city data not loaded: " + e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (built) {
            tempFile.renameTo(dbFile);
        }
    }
}
