/*
 * Shows the installed apps that can view an http URL in a three-column grid and lets the user pick
 * one. On OK it opens the URL given to setUrl in the chosen app. onCreate queries the package
 * manager once into data. The adapter and onClick share that list and mPrePosition, the selected
 * index. Without a selection or a URL, OK shows a toast and keeps the dialog open. Any other click
 * is dismissed.
 */
package com.telvolio.webapp.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.utils.L;

import java.util.List;

public class BrowserListDialog extends DialogFragment implements View.OnClickListener {

    private RecyclerView mBrowerList;

    private BrowserAdapter mAdapter;

    private Button mCancel;

    private Button mOk;

    private LinearLayoutManager mLayoutManager;

    private LayoutInflater mInflater;

    private PackageManager pm;

    /**
     * Index into data of the selected app; -1 means nothing is selected yet.
     */
    private int mPrePosition=-1;

    private List<ResolveInfo> data;//所有可用的浏览器

    private String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        pm = getContext().getPackageManager();
        // Queried only once per fragment, so apps installed while the dialog is open do not
        // appear.
        data = getInstalledBrowser();
        mInflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_list_layout, container, false);
        mBrowerList = (RecyclerView) view.findViewById(R.id.rvBrowerList);
        // GridLayoutManager extends LinearLayoutManager, which lets the field hold it; the grid
        // uses 3 columns.
        mLayoutManager = new GridLayoutManager(getContext(), 3);
        mAdapter = new BrowserAdapter();
        mBrowerList.setLayoutManager(mLayoutManager);
        mBrowerList.setAdapter(mAdapter);
        mCancel = (Button) view.findViewById(R.id.btnCancel);
        mOk = (Button) view.findViewById(R.id.btnOk);
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
        return view;
    }

    /**
     * 获取所有浏览器
     */
    private List<ResolveInfo> getInstalledBrowser() {
//        获取所以的浏览器
        Intent filter = new Intent(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.setData(Uri.parse("http://"));
        List<ResolveInfo> list = pm.queryIntentActivities(filter, PackageManager.GET_INTENT_FILTERS);
        return list;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Cancel has no case and falls through to dismiss.
        switch (v.getId()) {
            case R.id.btnOk:
                if (mPrePosition != -1 &&!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
//                   启动指定浏览器
                    String packageName = data.get(mPrePosition).activityInfo.packageName;
                    // The browser's launcher activity is reused as the explicit target so the URL
                    // opens in the chosen app rather than the default handler; a package with no
                    // launcher activity gets its browsable activity from the list.
                    Intent launchActivity = pm.getLaunchIntentForPackage(packageName);
                    String className = launchActivity == null ? data.get(mPrePosition).activityInfo.name
                            : launchActivity.resolveActivity(pm).getClassName();
                    L.d(className);
                    // Setting an explicit package and class bypasses the system chooser.
                    intent.setClassName(packageName, className);
                    getContext().startActivity(intent);
                }else {
                    Toast.makeText(getContext(),"请选择浏览器",Toast.LENGTH_SHORT).show();
                    // Returning here skips dismiss, so the user can still choose an app.
                    return;
                }
                break;
        }
        dismiss();
    }

    class BrowserHodler extends RecyclerView.ViewHolder {

        ImageView appIcon;

        TextView appName;


        public BrowserHodler(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.ivAppIcon);
            appName = (TextView) itemView.findViewById(R.id.tvAppName);
        }
    }

    class BrowserAdapter extends RecyclerView.Adapter<BrowserHodler> {

        @Override
        public BrowserHodler onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrowserHodler(mInflater.inflate(R.layout.browser_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final BrowserHodler holder, int position) {
            // The icon and label are loaded from the package manager on every bind.
            Drawable icon = data.get(position).activityInfo.loadIcon(pm);
            holder.appIcon.setImageDrawable(icon);
            holder.appName.setText(pm.getApplicationLabel(data.get(position).activityInfo.applicationInfo).toString());
            // Recycled views keep their old selected state, so each bind resets it from
            // mPrePosition.
            holder.itemView.setSelected(position == mPrePosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected item does nothing. For example, selecting 2 and
                    // then 5 clears 2's view, marks 5, and sets mPrePosition to 5.
                    if (mPrePosition != holder.getLayoutPosition()) {
                        if (mPrePosition>-1){
                            // findViewByPosition returns null when the previous item is scrolled
                            // off screen; onBindViewHolder clears it when it comes back.
                            View previous = mLayoutManager.findViewByPosition(mPrePosition);
                            if (previous != null) {
                                previous.setSelected(false);
                            }
                        }
                        holder.itemView.setSelected(true);
                        mPrePosition = holder.getLayoutPosition();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // data is null only if onCreate has not run yet.
            return data == null ? 0 : data.size();
        }
    }
}
