/*
 * Opens the local SQLite database of saved login accounts, always under the app's internal files
 * directory. It creates the single table account_table on first use.
 */
package com.pridanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class AccountDbHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;

    public AccountDbHelper(Context context) {
        super(context, buildDatabasePath(context), null, DATABASE_VERSION);
    }

    /**
     * Builds an absolute path, which SQLiteOpenHelper uses instead of its default databases
     * folder. mkdirs is needed because SQLite does not create missing parent directories. The
     * folder name contains a space before the slash, and changing it would leave previously saved
     * accounts behind.
     */
    private static String buildDatabasePath(Context context) {
        File parentFile;
        String path = "";
        // 无论外部存储是否挂载，数据库都放在内部存储
        parentFile = context.getFilesDir();
        path = parentFile.getPath() + "/whale /database/";
        File file =new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        path += "account.db";
        return path;
    }

    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, inserting an existing id fails, and BaseLogin.saveAccount
        // relies on that failure to switch to an update.
        db.execSQL("create table account_table(" +
                "id varchar(50) primary key ," +
                "uid varchar(50) ," +
                "username varchar(50)," +
                "token varchar(50)," +
                "nickname varchar(50)," +
                "openid varchar(50)," +
                "isguest integer(1)," +
                "password varchar(50)," +
                " time integer(13)," +
                "agree integer(1))");
        return;
    }

    /**
     * DATABASE_VERSION is 1, so this is not reached. Raising the version without adding migration
     * steps here would keep the old schema.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
