/*
 * Adapter for an ExpandableListView of junk groups, where every entry of the data list is a
 * JunkType group and its children are JunkProcessInfo rows. Groups show a progress bar until
 * dismissItemDialog clears it, after which they show their size text. setData fills group 0 with
 * running apps and groups 1 onward with the scan's junk lists. Checking a group checks all its
 * children, while a child's box changes only that child. Tapping a group posts a
 * JunkTypeClickEvent on RxBus and flips the group's stored expanded flag.
 */
package com.torroren.goldt.mywifi.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.bean.AppProcessInfo;
import com.torroren.goldt.mywifi.bean.JunkGroup;
import com.torroren.goldt.mywifi.bean.JunkInfo;
import com.torroren.goldt.mywifi.bean.JunkProcessInfo;
import com.torroren.goldt.mywifi.bean.JunkType;
import com.torroren.goldt.mywifi.bean.entity.MultiItemEntity;
import com.torroren.goldt.mywifi.event.JunkTypeClickEvent;
import com.torroren.goldt.mywifi.preview.IconPreview;
import com.torroren.goldt.mywifi.preview.MimeTypes;
import com.torroren.goldt.mywifi.util.FormatUtil;
import com.torroren.goldt.mywifi.util.RxBus.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Junk groups (JunkType) and their checkable items (JunkProcessInfo) for an ExpandableListView.
 */
public class StorageExpandAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater mInflater;
    /**
     * Every entry must be a JunkType, since getGroup casts it. The list index is the group index
     * used by setData and the size and dismiss methods.
     */
    private final List<MultiItemEntity> mData;

    public StorageExpandAdapter(Context context, List<MultiItemEntity> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Returns the same list the adapter renders, not a copy.
     */
    public List<MultiItemEntity> getData() {
        return mData;
    }

    public void setItemTotalSize(int index, String size) {
        getGroup(index).setTotalSize(size);
        notifyDataSetChanged();
    }

    /**
     * Gives each group its items from the scan, each checked as its group is.
     */
    public void setData(JunkGroup junkGroup) {
        // Group 0 always takes the running processes, each wrapped as a JunkProcessInfo.
        List<JunkProcessInfo> apps = new ArrayList<>();
        for (AppProcessInfo app : junkGroup.getProcessList()) {
            apps.add(new JunkProcessInfo(app));
        }
        setSubItems(0, apps);
        // Group i takes JunkGroup list i. JunkGroup holds six lists, so the data list may have at
        // most six groups.
        for (int i = 1; i < mData.size(); i++) {
            List<JunkProcessInfo> items = new ArrayList<>();
            for (JunkInfo info : junkGroup.getJunkList(i)) {
                items.add(new JunkProcessInfo(info));
            }
            setSubItems(i, items);
        }
        notifyDataSetChanged();
    }

    private void setSubItems(int index, List<JunkProcessInfo> items) {
        getGroup(index).setSubItems(items);
        // New children take their group's current check state, so a group that was checked before
        // the scan ends shows all its items checked.
        setCheck(getGroup(index), getGroup(index).isCheck());
    }

    private static void setCheck(JunkType type, boolean check) {
        type.setCheck(check);
        // Groups whose items are not set yet have null sub-items. In that case only the group flag
        // changes.
        if (type.getSubItems() != null) {
            for (JunkProcessInfo item : type.getSubItems()) {
                item.setCheck(check);
            }
        }
    }

    /**
     * Every group shows its progress bar.
     */
    public void showItemDialog() {
        // Every group shows its progress bar, which hides its size, until dismissItemDialog is
        // called for it.
        for (int i = 0; i < mData.size(); i++) {
            getGroup(i).setProgressVisible(true);
        }
        notifyDataSetChanged();
    }

    /**
     * The group's progress bar hides and its size shows.
     */
    public void dismissItemDialog(int index) {
        getGroup(index).setProgressVisible(false);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 while a group has no items, so the list never calls getChild on a null list.
        List<JunkProcessInfo> items = getGroup(groupPosition).getSubItems();
        return items == null ? 0 : items.size();
    }

    @Override
    public JunkType getGroup(int groupPosition) {
        return (JunkType) mData.get(groupPosition);
    }

    @Override
    public JunkProcessInfo getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).getSubItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so they are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled views are filled again in full, including listeners, so no state from an
        // earlier group remains.
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.item_junk_group, parent, false);
        JunkType type = getGroup(groupPosition);
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(type.getIconResourceId());
        ((TextView) view.findViewById(R.id.tv_title)).setText(type.getTitle());
        TextView size = view.findViewById(R.id.tv_size);
        size.setText(type.getTotalSize());
        // The size text and the progress bar are always opposites.
        size.setVisibility(type.isProgressVisible() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.pb_progress).setVisibility(type.isProgressVisible() ? View.VISIBLE : View.GONE);
        CheckBox check = view.findViewById(R.id.cb_check);
        check.setChecked(type.isCheck());
        // The check is applied to the group and all its children, then the list is notified so the
        // visible child boxes redraw.
        check.setOnClickListener(v -> {
            setCheck(type, check.isChecked());
            notifyDataSetChanged();
        });
        view.setOnClickListener(v -> {
            // The event carries the state before the tap; the activity flips it.
            RxBus.getDefault().post(new JunkTypeClickEvent(type.isExpanded(), groupPosition));
            type.setExpanded(!type.isExpanded());
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : mInflater.inflate(R.layout.item_junk_child, parent, false);
        // A row holds either an app or a junk item. When app is null, junk is the one used.
        JunkProcessInfo item = getChild(groupPosition, childPosition);
        AppProcessInfo app = item.getAppProcessInfo();
        JunkInfo junk = item.getJunkInfo();
        // Apps use their own icon, and APK files use the icon read from the file. Other files, or
        // apps with no icon, fall back to the group's icon.
        Drawable icon = app != null ? app.getIcon()
                : MimeTypes.isApk(new File(junk.getPath())) ? IconPreview.getApkIcon(junk.getPath()) : null;
        ImageView iconView = view.findViewById(R.id.iv_icon);
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setImageResource(getGroup(groupPosition).getIconResourceId());
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(app != null ? app.getAppName() : junk.getName());
        ((TextView) view.findViewById(R.id.tv_size)).setText(
                FormatUtil.formatFileSize(app != null ? app.getMemory() : junk.getSize()));
        CheckBox check = view.findViewById(R.id.cb_check);
        check.setChecked(item.isCheck());
        // This changes only the child. The group's box is not updated to match.
        check.setOnClickListener(v -> item.setCheck(check.isChecked()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
