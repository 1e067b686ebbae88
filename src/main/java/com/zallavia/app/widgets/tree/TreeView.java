/*
 * Shows a category tree as a stack of rows in a FrameLayout: one row for each level on the path
 * from the root to the selected node, then the selected node's children below it. Each row is a
 * TreeItemView pinned to the top, and its topMargin, a multiple of mRowHeight, sets its position.
 * setSelectedItem first removes the rows that no longer belong (findHideItems), then showItems
 * repositions the path, slides the selected row into place and lays out or fades in the child
 * rows. Rows are created on demand and removed from the layout, not pooled, and the listener gets
 * the selected key through a posted runnable.
 */
package com.zallavia.app.widgets.tree;

import app.api.request.FancyApi;
import app.data.UserParser;
import app.ui.util.AnimationCallbacks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.zallavia.app.R;

import java.util.ArrayList;

public class TreeView extends FrameLayout {

    public static final String TAG = "TreeView";
    public TreeView(Context context) {
        super(context);
        onInit(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, attrs);
    }

    public void onInit(Context context, AttributeSet attrs) {
        mRowHeight = context.getResources().getDimensionPixelSize(R.dimen.category_entry_text_height);
    }

    public boolean hasChildren() { return mItemRoot!=null && mItemRoot.getChildCount()>0; }

    public void setCategoryTree(FancyApi.ResponseMap tree) {
        setCategoryTree(tree, true);
    }

    public static interface OnItemSelectedListener {
        public void onItemSelected(String key);
    }
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Clearing mSelectedItem before removing all views makes the new root count as a fresh
     * selection, so setSelectedItem does not return early.
     */
    public void setCategoryTree(FancyApi.ResponseMap tree, boolean prefixAll) {
        mItemRoot = new TreeItem(this, tree);
        if (prefixAll) {
            // The all_categories string takes the root's label as its format argument.
            String all = getResources().getString(R.string.all_categories, (String)tree.get("label"));
            mItemRoot.setLabel(all);
        }
        mSelectedItem = null;
        removeAllViews();
        setSelectedItem(mItemRoot);
    }

