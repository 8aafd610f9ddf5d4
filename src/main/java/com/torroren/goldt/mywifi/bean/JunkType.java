package com.torroren.goldt.mywifi.bean;

import com.torroren.goldt.mywifi.bean.entity.IExpandable;
import com.torroren.goldt.mywifi.bean.entity.MultiItemEntity;

import java.util.List;

/**
 * One junk group row: its title, icon, size text and check state, and its items once the scan is
 * done. The setters return this so they can be chained.
 */
public class JunkType implements IExpandable<JunkProcessInfo>, MultiItemEntity {
    private String mTitle;
    private boolean mCheck;
    private int mIconResourceId;
    private String mTotalSize;
    private boolean mProgressVisible;
    private boolean mExpanded;
    private List<JunkProcessInfo> mSubItems;

    public String getTitle() {
        return mTitle;
    }

    public JunkType setTitle(String title) {
        mTitle = title;
        return this;
    }

    public boolean isCheck() {
        return mCheck;
    }

    public JunkType setCheck(boolean check) {
        mCheck = check;
        return this;
    }

    public int getIconResourceId() {
        return mIconResourceId;
    }

    public JunkType setIconResourceId(int iconResourceId) {
        mIconResourceId = iconResourceId;
        return this;
    }

    public String getTotalSize() {
        return mTotalSize;
    }

    public JunkType setTotalSize(String totalSize) {
        mTotalSize = totalSize;
        return this;
    }

    /**
     * True while the group is still being scanned, when a progress bar shows instead of the size.
     */
    public boolean isProgressVisible() {
        return mProgressVisible;
    }

    public JunkType setProgressVisible(boolean progressVisible) {
        mProgressVisible = progressVisible;
        return this;
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /**
     * Null until the scan's results are set.
     */
    @Override
    public List<JunkProcessInfo> getSubItems() {
        return mSubItems;
    }

    public void setSubItems(List<JunkProcessInfo> subItems) {
        mSubItems = subItems;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
