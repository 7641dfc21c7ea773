/*
 * Plays one sound at a time as a started service. Each start command releases the current player
 * and builds a new MediaPlayer from either the system default ringtone or a raw resource found by
 * name. While the service is alive it is registered on EventBus and handles AudioEventMode
 * operators on the main thread. The stop operator, or a player that could not be created, ends the
 * service.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;

import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.utils.ResourcesUtil;

import de.greenrobot.event.EventBus;


/**
 * 播放 res/raw 里的铃声（rawName）或系统默认铃声（isSystem），isLooping 控制循环。
 * 运行期间通过 EventBus 接收 AudioEventMode："1" 播放，"2" 暂停，"3" 停止并结束服务。
 */
public class AudioPlayService extends Service {

    /**
     * Null when nothing is loaded; there is never more than one player.
     */
    private MediaPlayer mMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isSystem = intent.getBooleanExtra("isSystem", false);
        boolean isLooping = intent.getBooleanExtra("isLooping", false);
        String rawName = intent.getStringExtra("rawName");

        // Releasing first makes a new start command replace the current sound instead of adding a
        // second player.
        release();
        // OverrideUrlUtils 已检查 rawName 在 customer_ringtones 中且有对应的 raw 资源
        if (isSystem) {
            mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        } else {
            // getRawId gives 0 when the name is empty or not found.
            mMediaPlayer = MediaPlayer.create(this, ResourcesUtil.getRawId(this, rawName));
        }

        // MediaPlayer.create returns null when it cannot prepare the source. START_NOT_STICKY
        // keeps the system from restarting the service after it stops itself.
        if (mMediaPlayer == null) {
            // 没有可播放的声音
            stopSelf();
            return START_NOT_STICKY;
        }
        mMediaPlayer.setLooping(isLooping);
        mMediaPlayer.start();
        return START_NOT_STICKY;
    }

    public void onEventMainThread(AudioEventMode audioEventMode) {
        String operator = audioEventMode.getOperator();
        if ("1".equals(operator)) {
            // 暂停后继续，或播放结束后从头再播
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
        } else if ("2".equals(operator)) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        } else if ("3".equals(operator)) {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
            }
            release();
            stopSelf();
        }
    }

    /**
     * Frees the native player and clears the field, so the null checks in the event handler skip a
     * player that has already been released.
     */
    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        release();
    }
}
