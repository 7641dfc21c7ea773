/*
 * Downloads files on a single background thread owned by the service. The thread takes tasks one
 * at a time from the shared DownloadTaskManager queue and resumes each from its saved byte offset
 * with an HTTP Range request. Commands can queue, stop, delete or reload a task. A task that is
 * being downloaded can't be changed directly, so the command records an action; the worker notices
 * it between reads and applies it after download returns. mLock guards the hand-off between
 * commands and the worker. The service stops itself once there is no worker and no running task.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载服务。
 * ACTION_START：一个工作线程依次从 DownloadTaskManager 取任务下载（按 current 断点续传）；
 * ACTION_STOP：暂停；ACTION_DEL：删除文件和记录；ACTION_Reload：清空文件重新下载。
 * 每次状态或进度变化都存进 loadfile.db 并把 DownLoadMode 发到 EventBus（下载中最多约 300ms 一次）。
 */
public class DownLoadFileService extends Service {

    /**
     * Intent actions handled in onStartCommand. EXTRA_MODE carries the DownLoadMode the action
     * applies to; ACTION_START ignores it.
     */
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_DEL = "ACTION_DEL";
    public static final String ACTION_Reload = "ACTION_Reload";
    public static final String EXTRA_MODE = "DownLoadMode";

    /**
     * Outcomes returned by download(). RESULT_SKIP means the task was found already finished in
     * the database, so only an event is posted and nothing is saved.
     */
    private static final int RESULT_OK = 0;
    private static final int RESULT_FAIL = 1;
    private static final int RESULT_STOPPED = 2;
    private static final int RESULT_SKIP = 3;

    /**
     * Minimum milliseconds between progress saves and events during transfer, so the database and
     * EventBus aren't hit for every 8 KB buffer.
     */
    private static final long POST_INTERVAL = 300;

    private DownloadModeDb mDb;
    /**
     * Main-thread handler, so the worker's last idle check runs on the same thread as
     * onStartCommand.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 下面三个字段由 mLock 保护 */
    private final Object mLock = new Object();
    /**
     * Set by ensureWorker and cleared only when the worker finds the queue empty. While it is
     * non-null, no second thread is started.
     */
    private Thread mWorker;
    /**
     * The task currently inside download(). Incoming commands compare against it to decide whether
     * they must be deferred to the worker.
     */
    private DownLoadMode mRunning;
    /** 对正在下载的任务请求的操作：ACTION_STOP / ACTION_DEL / ACTION_Reload，null 表示没有 */
    private volatile String mStopAction;

    @Override
    public void onCreate() {
        super.onCreate();
        // 与 DownLoadManageActivity.initData 相同的数据库配置
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(getApplicationContext()));
        config.setDbVersion(1);
        mDb = DownloadModeDb.getInstance(getApplicationContext(), config);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action that matches no branch, so only the idle check runs.
        String action = intent == null ? null : intent.getAction();
        DownLoadMode mode = null;
        if (intent != null) {
            mode = (DownLoadMode) intent.getSerializableExtra(EXTRA_MODE);
        }

        if (ACTION_START.equals(action)) {
            ensureWorker();
        } else if (ACTION_STOP.equals(action) && mode != null) {
            // The task is removed from the queue before the running check. Once removed, the
            // worker cannot pick it up between these two steps.
            DownLoadMode queued = DownloadTaskManager.getInstance().removeDownloadTask(mode);
            // If the task is running, the stop is left to the worker. A task that was neither
            // queued nor running is left unchanged.
            if (!requestStop(mode, ACTION_STOP) && queued != null) {
                // 只是在排队：移出队列，置为暂停
                queued.downState = DownLoadMode.State_Pause;
                saveAndPost(queued);
            }
        } else if (ACTION_DEL.equals(action) && mode != null) {
            DownLoadMode queued = DownloadTaskManager.getInstance().removeDownloadTask(mode);
            if (!requestStop(mode, ACTION_DEL)) {
                // Uses the queued instance if there is one, otherwise the intent's copy. This way
                // a task that is neither queued nor running still has its file and record removed.
                doDelete(queued != null ? queued : mode);
            }
        } else if (ACTION_Reload.equals(action) && mode != null) {
            DownLoadMode queued = DownloadTaskManager.getInstance().removeDownloadTask(mode);
            if (!requestStop(mode, ACTION_Reload)) {
                // doReload puts the task back in the queue, so a worker must exist to take it.
                // When the task is running, the worker reloads and re-queues it itself, then keeps
                // looping.
                doReload(queued != null ? queued : mode);
                ensureWorker();
            }
        }
        // Stops the service whenever no worker thread exists, whatever the command was. For
        // ACTION_START the worker was created just above, so the service stays alive.
        stopSelfIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * mode 正在下载时记下要做的操作（工作线程在读循环里看到后停止并执行它），返回 true；
     * 否则返回 false，由调用方自己处理。
     */
    private boolean requestStop(DownLoadMode mode, String action) {
        synchronized (mLock) {
            // Matched by equals rather than by reference, so the mode object from the intent need
            // not be the worker's own instance.
            if (mRunning != null && mRunning.equals(mode)) {
                // Overwrites any earlier request, so the last command before the worker reads it
                // wins. For example, STOP followed by DEL ends in a delete.
                mStopAction = action;
                return true;
            }
        }
        return false;
    }

