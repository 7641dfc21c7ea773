/*
 * Lists download records from a local xUtils database and drives DownLoadFileService. initView,
 * which BaseActivity calls first, registers for EventBus and builds the RecyclerView with a
 * header, so a row's adapter position is its list index plus one. initData opens the database,
 * creates or revives a record for a URL passed in the intent, loads all records, queues the
 * waiting and downloading ones in DownloadTaskManager and starts the service. The adapter's
 * delete, reload, start and pause callbacks send actions to the service. State changes return as
 * DownLoadMode events on the main thread, which replace the list entry and refresh its row.
 */
package com.telvolio.webapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.adapter.DownLoadRecyclerViewAdapter;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.lidroid.xutils.DbUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManageActivity extends BaseActivity implements DownLoadRecyclerViewAdapter.ControlListener{
    private RelativeLayout mNavLayout;
    private TextView mTitle;
    private ImageView mBackAction;
    private RecyclerView recycler_view;
    private LinearLayoutManager linearLayoutManager;

    private int old_Position=-1;

    private DownLoadRecyclerViewAdapter mAdapter;
    private final String savepath = "下载文件的存放路径为：";


    /**
     * Starts as an unshown ProgressDialog from initView and is replaced by each delete();
     * onDestroy dismisses whichever one is current.
     */
    ProgressDialog dialog = null;

    private DbUtils.DaoConfig config;


    /**
     * This list is handed to the adapter at construction; initData fills it and onEventMainThread
     * replaces its entries.
     */
    private List<DownLoadMode> downLoadModes = new ArrayList<>();

    /**
     * Launches with no extras, so initData's url is empty: no record is created and the screen
     * just lists the stored ones.
     */
    public static void openDownLoadManageActivity(Context context) {
        Intent intent = new Intent(context, DownLoadManageActivity.class);
        context.startActivity(intent);


    }

    @Override
    public void initView() {
        super.initView();
        // Registered inside onCreate, before initData can post anything, and unregistered in
        // onDestroy; events arrive at onEventMainThread.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_download_manage);

        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        mTitle = (TextView) findViewById(R.id.navTitle);


        // Applied without checking is_nav, so the bar gets color 0 (transparent) when navigation
        // is off, because mNavColor is then never assigned.
        mNavLayout.setBackgroundColor(mNavColor);

        mBackAction = (ImageView) findViewById(R.id.ivBack);
        mBackAction.setImageResource(ResourcesUtil.getMipmapId
                (this, getString(R.string.nav_back_icon)));
        mBackAction.setVisibility(View.VISIBLE);
        mBackAction.setOnClickListener(this);
        mTitle.setText("下载管理");
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);

        dialog = new ProgressDialog(mcontext);


        linearLayoutManager = new LinearLayoutManager(this);

        recycler_view.setLayoutManager(linearLayoutManager);


        //设置item增加/移除动画
        recycler_view.setItemAnimator(new DefaultItemAnimator());


        mAdapter = new DownLoadRecyclerViewAdapter(this, downLoadModes);

        // The swipe library's Single mode allows only one row to be swiped open at a time.
        mAdapter.setMode(Attributes.Mode.Single);
        mAdapter.setControlListener(this);
        // 设置头部
        View header = LayoutInflater.from(this).inflate(R.layout.download_heard, recycler_view, false);
        // The header takes adapter position 0, which is why onEventMainThread adds 1 to list
        // indexes.
        mAdapter.setHeaderView(header);

        recycler_view.setAdapter(mAdapter);
        recycler_view.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change closes every open swipe row.
                mAdapter.closeAllItems();
            }
        });


    }

    @Override
    public void initData() {
        super.initData();

        // Every DownloadModeDb.getInstance call below gets this same config, meaning version 1 of
        // loadfile.db in the app's download directory.
        config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(getApplicationContext()));  //保存到应用自己的目录下
        config.setDbVersion(1);

        String url = getIntent().getStringExtra("URL");
        String mimetype = getIntent().getStringExtra("mimetype");
        String fileName = getIntent().getStringExtra("fileName");
        // contentLength is 0 when the caller did not supply it.
        long contentLength=getIntent().getLongExtra("contentLength",0l);


        if (!TextUtils.isEmpty(url)) {
            // Looking up the URL first reuses an existing record instead of adding a second row
            // for the same file.
            DownLoadMode downLoadMode = DownloadModeDb.getInstance(mcontext, config).findDataByUrl(url);
            if (downLoadMode == null) {
                downLoadMode = new DownLoadMode();
                downLoadMode.oldTimeMillis = System.currentTimeMillis();
                downLoadMode.setUrl(url);
                downLoadMode.total=contentLength;
                downLoadMode.setMimetype(mimetype);
                downLoadMode.setFileName(fileName);
                downLoadMode.setSavePath(mcontext);
                downLoadMode.downState=DownLoadMode.State_wait;
                // 如果开始下载 创建文件
                downLoadMode.createFile();
                DownloadModeDb.getInstance(mcontext, config).saveBindingId(downLoadMode);
            } else {


                // Paused and deleted records go back to waiting, and a deleted one also gets its
                // file recreated. Any other state is saved unchanged.
                if (downLoadMode.downState == DownLoadMode.State_Pause) {
                    downLoadMode.downState = DownLoadMode.State_wait;
                } else if (downLoadMode.downState == DownLoadMode.State_del) {
                    downLoadMode.downState = DownLoadMode.State_wait;
                    downLoadMode.createFile();
                }

                DownloadModeDb.getInstance(mcontext, config).saveOrUpdate(downLoadMode);

            }

        }

        // Loaded after the save above, so a new or revived record is included.
        List<DownLoadMode> tempdownLoadModes = DownloadModeDb.getInstance(mcontext, config).findAll();
        if (tempdownLoadModes != null && tempdownLoadModes.size() > 0) {
            downLoadModes.addAll(tempdownLoadModes);

        }
        mAdapter.notifyDataSetChanged();


        // Records still marked downloading or waiting, such as ones left over from an earlier
        // session, are queued again in the task manager.
        for (int i = 0; i < downLoadModes.size(); i++) {

            DownLoadMode downLoadMode = downLoadModes.get(i);

            if (downLoadMode.downState == DownLoadMode.State_DownLoading || downLoadMode.downState == DownLoadMode.State_wait) {

                DownloadTaskManager.getInstance().addDownloadTask(downLoadMode);

            }

        }
        // With null, only ACTION_START is sent; no record is reset or posted.
        start(null);


    }

     /**
      * With a record, its progress data is cleared, it is set to waiting and queued, and the post
      * refreshes its row through onEventMainThread. The service start runs in both cases.
      */
     private void start(DownLoadMode downLoadMode){
         if(downLoadMode!=null) {


             downLoadMode.clearData();
             downLoadMode.downState=DownLoadMode.State_wait;
             DownloadTaskManager.getInstance().addDownloadTask(downLoadMode);
             EventBus.getDefault().post(downLoadMode);
         }
         Intent intent = new Intent(mcontext, DownLoadFileService.class);
         intent.setAction(DownLoadFileService.ACTION_START);
         mcontext.startService(intent);
        }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        // Leaving the screen also calls exitDownLoad on the shared DownloadTaskManager.
        DownloadTaskManager.getInstance().exitDownLoad();

    }


    public void onEventMainThread(final DownLoadMode downLoadMode) {

        // State 5 dismisses the delete progress dialog that delete() showed.
        if(downLoadMode.downState==DownLoadMode.State_del && dialog!=null){
            dialog.dismiss();
        }
        // indexOf relies on how DownLoadMode compares for equality; a record not in the dataset
        // gives -1 and the event is ignored.
        int index = mAdapter.getmDataset().indexOf(downLoadMode);
        if (index != -1) {
            // The received instance replaces the one stored at the same index, so the list holds
            // the latest state.
            downLoadModes.remove(index);
            downLoadModes.add(index, downLoadMode);
            // Progress events only update rows on screen through adapter.updata. For example,
            // index 2 is adapter position 3, which is updated only if it lies between the first
            // and last visible positions.
            if (downLoadMode.downState == DownLoadMode.State_DownLoading) {
                int fristPos =linearLayoutManager.findFirstVisibleItemPosition();


                int lastPos = linearLayoutManager.findLastVisibleItemPosition();
                // 校正索引偏移，因为加入Header ,索引需要加1
                if ((index+1) >= fristPos && (index+1) <= lastPos) {
                    mAdapter.updata(linearLayoutManager, downLoadMode,index+1);
                }
            } else {
                // Events for other states rebind just that one row, again shifted by the header.
                mAdapter.notifyItemRangeChanged(index+1, 1);
            }

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            default:
                break;
        }
    }
    /*popu 操作回调*/

    @Override
    public void delete(int position,final DownLoadMode downLoadMode) {

        // The dialog field is replaced here and is dismissed when a state 5 event arrives.
        dialog = ProgressDialog.show(mcontext, "提示", "请稍等正在删除...");
        // Deletion is left to the service; the record travels in EXTRA_MODE, and the dialog shown
        // above closes when the matching state event comes back.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_DEL);
        intent.putExtra(DownLoadFileService.EXTRA_MODE, downLoadMode);
        mcontext.startService(intent);



    }

    @Override
    public void reload(int position,final DownLoadMode downLoadMode) {

        // Reload is handed to the service with the record in EXTRA_MODE.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_Reload);
        intent.putExtra(DownLoadFileService.EXTRA_MODE, downLoadMode);
        mcontext.startService(intent);

    }


    @Override
    public void start(int position,final DownLoadMode downLoadMode) {
        // The position is not used; the record alone is reset, queued and the service started.
        start(downLoadMode);

    }

    @Override
    public void pause(int position,final DownLoadMode downLoadMode) {
        // Pausing sends ACTION_STOP with the record in EXTRA_MODE.
        Intent intent = new Intent(mcontext, DownLoadFileService.class);
        intent.setAction(DownLoadFileService.ACTION_STOP);
        intent.putExtra(DownLoadFileService.EXTRA_MODE, downLoadMode);
        mcontext.startService(intent);


    }
}
