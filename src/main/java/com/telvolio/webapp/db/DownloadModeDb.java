/*
 * Gives the rest of the app one place to look up DownLoadMode records by url, insert them, save or
 * update them, list them and delete them, all through a single xUtils DbUtils handle.
 */
package com.telvolio.webapp.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.telvolio.webapp.modes.DownLoadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录数据库（loadfile.db 的 download 表）。
 * 单例：第一次调用时用传入的 DaoConfig 打开数据库，之后的调用沿用同一个。
 * 下载服务的工作线程和界面线程都会访问，所以方法都加了同步。
 * DbException 在这里捕获并打印，调用方不用处理。
 */
public class DownloadModeDb {

    private static DownloadModeDb mInstance;

    /**
     * Every method uses this one handle, and the synchronized instance methods lock the singleton,
     * so no two database calls run at the same time.
     */
    private final DbUtils dbUtils;

    private DownloadModeDb(DbUtils.DaoConfig config) {
        dbUtils = DbUtils.create(config);
    }

    /**
     * The method is synchronized on the class, so two threads calling it at once cannot create two
     * instances.
     */
    public static synchronized DownloadModeDb getInstance(Context context, DbUtils.DaoConfig config) {
        if (mInstance == null) {
            mInstance = new DownloadModeDb(config);
        }
        return mInstance;
    }

    /**
     * 按下载地址查找记录，没有时返回 null。
     */
    public synchronized DownLoadMode findDataByUrl(String url) {
        try {
            // findFirst returns a single row, so if several records share a url only one is found.
            return dbUtils.findFirst(Selector.from(DownLoadMode.class).where("url", "=", url));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // null means either that no row matched or that the query failed; callers cannot tell
        // these apart.
        return null;
    }

    /**
     * 插入一条新记录，并把生成的 id 写回 downLoadMode.id。
     */
    public synchronized void saveBindingId(DownLoadMode downLoadMode) {
        try {
            dbUtils.saveBindingId(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveOrUpdate(DownLoadMode downLoadMode) {
        try {
            dbUtils.saveOrUpdate(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 全部记录，出错或没有记录时返回空列表。
     */
    public synchronized List<DownLoadMode> findAll() {
        try {
            List<DownLoadMode> list = dbUtils.findAll(DownLoadMode.class);
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A fresh empty list lets callers iterate without a null check.
        return new ArrayList<>();
    }

    public synchronized void delete(DownLoadMode downLoadMode) {
        try {
            dbUtils.delete(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
