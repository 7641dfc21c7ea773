/*
 * Shows a list of download entries in a RecyclerView, with an optional header row that shows the
 * save directory. Each entry row is a swipe layout whose hidden actions are delete and reload;
 * both are passed to a ControlListener along with the entry's list index. The adapter and its
 * caller share the same entry list, and delete removes items from it directly. updata redraws
 * progress on a row already on screen through its existing views, without a full rebind.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.views.DowloadDrawable;

import java.util.List;

public class DownLoadRecyclerViewAdapter2 extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View type returned for position 0 when a header view is set; every other position uses
     * TYPE_NORMAL.
     */
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;
    /**
     * Null means no header row, and getItemCount and getItemViewType then count only list entries.
     */
    private View mHeaderView;
    private Context mContext;
    /**
     * Held by reference, so removals here also change the caller's list, and the reverse.
     */
    private List<DownLoadMode> mDataset;
    private ControlListener controlListener;


    /**
     * In every callback the first argument is the entry's index in mDataset, not its adapter
     * position.
     */
    public static interface ControlListener {
        //暂停下载
        void pause(int delete, DownLoadMode data);

        //开始下载
        void start(int delete, DownLoadMode data);


        //删除文件
        void delete(int delete, DownLoadMode data);


        //重新下载
        void reload(int delete, DownLoadMode data);
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public DownLoadRecyclerViewAdapter2(Context context, List<DownLoadMode> objects) {
        mContext = context;
        mDataset = objects;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // A header holder is made only when a header view exists, so TYPE_HEADER with no header
        // falls through to a normal row.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(mHeaderView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item2, parent, false);
            viewHolder = new SimpleViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            //如果是headview,加载数据
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.tv_title.setText("文件保存路径：\n" + Constants.getDowloadDir(mContext));
        } else if (holder instanceof SimpleViewHolder) {
            // 数据下标，减去Header占用的位置
            final int data = position - 1;
            final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
            // Row 0 is the header, so adapter position 3 maps to entry index 2.
            final DownLoadMode item = mDataset.get(data);
            // PullOut makes the hidden action buttons slide in alongside the row as it is swiped.
            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                }
            });


            //删除
            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the removal, while data still indexes this item
                    // in the list.
                    if (controlListener != null) {
                        controlListener.delete(data, item);
                    }
                    mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                    mDataset.remove(data);
                    // The adapter position is the list index plus one for the header row.
                    notifyItemRemoved(data + 1);
                    // Rows after the removed one get rebound, so their click handlers capture
                    // their new, shifted indices.
                    notifyItemRangeChanged(data + 1, mDataset.size());
                    mItemManger.closeAllItems();
                    Toast.makeText(v.getContext(), "删除 " + viewHolder.tv_name.getText().toString() + "!", Toast.LENGTH_SHORT).show();
                }
            });


            viewHolder.tv_name.setText(item.fileName);
            viewHolder.tv_size.setText(item.getRatio());

            // A new drawable is made on each bind; updata later fetches it from the ImageView and
            // changes it in place.
            DowloadDrawable dowloadDrawable = new DowloadDrawable(mContext);
            // The model's own text is kept only when none of the four state checks below match.
            viewHolder.state.setText(item.getDownLoad_text());

            if (item.downState == DownLoadMode.State_DownLoading) {
                viewHolder.state.setText("下载中");
                dowloadDrawable.setCurrentState(DowloadDrawable.downloading_state);
                dowloadDrawable.setProgress(item.getProgress());
            }

            if (item.downState == DownLoadMode.State_DownLoadOk) {
                viewHolder.state.setText("完成");
                dowloadDrawable.ok();
            }

            if (item.downState == DownLoadMode.State_del) {
                viewHolder.state.setText("失败");
                dowloadDrawable.farils();
            }
            if (item.downState == DownLoadMode.State_wait) {
                viewHolder.state.setText("等待");
                dowloadDrawable.setProgress(item.getProgress());
                dowloadDrawable.waiting();
            }
            viewHolder.progress.setImageDrawable(dowloadDrawable);


            //显示图标
            int downLoadType_icon = item.getDownLoadType_icon();
            // The tag holds the icon resource id last set on this recycled view, so a matching id
            // skips reloading the image.
            Object tag = viewHolder.image_file.getTag();
            if (tag == null || (Integer) tag != downLoadType_icon) {
                viewHolder.image_file.setImageResource(downLoadType_icon);
                viewHolder.image_file.setTag(downLoadType_icon);
            }
            // Reload is enabled only for finished, failed or State_del entries. It stays disabled
            // while an entry is downloading or waiting.
            if (item.downState == DownLoadMode.State_DownLoadOk || item.downState == DownLoadMode.State_Fail || item.downState == DownLoadMode.State_del) {
                viewHolder.tv_reload.setEnabled(true);
            } else {
                viewHolder.tv_reload.setEnabled(false);
            }

            viewHolder.tv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controlListener != null) {
                        // toggle flips the swipe row open or closed, and the reload callback then
                        // runs 500 ms later.
                        viewHolder.swipeLayout.toggle();
                        // new Handler() binds to the looper of the thread running onClick, so the
                        // delayed call runs on that same thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlListener.reload(data, item);
                            }
                        }, 500);
                    }
                }
            });

            // Lets the swipe item manager record this row's open or closed state under its entry
            // index.
            mItemManger.bindView(viewHolder.itemView, data);
        }


    }


    @Override
    public int getItemCount() {
        // One extra row is counted for the header when it is set.
        return mHeaderView == null ? mDataset.size() : mDataset.size() + 1;
    }

    public int getItemViewType(int position) {
        return mHeaderView == null ? TYPE_NORMAL : position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }


    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Tells the RecyclerView that a row was added at position 0, which moves every entry row
        // down by one.
        notifyItemInserted(0);
    }


    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    /**
     * Caches the child views of one download_item2 row so that binding avoids repeated
     * findViewById lookups.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ImageView image_file;
        TextView tv_reload, tv_name, tv_speed, tv_size, tv_delete,state;
        ImageView progress;
        RelativeLayout layout_item;

        public SimpleViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            image_file = (ImageView) itemView.findViewById(R.id.image_file);
            tv_reload = (TextView) itemView.findViewById(R.id.tv_reload);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            progress = (ImageView) itemView.findViewById(R.id.ivDownloadProgress);
            tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
            state=(TextView)itemView.findViewById(R.id.tvState);
        }
    }


    /**
     * Every row uses the same swipe layout id, whatever its position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * position is an adapter position, so it includes the header row, and that row must be laid
     * out on screen at the time of the call. This lets progress refresh often without rebinding
     * the row or resetting its swipe state.
     */
    public void updata(LinearLayoutManager linearLayoutManager, DownLoadMode item, int position) {
        View view = linearLayoutManager.findViewByPosition(position);
        ImageView progress = (ImageView) view.findViewById(R.id.ivDownloadProgress);
        TextView speed = (TextView) view.findViewById(R.id.tv_speed);
        TextView size = (TextView) view.findViewById(R.id.tv_size);

        TextView state=(TextView)view.findViewById(R.id.tvState);
        size.setText(item.getRatio());
        Log.d("main", item.getSpeed() + ",size:" + item.getRatio());
        // The cast depends on onBindViewHolder having set a DowloadDrawable on this ImageView.
        DowloadDrawable drawable = (DowloadDrawable) progress.getDrawable();
        // The state text is always set to downloading here, whatever item.downState holds.
        state.setText("下载中");
        drawable.setCurrentState(DowloadDrawable.downloading_state);
        drawable.setProgress(item.getProgress());
    }

    /**
     * Returns the live list that the adapter reads, so changes to it need matching notify calls.
     */
    public List<DownLoadMode> getmDataset() {
        return mDataset;
    }
}
