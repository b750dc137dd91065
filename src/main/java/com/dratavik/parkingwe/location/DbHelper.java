/*
 * Static helpers that send database work to the DbUtils held by each DBEnum constant. initDb has
 * to run with a non-null context before the other calls, since every save, delete and find goes
 * through an enum's DbUtils. Any DbException passes straight to the caller.
 */
package com.dratavik.parkingwe.location;

import android.content.Context;

import com.lidroid.xutils.exception.DbException;
import com.dratavik.parkingwe.enums.DBEnum;

import java.util.List;

/**
 * 数据库操作封装类
 */
public class DbHelper {
    public static boolean initDb(Context context) {
        DBEnum[] enums = DBEnum.values();

        // A null context leaves every constant uninitialised and returns false; otherwise each
        // constant is initialised and true is returned.
        if (context != null) {
            for (int i = 0; i < enums.length; i++) {
                enums[i].init(context);
            }

            return true;
        }

        return false;
    }

    public static void closeDb(DBEnum enm) {
        enm.getDbUtils().close();
    }

    public static void closeAllDb() {
        DBEnum[] enums = DBEnum.values();

        for (DBEnum dbenum : enums) {
            closeDb(dbenum);
        }
    }

    public static  <T> void saveEntity(DBEnum enm, T entity) throws DbException {
        enm.getDbUtils().save(entity);
    }

    public static <T> void deleteEntity(DBEnum enm, T entity) throws DbException {
        enm.getDbUtils().delete(entity);
    }

    public static <T> void deleteAllEntities(DBEnum enm, Class<T> clazz) throws DbException {
        enm.getDbUtils().deleteAll(clazz);
    }

    public static <T> List<T> findAllEntities(DBEnum enm, Class<T> clazz) throws DbException {
        return enm.getDbUtils().findAll(clazz);
    }
}