    private void ensureWorker() {
        synchronized (mLock) {
            // Only one worker at a time. A later ACTION_START relies on the existing thread to
            // reach new queue entries.
            if (mWorker == null) {
                mWorker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        work();
                    }
                }, "DownLoadFileService");
                mWorker.start();
            }
        }
    }

    private void stopSelfIfIdle() {
        synchronized (mLock) {
            // mRunning is cleared in the locked block after each download, and mWorker only when
            // the queue is empty. Both must be null before the service stops.
            if (mWorker == null && mRunning == null) {
                stopSelf();
            }
        }
    }

    /** 工作线程：一次下载一个任务，队列空了就结束 */
    private void work() {
        while (true) {
            DownLoadMode mode;
            synchronized (mLock) {
                // Taking the task and setting mRunning in one locked step means a command never
                // sees a task that is neither queued nor running.
                mode = DownloadTaskManager.getInstance().getDownloadTask();
                if (mode == null) {
                    // mWorker is cleared under the same lock as the empty-queue check. A
                    // concurrent ensureWorker then starts a new thread instead of counting on this
                    // one, which is about to exit.
                    mWorker = null;
                    break;
                }
                mRunning = mode;
                // Drops any request left over from the previous task.
                mStopAction = null;
            }

            // Runs outside the lock, so commands are still handled while bytes are being
            // transferred.
            int result = download(mode);

            synchronized (mLock) {
                // A pending action takes priority over the result. A delete or reload is applied
                // even if the transfer had already completed.
                String action = mStopAction;
                mStopAction = null;
                if (ACTION_DEL.equals(action)) {
                    doDelete(mode);
                } else if (ACTION_Reload.equals(action)) {
                    doReload(mode);
                } else if (result == RESULT_OK) {
                    mode.downState = DownLoadMode.State_DownLoadOk;
                    saveAndPost(mode);
                } else if (result == RESULT_STOPPED) {
                    mode.downState = DownLoadMode.State_Pause;
                    saveAndPost(mode);
                } else if (result == RESULT_FAIL) {
                    mode.downState = DownLoadMode.State_Fail;
                    saveAndPost(mode);
                } else {
                    // For RESULT_SKIP, download already copied the finished state from the stored
                    // record, so the event is posted without saving again.
                    EventBus.getDefault().post(mode);
                }
                // Cleared while the lock is still held and after the outcome is saved, so
                // stopSelfIfIdle never sees an idle state in the middle of an update.
                mRunning = null;
            }
        }
        // The worker has already cleared mWorker and is exiting. If a start command created a new
        // worker in the meantime, this check does nothing.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                stopSelfIfIdle();
            }
        });
    }

    /**
     * 在工作线程里下载一个任务。current 和文件长度对得上时用 Range 续传，否则从 0 开始。
     */
    private int download(DownLoadMode mode) {
        // 界面重新打开时会把库里仍是“下载中”的旧记录再排一次；那时它可能已经下载完成了
        if (mode.downState == DownLoadMode.State_DownLoading) {
            DownLoadMode stored = mDb.findDataByUrl(mode.getUrl());
            // Skips only when the stored record has the same id and is finished. Its progress is
            // copied so the posted event shows the completed numbers.
            if (stored != null && stored.id == mode.id && stored.downState == DownLoadMode.State_DownLoadOk) {
                mode.current = stored.current;
                mode.total = stored.total;
                mode.downState = DownLoadMode.State_DownLoadOk;
                return RESULT_SKIP;
            }
        }
        if (TextUtils.isEmpty(mode.getSavePath()) || TextUtils.isEmpty(mode.getUrl())) {
            return RESULT_FAIL;
        }

        HttpURLConnection conn = null;
        InputStream in = null;
        RandomAccessFile raf = null;
        long position = 0;
        try {
            File file = new File(mode.getSavePath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            long current = mode.current;
            // An offset beyond what is on disk can't be resumed, so the download restarts. For
            // example, current 5000 with a 3000-byte file starts from 0.
            if (current < 0 || current > file.length()) {
                current = 0;
            }

            conn = (HttpURLConnection) new URL(mode.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Range is sent only for a non-zero offset; for example, current 4096 sends
            // "bytes=4096-".
            if (current > 0) {
                conn.setRequestProperty("Range", "bytes=" + current + "-");
            }
            int code = conn.getResponseCode();
            // Any status of 400 or above fails the task before the file is opened for writing.
            if (code >= 400) {
                return RESULT_FAIL;
            }
            long contentLength = conn.getContentLengthLong();
            long total;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // A 206 body holds only the remainder, so total is offset plus body length. For
                // example, current 4096 and Content-Length 6000 give 10096. An unknown length (-1)
                // leaves total at 0.
                total = contentLength >= 0 ? current + contentLength : 0;
            } else {
                // 服务器没有按 Range 返回：从头下载
                current = 0;
                // A non-partial reply sends the whole file, so the resume offset is dropped and
                // total is the body length.
                total = contentLength >= 0 ? contentLength : 0;
            }

            raf = new RandomAccessFile(file, "rw");
            // Truncating to current cuts off any bytes past the resume point, or the whole file on
            // a restart. Old data from an earlier attempt can't remain after the new content.
            raf.setLength(current);
            raf.seek(current);
            position = current;

            long now = System.currentTimeMillis();
            mode.current = current;
            mode.total = total;
            mode.oldTimeMillis = now;
            mode.downState = DownLoadMode.State_DownLoading;
            // Saved once before the first read, so listeners see the resolved offset and total
            // right away.
            saveAndPost(mode);
            long lastPost = now;

            in = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Checked after each read but before the write, so on a stop current equals
                // exactly the bytes written; the buffer just read is discarded.
                if (mStopAction != null) {
                    mode.current = position;
                    return RESULT_STOPPED;
                }
                raf.write(buffer, 0, len);
                position += len;
                now = System.currentTimeMillis();
                // Throttled so that all reads within one 300 ms window produce a single save and
                // event, including the updated speed.
                if (now - lastPost >= POST_INTERVAL) {
                    mode.setSpeed(position, now);
                    mode.current = position;
                    mode.oldTimeMillis = now;
                    saveAndPost(mode);
                    lastPost = now;
                }
            }
            // Catches a stop requested after the last buffer was written.
            if (mStopAction != null) {
                mode.current = position;
                return RESULT_STOPPED;
            }
            mode.current = position;
            // When the server gave no length, whatever arrived counts as complete and becomes the
            // total.
            if (total <= 0) {
                mode.total = position;
            } else if (position < total) {
                // 连接提前结束
                return RESULT_FAIL;
            }
            return RESULT_OK;
        } catch (IOException e) {
            e.printStackTrace();
            // Keeps the progress made before the error so a later start can resume from it. If
            // nothing was written, the earlier current is kept.
            if (position > 0) {
                mode.current = position;
            }
            return RESULT_FAIL;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 删除文件和数据库记录，状态 5 */
    private void doDelete(DownLoadMode mode) {
        // Nothing is saved after the state change because the record is gone; the deletion state
        // is only delivered through the event.
        mode.delete(getApplicationContext());
        mDb.delete(mode);
        mode.downState = DownLoadMode.State_del;
        EventBus.getDefault().post(mode);
    }

    /** 清空文件、进度归零、状态 4，保存并重新排队 */
    private void doReload(DownLoadMode mode) {
        if (!TextUtils.isEmpty(mode.getSavePath())) {
            RandomAccessFile raf = null;
            try {
                File file = new File(mode.getSavePath());
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                raf = new RandomAccessFile(file, "rw");
                // A failure to truncate is only logged; the progress is still reset and the task
                // re-queued.
                raf.setLength(0);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        mode.current = 0;
        mode.clearData();
        mode.downState = DownLoadMode.State_wait;
        saveAndPost(mode);
        // Appended to the queue; the caller must make sure a worker exists to take it.
        DownloadTaskManager.getInstance().addDownloadTask(mode);
    }

    /**
     * Every saved state change is also posted, so the database and listeners see the same
     * sequence.
     */
    private void saveAndPost(DownLoadMode mode) {
        mDb.saveOrUpdate(mode);
        EventBus.getDefault().post(mode);
    }
}
