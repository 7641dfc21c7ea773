/*
 * Feeds a RecyclerView with one cell per PlatformBean. onCreateViewHolder builds a vertical
 * icon-over-label cell in code. onBindViewHolder fills the cell from the bean and wires a click
 * that hands the bean's SHARE_MEDIA to the ShareManage passed in. The list is held by reference,
 * so changes to it need the usual adapter notifications before the view reflects them.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

/**
 * 分享弹窗里的平台格子：图标 + 名称，点击后调用 ShareManage.share(平台)。
 * 每一项的视图在代码里创建。
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<ShareRecyclerAdapter.ViewHolder> {

    private final Context mContext;
    private final List<PlatformBean> mPlatforms;
    private final ShareManage mShareManage;

    public ShareRecyclerAdapter(Context context, List<PlatformBean> platforms, ShareManage shareManage) {
        mContext = context;
        mPlatforms = platforms;
        mShareManage = shareManage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // All cell dimensions pass through Utils.dip2px: 10 for padding, 48 for the square icon
        // and 6 for the label's top margin.
        int padding = Utils.dip2px(mContext, 10);
        layout.setPadding(padding, padding, padding, padding);
        // Set directly because the cell is built in code rather than inflated against the parent.
        // Full width with CENTER gravity keeps the icon and label centered in whatever span the
        // cell gets.
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(mContext);
        int size = Utils.dip2px(mContext, 48);
        layout.addView(icon, new LinearLayout.LayoutParams(size, size));

        TextView name = new TextView(mContext);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        name.setTextColor(Color.parseColor("#666666"));
        name.setGravity(Gravity.CENTER);
        // Keeps long platform names on one line, so cells do not grow taller from wrapping.
        name.setSingleLine(true);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.topMargin = Utils.dip2px(mContext, 6);
        layout.addView(name, nameParams);

        return new ViewHolder(layout, icon, name);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position indexes mPlatforms directly, so the list and getItemCount must stay in step.
        final PlatformBean bean = mPlatforms.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        // The listener is replaced on every bind, so a recycled cell always shares the platform of
        // its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareManage.share(bean.getMedia());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return mPlatforms == null ? 0 : mPlatforms.size();
    }

    /**
     * Holds the two child views so binding does not have to look them up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView, ImageView icon, TextView name) {
            super(itemView);
            this.icon = icon;
            this.name = name;
        }
    }
}
