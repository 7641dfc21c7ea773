/*
 * Holds one download record: its URL, byte counts, state, file name and save path, stored as a row
 * of the "download" table, with the values a list row shows. The transient state constants index
 * the text and icon arrays, so downState picks both the label and the icon. Progress, size and
 * speed strings all come from the current and total byte counts. setSavePath must run before the
 * file methods (createFile, fileExists, delete, openFile) use savePath, and openFile hands that
 * file to another app through the FileProvider.
 */
package com.telvolio.webapp.modes;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.utils.Utils;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

@Table(name = "download")
public class DownLoadMode implements Serializable {


    /**
     * The state values 0 to 5 double as indexes into DownLoadStates and DownLoadStateIcons, so
     * their order must match those arrays.
     */
    @Transient
    public static final int State_Fail = 0;  //失败
    @Transient
    public static final int State_Pause = 1; //暂停
    @Transient
    public static final int State_DownLoading = 2; //下载中...
    @Transient
    public static final int State_DownLoadOk = 3;  //下载完成
    @Transient
    public static final int State_wait = 4;  //等待
    @Transient
    public static final int State_del = 5;  //已删除


    /**
     * Has five labels for states 0 to 4; State_del (5) has no entry here, so getDownLoad_text
     * handles it before indexing.
     */
    @Transient
    public final String[] DownLoadStates = new String[]{"失败", "继续", "暂停", "完成", "等待"};
    /**
     * Has six icons, one per state 0 to 5, so getDownLoad_icon can index it with any defined
     * downState.
     */
    @Transient
    public final int[] DownLoadStateIcons = new int[]{R.mipmap.local_down_fail, R.mipmap.local_down_start, R.mipmap.local_down_pause, R.mipmap.local_down_ok, R.mipmap.local_down_pause, R.mipmap.local_down_del_ok};
    /**
     * 0 means no icon chosen yet; getDownLoadType_icon fills and caches it on first use.
     */
    @Transient
    public int downLoadType_icon = 0;
    @Transient
    public int downLoadState_icon = DownLoadStateIcons[2];
    @Transient
    public String downLoad_text = "";

    @Transient
    private String speed = "";
    /**
     * Stored state; new records start waiting.
     */
    public int downState = State_wait;

    @Transient
    public final int[] DownLoadType_icons = new int[]{
            R.mipmap.local_down_type_doc,
            R.mipmap.local_down_type_excl,
            R.mipmap.local_down_type_pdf,
            R.mipmap.local_down_type_ppt,
            R.mipmap.local_down_type_war,
            R.mipmap.local_down_type_video,
            R.mipmap.local_down_type_audio,
            R.mipmap.local_down_type_other
    };


    /**
     * Uses long arithmetic, multiplying before dividing; for example current 512 and total 2048
     * give 51200 / 2048 = 25. A zero total gives 0 instead of dividing by zero.
     */
    public int getProgress() {
        return (int) (total == 0 ? 0 : current * 100 / total);
    }


    /**
     * Finished or deleted records show only the total, for example total 3145728 gives "大小:3.00M";
     * other states show "current/total" in MiB with two decimals.
     */
    public String getRatio() {
        return downState == State_DownLoadOk || downState == State_del ? "大小:" + String.format("%.2f", (total * (1.0) / 1024 / 1024)) + "M" : String.format("%.2f", (current * (1.0) / 1024 / 1024)) + "M" + "/" + String.format("%.2f", (total * (1.0) / 1024 / 1024)) + "M";
    }

    /**
     * Speed is the bytes gained since the stored current, over the seconds since oldTimeMillis;
     * for example 2097152 more bytes after 1000 ms gives "2.000M/s". This method writes neither
     * field, so they still hold the previous sample when it runs.
     */
    public void setSpeed(long current, long currentTimeMillis) {

        if (oldTimeMillis == 0) {
            speed = "0 M/s";
        } else {
            double mValue = (currentTimeMillis - oldTimeMillis) / 1000.0;
            double down_speed = (current - this.current) / ((1024 * 1024) * mValue);
            speed = String.format("%.3f", down_speed) + "M/s";
        }
    }

