package com.pelnonix.schoolinfocore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.model.local.OkaloosaStudent;

import java.sql.SQLException;

/**
 * The app's local database, holding the user's classes, assignments and followed students. Callers
 * get it through OpenHelperManager.getHelper, which needs the Context constructor, and take their
 * DAOs from getDao.
 */
public class SiaOrmLiteHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "sia.db";
    private static final int DATABASE_VERSION = 1;

    public SiaOrmLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, MyClass.class);
            TableUtils.createTableIfNotExists(connectionSource, MyAssignment.class);
            TableUtils.createTableIfNotExists(connectionSource, OkaloosaStudent.class);
        } catch (SQLException e) {
            Log.e("ORMLite", "Could not create the tables", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Version 1 is the only version, so there is nothing to migrate yet.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
