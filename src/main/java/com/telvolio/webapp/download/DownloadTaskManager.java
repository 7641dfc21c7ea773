/*
 * Keeps one process-wide first-in-first-out list of pending download tasks. Producers call
 * addDownloadTask, and a consumer polls getDownloadTask until it returns null. removeDownloadTask
 * and exitDownLoad drop entries that are still waiting. Every queue method is synchronized on the
 * single instance, so adds and takes from different threads do not interleave.
 */
package com.telvolio.webapp.download;

import com.telvolio.webapp.modes.DownLoadMode;

import java.util.LinkedList;

/**
 * 等待下载的任务队列（先进先出），DownLoadFileService 的工作线程从这里一个个取任务。
 * 相同的任务（DownLoadMode.equals：id + url）只排一次。
 */
public class DownloadTaskManager {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DownloadTaskManager mInstance;

    private final LinkedList<DownLoadMode> mQueue = new LinkedList<>();

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadTaskManager();
        }
        return mInstance;
    }

    public synchronized void addDownloadTask(DownLoadMode downLoadMode) {
        // The duplicate check goes through contains, which uses equals, so it costs O(n) in the
        // queue length; a null task is ignored silently.
        if (downLoadMode != null && !mQueue.contains(downLoadMode)) {
            mQueue.add(downLoadMode);
        }
    }

    /**
     * 取出下一个任务，队列为空时返回 null。
     */
    public synchronized DownLoadMode getDownloadTask() {
        return mQueue.poll();
    }

    /**
     * 把与 downLoadMode 相同的任务移出队列，返回队列里原来的那个对象（没有时返回 null）。
     */
    public synchronized DownLoadMode removeDownloadTask(DownLoadMode downLoadMode) {
        int index = mQueue.indexOf(downLoadMode);
        if (index == -1) {
            return null;
        }
        return mQueue.remove(index);
    }

    /**
     * 清空等待队列（正在下载的任务不受影响）。
     */
    public synchronized void exitDownLoad() {
        mQueue.clear();
    }
}
