/*
 * Keeps UserInfoDto records in their own SQLite database file through xUtils, apart from the music
 * database, with its own version number and the same drop-on-upgrade handling. Failures are
 * printed and swallowed, so reads return null and writes silently do nothing.
 */
package com.talviren.httplib.own.dao;

import android.content.Context;

import com.talviren.httplib.own.dto.UserInfoDto;

import java.io.File;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class UserDao implements DbManager.DbUpgradeListener {
    /**
     * A change here triggers onUpgrade, which drops the user table and every stored user record.
     */
    private final int dbVersion = 5;
    private DbManager db = null;

    public UserDao(Context context) {
        File dbFile = context.getDatabasePath("t_user_info.db");
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("t_user_info.db")
                .setDbDir(dbFile)
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(this);
        try {
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            db.delete(UserInfoDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public UserInfoDto findFirst() {
        UserInfoDto result = null;
        try {
            result = db.findFirst(UserInfoDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        try {
            db.dropTable(UserInfoDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the insert-or-update choice to xUtils, which decides by the entity's id column,
     * unlike MusicDao's lookup by musicId and userId.
     */
    public void saveOrUpdate(UserInfoDto userInfoDto) {
        try {
            db.saveOrUpdate(userInfoDto);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