    /**
     * Speed only shows while downloading; every other state gets an empty string.
     */
    public String getSpeed() {
        return downState == State_DownLoading ? speed : "";
    }

    public String getTotalStr() {
        return "大小:" + String.format("%.2f", (total * (1.0) / 1024 / 1024)) + "M";
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String url;

    public long total;

    public long current;

    public long id;
    /**
     * Time of the previous speed sample; 0 makes setSpeed report "0 M/s".
     */
    @Transient
    public long oldTimeMillis;

    public String fileName;

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Resets the counters first, then removes the saved file. It returns false when there is no
     * path, no file, or the delete fails. The context is not used.
     */
    public boolean delete(Context mcontext) {
        clearData();
        boolean falg = false;
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists()) {
                falg = file.delete();
            }
        }

        return falg;
    }

    public boolean fileExists() {
        boolean falg = false;
        if (!TextUtils.isEmpty(savePath)) {
            File file = new File(savePath);
            if (file.exists()) {
                falg = true;
            }
        }
        return falg;
    }


    /**
     * Needs savePath set, since new File with a null path throws NullPointerException; an
     * IOException from createNewFile is printed and ignored.
     */
    public void createFile() {

        File file = new File(savePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * current is not reset here, only the time sample, total and state.
     */
    public void clearData() {
        oldTimeMillis = 0;
        total = 0;
        downState = State_wait;
    }

    /**
     * Needs fileName set; spaces are stripped, so "my file.pdf" is saved as "myfile.pdf" in the
     * download directory.
     */
    public void setSavePath(Context context) {
        String dowloadDir = Constants.getDowloadDir(context);
        savePath = dowloadDir + File.separator + fileName.replace(" ", "");
    }

    public String getSavePath() {
        return savePath;
    }

    public String getDownLoad_text() {
        return downState == State_del ? "已经删除" : DownLoadStates[downState];
    }

    public int getDownLoad_icon() {
        return DownLoadStateIcons[downState];
    }

    private String savePath;
    private String mimetype;

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    /**
     * Any exception, such as no app for the MIME type or a path outside the provider's roots, ends
     * in a toast instead of a crash.
     */
    public void openFile(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        try {
            // The viewer gets the file as a content: URI from the app's FileProvider.
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(savePath)), mimetype);
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.showToast(context, "未发现可以打开的软件");
        }
    }


    /**
     * Two records are equal when both id and url match; url must be non-null on this object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownLoadMode that = (DownLoadMode) o;

        return id == that.id && url.equals(that.url);

    }

    /**
     * Built from the same id and url as equals, so equal records hash alike; a null url throws
     * here.
     */
    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    /**
     * The checks run in order on the lower-cased name, so the first match wins: "docs.pdf" gets
     * the document icon because "doc" is tested before "pdf".
     */
    public int getDownLoadType_icon() {

        if (downLoadType_icon == 0) {
            if (TextUtils.isEmpty(fileName)) {
                downLoadType_icon = R.mipmap.local_down_type_other;
            } else if (fileName.toLowerCase().contains("doc")) {
                downLoadType_icon = R.mipmap.local_down_type_doc;
            } else if (fileName.toLowerCase().contains("excel") || fileName.toLowerCase().contains("xls")) {
                downLoadType_icon = R.mipmap.local_down_type_excl;
            } else if (fileName.toLowerCase().contains("pdf")) {
                downLoadType_icon = R.mipmap.local_down_type_pdf;
            } else if (fileName.toLowerCase().contains("ppt")) {
                downLoadType_icon = R.mipmap.local_down_type_ppt;
            } else if (fileName.toLowerCase().contains("war") || fileName.toLowerCase().contains("zip") || fileName.toLowerCase().contains("rar")) {
                downLoadType_icon = R.mipmap.local_down_type_war;
            } else if (fileName.toLowerCase().contains("video")) {
                downLoadType_icon = R.mipmap.local_down_type_video;
            } else if (fileName.toLowerCase().contains("audio") || fileName.toLowerCase().contains("mp3")) {
                downLoadType_icon = R.mipmap.local_down_type_audio;
            } else {
                downLoadType_icon = R.mipmap.local_down_type_other;
            }
        }

        return downLoadType_icon;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;

    }
}
