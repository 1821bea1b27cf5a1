/*
 * Hands out per-model DAOs and the writable SQLite database, all taken from the single
 * DatabaseHelper instance for the given context. Each typed getter asks the helper's cached getDao
 * for one model class and casts the result to that model's DAO interface. Any failure is printed
 * and turned into a null return, so callers must check for null.
 */
package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.pelrelio.db.dao.idao.IAccountDao;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.IDeviceDao;
import com.pelrelio.db.dao.idao.ILogDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmLog;
import com.pelrelio.db.model.DbXmNewAlarm;

public class DaoManager {

    /**
     * Returns null when the helper throws, for example if ORMLite cannot build a DAO for cls.
     */
    private static Dao getDao(Context context, Class cls) {
        Dao dao = null;
        try {
            dao = DatabaseHelper.getInstance(context).getDao(cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dao;
    }

    public static ILogDao getLogDao(Context context) {
        return (ILogDao) getDao(context, DbXmLog.class);
    }

    /**
     * Opens or reuses the helper's writable database, and returns null if opening it fails.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        SQLiteDatabase sQLiteDatabase = null;
        try {
            return DatabaseHelper.getInstance(context).getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return sQLiteDatabase;
        }
    }

    public static IAlarmDao getAlarmDao(Context context) {
        return (IAlarmDao) getDao(context, DbXmAlarm.class);
    }

    public static INewAlarmDao getNewAlarmDao(Context context) {
        return (INewAlarmDao) getDao(context, DbXmNewAlarm.class);
    }

    public static IDeviceDao getDeviceDao(Context context) {
        return (IDeviceDao) getDao(context, DbXmDevice.class);
    }

    public static IAccountDao getAccountDao(Context context) {
        return (IAccountDao) getDao(context, DbXmAccount.class);
    }
}