    /**
     * Rows are full width and one row tall, pinned top-left so that topMargin alone sets the
     * vertical position; inserting at index 0 draws newer rows beneath older ones.
     */
    private TreeItemView obtainItemView()
    {
        TreeItemView itemView = new TreeItemView(getContext());
        itemView.setVisibility(View.VISIBLE);
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, mRowHeight);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        addView(itemView, 0, lp);
        return itemView;
    }

    private void recycleItemView(TreeItemView itemView)
    {
        if (itemView.getParent() == this) {
            removeView(itemView);
        }
    }

    public int mRowHeight;
    public TreeItem mSelectedItem, mItemRoot;
    public OnItemSelectedListener mListener;

    public void onItemClick(TreeItem item) {
        setSelectedItem(item);
    }

    private void setSelectedItem(TreeItem item) {
        // Clicking the current selection does nothing, including no listener callback.
        if (item==mSelectedItem) return;

        ArrayList<TreeItemView> views = findHideItems(item);
        for(int k=0; k<views.size(); ++k) {
            TreeItemView itemView = views.get(k);
            itemView.setVisibility(View.GONE);
            recycleItemView(itemView);
        }

        showItems(item);
    }

    /**
     * When a leaf is clicked, its siblings' rows go and its own row stays to slide up. Otherwise
     * rows are removed from the current selection upward, stopping at the node whose parent is the
     * clicked item. Example: path root>A>B>C with C selected, clicking A removes C's row but keeps
     * B's, because B becomes one of A's child rows. The rows of the old selection's children are
     * then removed too.
     */
    private ArrayList<TreeItemView> findHideItems(TreeItem item) {

        ArrayList<TreeItemView> views = new ArrayList<TreeItemView>();
        if (mSelectedItem == item || item == null) {
            return views;
        }

        if (item.isLeaf()) {
            TreeItem parent = item.getParent();
            if (parent==null) return views;
            int siblings = parent.getChildCount();
            for(int k=0; k<siblings; ++k) {
                TreeItem child = parent.getChildAt(k);
                if (child != item) {
                    TreeItemView itemView = child.removeItemView();
                    if (null != itemView) {
                        views.add(itemView);
                    }
                }
            }
        } else {
            // hides the currently selected branch's itemviews
            TreeItem cur = mSelectedItem;
            while(cur!=null && cur.getParent()!=item) {
                TreeItemView itemView = cur.removeItemView();
                if (null != itemView) {
                    views.add(itemView);
                }
                cur = cur.getParent();
            }

            // clean up the selected item's children's itemviews, since they are
            // hiding
            if (null != mSelectedItem) {
                int siblings = mSelectedItem.getChildCount();
                for(int k=0; k<siblings; ++k) {
                    TreeItem child = mSelectedItem.getChildAt(k);
                    TreeItemView itemView = child.removeItemView();
                    if (null != itemView) {
                        views.add(itemView);
                    }
                }
            }
        }
        return views;
    }

    private void showItems(TreeItem item) {

        if (null != mSelectedItem) {
            // The old item is deselected before the new one is selected, so each one's children
            // refresh their leaf colours against the right parent state.
            mSelectedItem.setSelected(false);
        }
        item.setSelected(true);
        mSelectedItem = item;

        ArrayList<TreeItem> ancestors = new ArrayList<TreeItem>();
        mSelectedItem.traverseToTop(ancestors);

        int topMargin = 0;
        // The ancestor at depth j sits at j*mRowHeight, and the item's own row is excluded here.
        // For root>A>B, root goes to 0, A to mRowHeight and B targets 2*mRowHeight; only the root
        // shows a divider, since j<size-2 hides it on A, the row just above the selection.
        for(int j=0; j<ancestors.size()-1; ++j, topMargin+=mRowHeight) {
            TreeItem ancestor = ancestors.get(j);
            TreeItemView itemView = ancestor.getItemView();
            if (null == itemView) {
                itemView = obtainItemView();
                ancestor.setItemView(itemView);
            }
            itemView.setDividerVisible(j<ancestors.size()-2);
            LayoutParams lp = (LayoutParams)itemView.getLayoutParams();
            lp.topMargin = topMargin;
        }

        boolean needFix = false;
        TreeItemView itemView = mSelectedItem.getItemView();
        if (null == itemView) {
            itemView = obtainItemView();
            item.setItemView(itemView);
            needFix = true;
        }
        itemView.setDividerVisible(false);

        final int subTopMargin = topMargin + mRowHeight;
        LayoutParams lp = (LayoutParams)itemView.getLayoutParams();
        // A newly created row, or one already at its target, is shown at once together with its
        // children. Otherwise the row slides from its old margin to the target over 150 ms, and
        // the children appear only when the slide ends.
        if (needFix || lp.topMargin == topMargin) {
            itemView.setVisibility(View.VISIBLE);
            showSubCategories(subTopMargin);
        } else {
            // 1 selects translation by top margin
            UserParser.animateViewTranslation(itemView, 1, lp.topMargin, topMargin,
                                              new DecelerateInterpolator(), 0, 150, new AnimationCallbacks() {
                                                    @Override
                                                    public void onEnd() {
                                                        // A later click may have changed the selection
                                                        // during the animation, in which case this stale
                                                        // callback is skipped.
                                                        if (mSelectedItem != item) return;
                                                        showSubCategories(subTopMargin);
                                                    }
                                              });
        }

        if (null != mListener) {
            // Posting delays the callback until after the current click handling and layout
            // changes have returned.
            post(new Runnable() {
                @Override
                public void run() {
                    mListener.onItemSelected(item.getKey());
                }
            });
        }

    }

    /**
     * Child k goes at topMargin + k*mRowHeight. New rows are placed directly but kept invisible,
     * then fade in after a 150 ms delay; existing rows, such as the former selection when moving
     * up, slide to their new margin.
     */
    private void showSubCategories(final int topMargin)
    {
        if (null == mSelectedItem) return;

        int siblings = mSelectedItem.getChildCount();
        for(int k=0, curTopMargin = topMargin; k<siblings; ++k, curTopMargin+=mRowHeight) {
            TreeItem sibling = mSelectedItem.getChildAt(k);
            TreeItemView itemView = sibling.getItemView();

            sibling.setSelected(false);
            // This refreshes leaf styling against the now-selected parent even when
            // setSelected(false) changed nothing.
            sibling.onParentSelectionChanged();

            if (null == itemView) {
                itemView = obtainItemView();
                final TreeItemView animView = itemView;
                sibling.setItemView(itemView);
                itemView.setDividerVisible(true);
                LayoutParams lp = (LayoutParams)itemView.getLayoutParams();
                lp.topMargin = curTopMargin;
                // The margin is applied before the row is first shown, so the fade-in starts in
                // place.
                itemView.setLayoutParams(lp);
                itemView.setVisibility(View.INVISIBLE);

                itemView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UserParser.fadeIn(animView, 150, null);
                    }
                }, 150);

            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setDividerVisible(true);
                LayoutParams lp = (LayoutParams)itemView.getLayoutParams();

                if (lp.topMargin != curTopMargin) {
                    UserParser.slideMarginAnimation(itemView, curTopMargin, new DecelerateInterpolator(), 150, null);
                }
            }
        }
    }

}
