/*
 * Builds a tree node from an API response map, creating child nodes recursively from its "options"
 * list, and tracks a selection flag plus an optional row view bound to the node. TreeView binds
 * and unbinds rows through setItemView and removeItemView, and a click on a bound row goes back to
 * TreeView.onItemClick. A change in selection updates the node's row and tells each child to
 * refresh its leaf styling, because a child's leaf state depends on its parent being selected.
 */
package com.zallavia.app.widgets.tree;

import app.api.request.FancyApi;

import android.view.View;

import java.util.ArrayList;

public class TreeItem implements View.OnClickListener {

    public TreeItem mParent;
    public ArrayList<TreeItem> mChildren;
    public TreeView mTreeView;
    public TreeItemView mItemView;
    public String mKey, mLabel;
    public boolean mSelected;
    public int mIndex;

    /**
     * Root constructor: no parent and index 0.
     */
    public TreeItem(TreeView tree, FancyApi.ResponseMap item) {
        this(tree, item, null, 0);
    }

    /**
     * The item needs a non-null String "value", since mKey.equals is called on it for each option;
     * "label" may be null.
     */
    public TreeItem(TreeView tree, FancyApi.ResponseMap item, TreeItem parent, int index) {

        mTreeView = tree;
        mParent = parent;
        mIndex = index;
        mKey = (String)item.get("value");
        mLabel = (String)item.get("label");
        mSelected = false;

        ArrayList<FancyApi.ResponseMap> subs = item.getList("options");
        int siblings = subs == null ? 0 : subs.size();

        // This is only the initial capacity, and the list still grows if no option is skipped: 3
        // options with none matching the key give 3 children.
        mChildren = new ArrayList<TreeItem>(Math.max(0, siblings-1));

        // k walks every option while j counts only kept ones, so child indices stay contiguous:
        // options A, P, B under key P give A at 0 and B at 1. An option with a null value is kept,
        // because equals(null) is false.
        for(int k=0, j=0; k<siblings; k++) {
            FancyApi.ResponseMap subItem = subs.get(k);
            String subValue = (String)subItem.get("value");
            if (!mKey.equals(subValue)) {
                mChildren.add(new TreeItem(mTreeView, subItem, this, j++));
            }
        }
    }

    public TreeItem getChildAt(int idx)
    {
        // An out-of-range index returns null instead of throwing.
        return (idx<0 || idx>=mChildren.size()) ? null : mChildren.get(idx);
    }

    public int getChildCount()
    {
        return mChildren.size();
    }

    /**
     * Each node inserts itself at the front before recursing upward, so the path ends up root
     * first and this node last; entries already in the list are pushed behind.
     */
    public void traverseToTop(ArrayList<TreeItem> path)
    {
        path.add(0, this);
        if (null != mParent) {
            mParent.traverseToTop(path);
        }
    }

    public TreeItemView getItemView()
    {
        return mItemView;
    }

    public String getKey()
    {
        return mKey;
    }

    public String getLabel()
    {
        return mLabel;
    }

    public void setLabel(String label)
    {
        mLabel = label;
    }

    public TreeItem getParent()
    {
        return mParent;
    }

    public boolean isLeaf()
    {
        // Leaf here means an unselected child of a selected node, so the root is never a leaf.
        return !mSelected && mParent!=null && mParent.isSelected();
    }

    public boolean isSelected()
    {
        return mSelected;
    }

    @Override
    public void onClick(View v) {
        mTreeView.onItemClick(this);
    }

    public void onParentSelectionChanged()
    {
        if (null != mItemView) {
            mItemView.setLeaf(isLeaf());
        }
    }

    /**
     * Clearing the listener stops a detached row from routing clicks to this item; the old view,
     * possibly null, is returned for the caller to remove.
     */
    public TreeItemView removeItemView()
    {
        if (null != mItemView) {
            mItemView.setOnClickListener(null);
        }
        TreeItemView oldView = mItemView;
        mItemView = null;
        return oldView;
    }

    /**
     * Binding copies all current state onto the view, and a selected item's row is made
     * unclickable; passing null only unbinds.
     */
    public void setItemView(TreeItemView itemView)
    {
        mItemView = itemView;
        if (null != mItemView) {
            mItemView.setOnClickListener(this);
            mItemView.setLeaf(isLeaf());
            mItemView.setSelected(mSelected);
            mItemView.setClickable(!isSelected());
            mItemView.setText(mLabel);
        }
    }

    public void setSelected(boolean sel)
    {
        // Nothing happens when the value is unchanged, so children are refreshed only on a real
        // change.
        if (mSelected!=sel) {
            mSelected = sel;
            if (null != mItemView) {
                mItemView.setSelected(mSelected);
                mItemView.setClickable(!isSelected());
            }
            int siblings = mChildren.size();
            for(int k=0; k<siblings; k++) {
                mChildren.get(k).onParentSelectionChanged();
            }
        }
    }

}
