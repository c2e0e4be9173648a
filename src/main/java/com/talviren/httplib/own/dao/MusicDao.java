/*
 * Stores per-user music entries as MusicDto rows in a local SQLite database opened through xUtils,
 * and walks them as a circular list. Every query filters by userId, so one user's entries are not
 * mixed with another's. Rows are matched for updates by the musicId and userId pair, while
 * navigation follows the row id column. DbException is caught, printed and swallowed, so reads can
 * return null and writes can do nothing.
 */
package com.talviren.httplib.own.dao;

import android.content.Context;
import android.util.Log;

import com.talviren.httplib.own.dto.MusicDto;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MusicDao implements DbManager.DbUpgradeListener {
    /**
     * Changing this number makes xUtils call onUpgrade on an existing database, which drops the
     * music table and discards every saved entry.
     */
    private final int dbVersion = 16;
    private DbManager db = null;

    public MusicDao(Context context) {
        File dbFile = context.getDatabasePath("t_music_info.db");
        if (!dbFile.exists()) {
            dbFile.mkdirs();
        }
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("t_music_info.db")
                .setDbDir(dbFile)
                .setDbVersion(dbVersion)
                .setDbUpgradeListener(this);
        try {
            // If opening fails, the exception is only printed and db stays null.
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteById(int userId, int musicId) {
        try {
            db.delete(MusicDto.class, WhereBuilder.b("musicId", "=", musicId).and("userId", "=", userId));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<MusicDto> findAll(int userId) {
        List<MusicDto> result = null;
        try {
            result = db.selector(MusicDto.class).where(WhereBuilder.b("userId", "=", userId)).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Matches on the given dto's musicId plus userId, not on its row id. A null dto returns null
     * without touching the database.
     */
    public MusicDto findById(int userId, MusicDto musicDto) {
        MusicDto result = null;
        try {
            if (musicDto == null) {
                result = null;
            } else {
                result = db.selector(MusicDto.class).where(WhereBuilder.b("musicId", "=", musicDto.getMusicId()).and("userId", "=", userId)).findFirst();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Ascending id order with id above lastId picks the nearest higher row, wrapping to the user's
     * first row when there is none. For user 7 with ids 3, 5 and 9, lastId 5 gives 9 and lastId 9
     * wraps. A user with no rows gets null.
     */
    public MusicDto findNext(int userId, int lastId) {
        MusicDto musicDto=null;
        try {
          musicDto=db.selector(MusicDto.class).orderBy("id",false).where(WhereBuilder.b("id",">",lastId).and("userId","=",userId)).findFirst();
            if (musicDto==null)
            {
                // wrap around to the user's first entry
                musicDto=db.selector(MusicDto.class).where("userId","=",userId).findFirst();

            }
            Log.d(getClass().getCanonicalName(), "findNext: musicDto="+musicDto);
        }
        catch (DbException e)
        {
            e.printStackTrace();

        }
        return musicDto;
    }
    /**
     * Descending order with id below lastId picks the nearest lower row, so with ids 3, 5 and 9,
     * lastId 5 gives 3. With lastId 3 it falls back to the last element of findAll's list, or null
     * if the user has no rows.
     */
    public MusicDto findPrevious(int userId,int lastId){
        MusicDto musicDto=null;
        try {
         musicDto=   db.selector(MusicDto.class).orderBy("id",true).where(WhereBuilder.b("id","<",lastId).and("userId","=",userId)).findFirst();
            if (musicDto==null)
            {
                // wrap around to the user's last entry
                List<MusicDto> musicDtos=findAll(userId);
                if (musicDtos!=null&&!musicDtos.isEmpty())
                {
                    musicDto=musicDtos.get(musicDtos.size()-1);
                }
            }
        }
        catch (DbException e)
        {
            e.printStackTrace();
        }
        return musicDto;
    }

    @Override
    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
        try {
            db.dropTable(MusicDto.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an existing row's id onto the incoming dto so that db.update overwrites that row. For
     * example, a stored row with id 3 for user 7 and music 42 is rewritten in place rather than
     * duplicated. When no row matches, a new row is saved.
     */
    public void saveOrUpdate(MusicDto musicDto) {
        try {
            MusicDto mi = findById(musicDto.getUserId(), musicDto);
            if (mi != null) {
                musicDto.setId(mi.getId());
                db.update(musicDto);
            } else {
                db.save(musicDto);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
