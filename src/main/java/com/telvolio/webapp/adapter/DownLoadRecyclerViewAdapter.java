/*
 * A RecyclerView swipe adapter that lists DownLoadMode downloads, with an optional header at
 * adapter position 0 that shows the download directory. Each row is a SwipeLayout that shows the
 * file icon, name, speed, size ratio and progress, and has delete and reload actions behind the
 * swipe. Taps are routed through ControlListener by the item's download state, except that
 * finished files are opened directly. Rows map to list indexes one below their adapter position.
 * updata repaints a row already on screen in place, without rebinding, using the layout manager's
 * view for that position. mItemManger, from RecyclerSwipeAdapter, keeps track of which swipe
 * layouts are open.
 */
package com.telvolio.webapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * RecyclerView的适配器
 * 添加头布局
 */
public class DownLoadRecyclerViewAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;


    private Context mContext;
    /**
     * The caller's list itself, held by reference; delete removes entries from it, and getmDataset
     * hands the same list back.
     */
    private List<DownLoadMode> mDataset;
    /**
     * Null until setHeaderView is called; while null, getItemCount equals the list size and every
     * position is TYPE_NORMAL.
     */
    private View mHeaderView;
    private ControlListener controlListener;
    public void setControlListener( ControlListener controlListener){
        this.controlListener = controlListener;
    }

    public DownLoadRecyclerViewAdapter(Context context, List<DownLoadMode> objects){
        this.mContext = context;
        mDataset = objects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the single mHeaderView instance; every other type inflates a new
        // download_item row.
        if(mHeaderView != null && viewType == TYPE_HEADER)
        {
            return new HeaderViewHolder(mHeaderView);
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false);
        RecyclerView.ViewHolder holder = new SimpleViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int adapterPosition) {

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = ((HeaderViewHolder) holder);
            // The header text is a fixed label followed by Constants.getDowloadDir for this
            // context.
            headerHolder.tv_title.setText("文件保存路径：\n"+Constants.getDowloadDir(mContext)+"");
        } else if (holder instanceof SimpleViewHolder) {
            // The header takes adapter position 0, so adapter position 3 binds list index 2.
            final int position = adapterPosition - 1;
            final SimpleViewHolder viewHolder = (SimpleViewHolder) holder;
            final DownLoadMode item = mDataset.get(position);

            viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            viewHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                }
            });

            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told about the deletion first, with the list index and item,
                    // and only then is the row removed from the swipe manager and the list.
                    // notifyItemRemoved adds 1 for the header, so deleting index 2 removes adapter
                    // row 3. The range change makes the rows below rebind, because each click
                    // handler holds the index it was bound with.
                    if (controlListener != null ){controlListener.delete( position, item);}
                    mItemManger.removeShownLayouts(viewHolder.swipeLayout);
                    mDataset.remove(position);
                    notifyItemRemoved(position+1);
                    notifyItemRangeChanged(position+1, mDataset.size());
                    mItemManger.closeAllItems();
                    Toast.makeText(v.getContext(), "删除 " + viewHolder.tv_name.getText().toString() + "!", Toast.LENGTH_SHORT).show();
                }
            });

            viewHolder.tv_name.setText(item.fileName);
            viewHolder.tv_speed.setText(item.getSpeed());
            viewHolder.progress_bar.setProgress(item.getProgress());
            // Finished and deleted downloads hide the progress bar; every other state shows it.
            if (item.downState == DownLoadMode.State_DownLoadOk || item.downState == DownLoadMode.State_del) {
                viewHolder.progress_bar.setVisibility(View.GONE);
            } else {
                viewHolder.progress_bar.setVisibility(View.VISIBLE);
            };
            viewHolder.tv_size.setText(item.getRatio());
            // The control icon is drawn above the control text, as the top compound drawable.
            Drawable drawable = ContextCompat.getDrawable(mContext, item.getDownLoad_icon());
            viewHolder.tv_control.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
            viewHolder.tv_control.setText(item.getDownLoad_text());
            viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener nothing happens, not even opening a finished file. Paused
                    // or failed items start, downloading or waiting items pause, and deleted items
                    // only show a toast.
                    if (controlListener != null ){
                        if ( item.downState == DownLoadMode.State_DownLoadOk) {
                            item.openFile(mContext);
                        } else if ( item.downState == DownLoadMode.State_Pause||item.downState == DownLoadMode.State_Fail) {
                            controlListener.start( position, item);
                        } else if ( item.downState == DownLoadMode.State_DownLoading||item.downState == DownLoadMode.State_wait) {
                            controlListener.pause( position, item);
                        } else if(item.downState == DownLoadMode.State_del) {
                            Utils.showToast(mContext, "文件已经删除，请重新下载或是删除");
                        }
                    }
                }
            });

            int resId = item.getDownLoadType_icon();
            Object imgRes = viewHolder.image_file.getTag();
            // The tag records the icon resource last set on this ImageView, so a recycled row only
            // sets the image again when the id differs.
            if (imgRes == null || ((int) imgRes) != resId) { //利用setTag方法也可以防止图片没加载出来前图片错乱
                viewHolder.image_file.setImageResource(resId);
                viewHolder.image_file.setTag(resId);
            }

            // Reload is only enabled for finished, failed or deleted downloads.
            if (item.downState == DownLoadMode.State_DownLoadOk||item.downState == DownLoadMode.State_Fail||item.downState == DownLoadMode.State_del) {
                viewHolder.tv_reload.setEnabled(true);
            } else {
                viewHolder.tv_reload.setEnabled(false);
            }
            viewHolder.tv_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (controlListener != null ){
                        // The swipe layout is toggled first, and reload runs 500 ms later on a
                        // Handler bound to the current thread's Looper.
                        viewHolder.swipeLayout.toggle();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                controlListener.reload( position, item);
                            }
                        }, 500);
                    }
                }
            });
            // Registers the row's swipe state with the item manager under its list index.
            mItemManger.bindView(viewHolder.itemView, position);
        }
    }

    @Override
    public int getItemCount() {
        // Without a header the count is the list size; with one it is one more.
        if (mHeaderView == null)
        {
            return mDataset.size();
        }
        return mDataset.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    public void setHeaderView(View headerView)
    {
        mHeaderView = headerView;
        // Inserting at 0 moves every existing row down one adapter position.
        notifyItemInserted(0);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row's swipe layout uses the same id, R.id.swipe, which matches the lookup in
        // SimpleViewHolder.
        return R.id.swipe;
    }

    /**
     * Takes the view that the layout manager currently has at itemPosition, an adapter position
     * that counts the header, and sets speed, progress, ratio and control widgets on it directly
     * rather than through notifyItemChanged.
     */
    public void updata(LinearLayoutManager linearLayoutManager, DownLoadMode item, int itemPosition){
        View view = linearLayoutManager.findViewByPosition(itemPosition);
        ProgressBar progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
        TextView tv_speed = (TextView) view.findViewById(R.id.tv_speed);
        TextView tv_size = (TextView) view.findViewById(R.id.tv_size);
        TextView tv_control = (TextView) view.findViewById(R.id.tv_control);
        TextView tv_reload = (TextView) view.findViewById(R.id.tv_reload);

        tv_speed.setText( item.getSpeed());
        Log.d("main", item.getSpeed());
        progress_bar.setProgress( item.getProgress());
        // In this path only a finished download hides the progress bar.
        if (item.downState == DownLoadMode.State_DownLoadOk) {
            progress_bar.setVisibility(View.GONE);
        }else {
            progress_bar.setVisibility(View.VISIBLE);
        };
        tv_size.setText( item.getRatio());
        Drawable drawable = ContextCompat.getDrawable(mContext, item.getDownLoad_icon());
        tv_control.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
        tv_control.setText( item.getDownLoad_text());

        // Reload is enabled for finished or failed downloads.
        if (item.downState == DownLoadMode.State_DownLoadOk||item.downState == DownLoadMode.State_Fail) {
            tv_reload.setEnabled(true);
        } else {
            tv_reload.setEnabled(false);
        }
    }

    public List<DownLoadMode> getmDataset() {
        return mDataset;
    }

    /**
     * Holder for the header row, whose tv_title shows the download directory.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * Holds a download row's widgets, found once when the holder is created so that binding does
     * no lookups.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        ImageView image_file;
        TextView tv_reload;
        TextView tv_name;
        ProgressBar progress_bar;
        TextView tv_speed;
        TextView tv_size;
        TextView tv_control;
        TextView tv_delete;
        RelativeLayout layout_item;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            image_file = (ImageView) itemView.findViewById(R.id.image_file);
            tv_reload = (TextView) itemView.findViewById(R.id.tv_reload);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            progress_bar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
            tv_size = (TextView) itemView.findViewById(R.id.tv_size);
            tv_control = (TextView) itemView.findViewById(R.id.tv_control);
            tv_delete = (TextView) itemView.findViewById(R.id.tv_delete);
            layout_item = (RelativeLayout) itemView.findViewById(R.id.layout_item);
        }
    }

    /**
     * Callbacks for row actions, each given the list index, which does not count the header, and
     * the item.
     */
    public interface ControlListener {
        void start(int position, DownLoadMode downLoadMode);
        void reload(int position, DownLoadMode downLoadMode);
        void pause(int position, DownLoadMode downLoadMode);
        void delete(int position, DownLoadMode downLoadMode);
    }
}
