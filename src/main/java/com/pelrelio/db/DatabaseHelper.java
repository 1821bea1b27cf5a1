/*
 * Opens the app's SQLite file "data.db" at schema version 14 through ORMLite and keeps one
 * process-wide helper. The six model tables are created in onCreate. onUpgrade migrates stored
 * versions 11 to 13 one step at a time, while onDowngrade and upgrades from below 11 drop every
 * table and build it again. DAOs are built by ORMLite on first request and then served from a map.
 * Failures during schema work are printed, not thrown, so a failed step leaves the schema as far
 * as it got.
 */
package com.pelrelio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.TableUtils;
import com.pelrelio.db.model.DbXmAccount;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmDevPosture;
import com.pelrelio.db.model.DbXmDevice;
import com.pelrelio.db.model.DbXmLog;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.nordaren.utils.log.XmLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance;
    private Context context;
    // DAO cache keyed by the entity class's simple name
    private Map<String, Dao> daoMap;

    /**
     * The last argument, 14, is the schema version: SQLiteOpenHelper compares it with the stored
     * version to choose onCreate, onUpgrade or onDowngrade.
     */
    public DatabaseHelper(Context context) {
        super(context, "data.db", null, 14);
        this.daoMap = new HashMap();
        this.context = context;
        XmLog.debug("querylog", "DatabaseHelper construct ");
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        DatabaseHelper databaseHelper;
        synchronized (DatabaseHelper.class) {
            if (context != null) {
                // The application context is stored, so the singleton keeps no activity alive; a
                // null context is passed on as it is.
                context = context.getApplicationContext();
            }
            // Only the first call builds the helper, and contexts passed on later calls are
            // ignored.
            if (instance == null) {
                synchronized (DatabaseHelper.class) {
                    if (instance == null) {
                        instance = new DatabaseHelper(context);
                    }
                }
            }
            databaseHelper = instance;
        }
        return databaseHelper;
    }

    @Override
    public void close() {
        super.close();
        for (String str : this.daoMap.keySet()) {
            this.daoMap.get(str);
        }
    }

    @Override
    public synchronized Dao getDao(Class cls) throws SQLException {
        Dao dao;
        String simpleName = cls.getSimpleName();
        dao = null;
        if (this.daoMap.containsKey(simpleName)) {
            dao = this.daoMap.get(simpleName);
        }
        // A missing key and a stored null both fall through to ORMLite, and the DAO it returns is
        // cached for the next call. Because the method is synchronized, two threads cannot build
        // and store a DAO for the same class at once.
        if (dao == null) {
            dao = super.getDao(cls);
            this.daoMap.put(simpleName, dao);
        }
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase, ConnectionSource connectionSource) {
        XmLog.debug("DatabaseHelper", "onCreate");
        // createTableIfNotExists leaves existing tables alone, so this method also serves the
        // rebuilds after dropTables. An exception stops the remaining creations.
        try {
            TableUtils.createTableIfNotExists(connectionSource, DbXmAccount.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmAlarm.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmNewAlarm.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
            TableUtils.createTableIfNotExists(connectionSource, DbXmDevPosture.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Drops every model's table on the open database, so that onCreate builds them anew.
    private void dropTables(ConnectionSource connectionSource) throws SQLException {
        for (Class cls : new Class[]{DbXmAccount.class, DbXmDevice.class, DbXmAlarm.class, DbXmNewAlarm.class, DbXmLog.class, DbXmDevPosture.class}) {
            // The true flag makes ORMLite ignore errors, so a table that does not exist yet does
            // not stop the loop.
            TableUtils.dropTable(connectionSource, cls, true);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        XmLog.debug("DatabaseHelper", "onDowngrade");
        ConnectionSource connectionSource = getConnectionSource();
        boolean savedConnection = false;
        // The open database is registered as the special connection so ORMLite calls made from
        // onCreate use it. It is cleared only if this method saved it (savedConnection).
        DatabaseConnection specialConnection = connectionSource.getSpecialConnection();
        if (specialConnection == null) {
            specialConnection = new AndroidDatabaseConnection(sQLiteDatabase, true, this.cancelQueriesEnabled);
            try {
                connectionSource.saveSpecialConnection(specialConnection);
                savedConnection = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // An Exception from dropping or recreating is only printed, so the database may be left
        // with some tables missing.
        if (oldVersion != newVersion) {
            try {
                dropTables(connectionSource);
                onCreate(sQLiteDatabase, connectionSource);
            } catch (Exception e2) {
                e2.printStackTrace();
            } catch (Throwable e2) {
                // release the saved connection before propagating errors
                if (savedConnection) {
                    connectionSource.clearSpecialConnection(specialConnection);
                }
                throw e2;
            }
        }
        // This clear matches the save above, so the connection source stops pointing at this
        // database once the callback ends.
        if (savedConnection) {
            connectionSource.clearSpecialConnection(specialConnection);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        XmLog.debug("DatabaseHelper", "onUpgrade");
        try {
            int version;
            // step-by-step migration from version 11 up to 14
            if (oldVersion == 11) {
                // The device table is rebuilt in four steps: rename it, create the new shape from
                // DbXmDevice, copy the old columns across, and drop the renamed copy. Rows keep
                // their ids, and the new isScreenBand column gets the string "true" in every row.
                sQLiteDatabase.execSQL("ALTER TABLE tb_device RENAME TO tb_device_temp");
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                sQLiteDatabase.execSQL("INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,\"true\" FROM tb_device_temp");
                // Dropping the temporary table frees the name tb_device_temp, which the step for
                // version 13 uses again.
                sQLiteDatabase.execSQL("DROP TABLE tb_device_temp");
                version = 12;
            } else {
                version = oldVersion;
            }
            if (version == 12) {
                TableUtils.createTableIfNotExists(connectionSource, DbXmLog.class);
                version = 13;
            }
            if (version == 13) {
                sQLiteDatabase.execSQL("ALTER TABLE tb_device RENAME TO tb_device_temp");
                TableUtils.createTableIfNotExists(connectionSource, DbXmDevice.class);
                // Columns missing at version 13 get fixed values: 2 for playMode, -1 for ownerType
                // and devType, 0 for ipcTcpPort and empty strings for the rest.
                sQLiteDatabase.execSQL("INSERT INTO tb_device(id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand,playMode,uuid,mDevPara,ownerType,devType,ipcIp,ipcGateWay,ipcSubMask,ipcTcpPort,name)SELECT id,userId,cameraId,tinyImgFilePath,useFreq,deviceVersion,isScreenBand,2,\"\",\"\",-1,-1,\"\",\"\",\"\",0,\"\"FROM tb_device_temp");
                sQLiteDatabase.execSQL("DROP TABLE tb_device_temp");
                version = 14;
            }
            // versions older than 11 are not migrated; the database is recreated
            if (version < 11) {
                dropTables(connectionSource);
                onCreate(sQLiteDatabase, connectionSource);
            }
        } catch (Exception e) {
            // An exception ends the migration at the failing step. It is not rethrown, so
            // SQLiteOpenHelper still records version 14.
            e.printStackTrace();
        }
    }
}
