/*
 * A full-screen dialog with its own title bar, two top image buttons, a content area and a spinner
 * overlay, all inside one inflated root view. It also fades that root view in and out. The
 * constructor sets up the window, calls onInit to inflate the root and wire the default buttons,
 * and then stretches the window to fill the screen. Every view lookup goes through the overridden
 * findViewById, which searches mRootView, so the helper methods depend on onInit having run.
 * Content is placed in mContentContainer, wrapped in a ScrollView unless it is already a
 * ScrollView or ListView. showSpinner and hideSpinner switch the overlay and
 * cancel-on-touch-outside together.
 */
package com.zallavia.app.widgets.styled;

import app.data.UserParser;
import app.ui.util.AnimationCallbacks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyFrameLayout;
import com.zallavia.app.widgets.ProgressSpinner;

public class StyledFullscreenDialog extends Dialog {

    public interface OnPreDismissListener {
        public void onPreDismiss();
    }

    /**
     * The inflated dialog layout. It is null until onInit runs, and findViewById returns null
     * until then.
     */
    public View mRootView;
    /**
     * The view currently placed in mContentContainer. It is the wrapping ScrollView when the
     * content was wrapped, so it is the view that gets removed when content is replaced.
     */
    public View mContentView;
    public OnPreDismissListener mPreDismissListener;
    public FrameLayout mContentContainer;

    /**
     * onInit runs after the window flags are set but before the attributes are replaced. The
     * copied params therefore keep any window state onInit touches, and only gravity, offset and
     * size are changed to fill the screen from the top-left corner.
     */
    public StyledFullscreenDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setWindowAnimations(R.style.FullscreenDialogAnimation);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        onInit();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public StyledFullscreenDialog setDialogCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    /**
     * The pre-dismiss listener fires at once, before the 250 ms fade. The real dismissal happens
     * only when the fade ends. It calls super.dismiss so it does not loop back into this override.
     */
    @Override
    public void dismiss() {
        if (mPreDismissListener != null) {
            mPreDismissListener.onPreDismiss();
        }

        UserParser.fadeOut(mRootView, 250L, new AnimationCallbacks() {
            @Override
            public void onEnd() {
                StyledFullscreenDialog.super.dismiss();
            }
        });
    }

    /**
     * Searches only the inflated root rather than the window's decor, so every lookup in this
     * class is scoped to mRootView.
     */
    @Override
    public View findViewById(int id) {
        if( mRootView == null ) {
            return null;
        }
        return mRootView.findViewById(id);
    }

    /**
     * Finds the list by the tag that setListView gives it. Returns null if no list has been
     * installed that way, including a ListView passed straight to setDialogContentView.
     */
    public ListView getListView() {
        return (ListView) mRootView.findViewWithTag("FancyDialogListView");
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Returns null instead of throwing when the context has no resources, so the title setters
     * then receive null.
     */
    public String getString(int id) {
        Resources res = getContext().getResources();
        if (res == null) {
            return null;
        }
        return res.getString(id);
    }

    /**
     * Cancel-on-touch-outside is turned back on before the visibility check, so it is turned on
     * even when the overlay is already hidden. The container becomes GONE only when the 250 ms
     * fade-out ends.
     */
    public void hideSpinner() {
        final View spinnerContainer = findViewById(R.id.styled_dialog_spinner_container);
        setCanceledOnTouchOutside(true);
        if (spinnerContainer.getVisibility() != View.VISIBLE) {
            return;
        }

        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(250L);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                spinnerContainer.setVisibility(View.GONE);
            }
        });

        spinnerContainer.startAnimation(animation);
    }

    /**
     * The root must be assigned before setContentView and before any findViewById call below,
     * because the overridden lookup reads mRootView. The dialog starts with a cancel button on the
     * left and no right button.
     */
    public void onInit() {
        mRootView = getLayoutInflater().inflate(R.layout.styled_fullscreen_dialog, null);
        setContentView(mRootView);

        // Swallow touches so nothing beneath the spinner overlay reacts
        findViewById(R.id.styled_dialog_spinner_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mContentContainer = (FrameLayout) findViewById(R.id.dialog_content);
        setLeftButtonToCancel();
        removeRightButton();
    }

    /**
     * A drawable id of 0 takes the hidden branch of the setter, which also clears the listener.
     */
    public StyledFullscreenDialog removeLeftButton() {
        return setLeftButton(0, null);
    }

    public StyledFullscreenDialog removeRightButton() {
        return setRightButton(0, null);
    }

    /**
     * Prefers the wrapping ScrollView that setDialogContentView creates. It falls back to
     * selecting the first row of a tagged list, and does nothing if neither exists.
     */
    public void scrollToTop() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.dialog_scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        } else {
            final ListView listView = getListView();
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    public StyledFullscreenDialog setDialogContentView(int id) {
        return setDialogContentView(getLayoutInflater().inflate(id, null));
    }

    public StyledFullscreenDialog setDialogTitle(int id) {
        return setDialogTitle(getString(id));
    }

    public StyledFullscreenDialog setDialogTitle(CharSequence title) {
        setTitle(title);
        return this;
    }

    /**
     * Any id of 0 or below hides the button as INVISIBLE rather than GONE, so it keeps its space
     * in the title bar, and it drops the old listener. A positive id shows the drawable with the
     * new listener, which may be null.
     */
    public StyledFullscreenDialog setLeftButton(int drawableId, View.OnClickListener listener) {
        ImageView button = (ImageView) findViewById(R.id.dialog_button_top_left);
        if (drawableId <= 0) {
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(null);
        } else {
            button.setImageResource(drawableId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return this;
    }

    public StyledFullscreenDialog setLeftButtonToBack(View.OnClickListener listener) {
        setLeftButton(R.drawable.action_bar_back, listener);
        return this;
    }

    /**
     * The default left button, installed by onInit. It cancels the dialog, so a cancel listener
     * set on the dialog runs as well.
     */
    public StyledFullscreenDialog setLeftButtonToCancel() {
        return setLeftButton(R.drawable.action_bar_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    public StyledFullscreenDialog setListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        return setListView(adapter, null, listener);
    }

    /**
     * An existing tagged list is reused, and only its adapter and click listener change. Passing a
     * header always builds a new list, which replaces the current content, because the header has
     * to be added before setAdapter. The new list sits in a FancyFrameLayout, and false is passed
     * explicitly because the one-argument setter would wrap that frame in a ScrollView.
     */
    public StyledFullscreenDialog setListView(ListAdapter adapter, View header, AdapterView.OnItemClickListener listener) {
        ListView listView = getListView();
        if (listView == null || header != null) {
            Resources res = getContext().getResources();
            listView = new ListView(getContext());
            listView.setTag("FancyDialogListView");
            listView.setDivider(new ColorDrawable(0xffebebeb));
            listView.setDividerHeight(res.getDimensionPixelOffset(R.dimen.list_item_divider_height));
            listView.setSelector(new ColorDrawable(res.getColor(R.color.list_item_selector)));
            listView.setBackgroundColor(0xfffcfcfc);
            listView.setFadingEdgeLength(0);
            listView.setClipToPadding(false);

            FrameLayout container = new FancyFrameLayout(getContext());
            container.addView(listView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            setDialogContentView(container, false);

            if (header != null) {
                listView.addHeaderView(header);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
        return this;
    }

    public void setOnPreDismissListener(OnPreDismissListener listener) {
        mPreDismissListener = listener;
    }

    /**
     * Same hide and show rules as setLeftButton, applied to the top-right button.
     */
    public StyledFullscreenDialog setRightButton(int drawableId, View.OnClickListener listener) {
        ImageView button = (ImageView) findViewById(R.id.dialog_button_top_right);
        if (drawableId <= 0) {
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(null);
        } else {
            button.setImageResource(drawableId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
        return this;
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getString(resId));
    }

    /**
     * Both title overloads write to the layout's own title TextView instead of the window title,
     * which FEATURE_NO_TITLE removed.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView text = (TextView) findViewById(R.id.dialog_title);
        text.setText(title);
    }

    /**
     * The early return stops a second call from installing the show listener again and re-hiding a
     * dialog that is already visible. The root is set to GONE right after super.show. The show
     * listener runs from a posted message, so the 250 ms fade-in it starts comes after this hide.
     * This replaces any OnShowListener set earlier.
     */
    @Override
    public void show() {
        if (isShowing()) {
            return;
        }

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                UserParser.fadeIn(mRootView, 250L, (AnimationCallbacks) null);
            }
        });
        super.show();
        mRootView.setVisibility(View.GONE);
    }

    public void showSpinner() {
        showSpinner(false);
    }

    /**
     * The colour and spinner style are applied on every call, even when the overlay is already
     * showing. Light mode uses an opaque white background and style 0. Otherwise a translucent
     * background and style 1 are used. The overlay takes focus and swallows touches, as set up in
     * onInit, while it is visible.
     */
    public void showSpinner(boolean light) {
        final View spinnerContainer = findViewById(R.id.styled_dialog_spinner_container);
        spinnerContainer.setBackgroundColor(light ? 0xffffffff : 0x60dadbdb);
        final ProgressSpinner spinner = (ProgressSpinner) findViewById(R.id.styled_dialog_spinner);
        spinner.setColorStyle(!light ? 1 : 0);

        setCanceledOnTouchOutside(false);
        if(spinnerContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(250L);

        spinnerContainer.setVisibility(View.VISIBLE);
        spinnerContainer.startAnimation(animation);
        spinnerContainer.requestFocus();
    }

    /**
     * Wraps any view that is not already a ScrollView or ListView. For example, a LinearLayout
     * ends up inside a ScrollView with id dialog_scrollview, which scrollToTop then finds.
     */
    public StyledFullscreenDialog setDialogContentView(View contentView) {
        return setDialogContentView(contentView, !(contentView instanceof ScrollView) && !(contentView instanceof ListView));

    }

    /**
     * Any previous content is removed first, so the container holds at most one content view from
     * this method. New content goes in at index 0, so any siblings already in the container draw
     * above it. The wrapping ScrollView fills the viewport, so short content still stretches to
     * the dialog height.
     */
    public StyledFullscreenDialog setDialogContentView(View contentView, boolean needToAddScrollView) {
        if( mContentView != null ) {
            mContentContainer.removeView(mContentView);
            mContentView = null;
        }
        if( needToAddScrollView ) {
            ScrollView scrollView = new ScrollView(getContext());
            scrollView.setFillViewport(true);
            scrollView.setId(R.id.dialog_scrollview);
            scrollView.addView(contentView);

            mContentView = scrollView;

            mContentContainer.addView(scrollView, 0);
            mContentContainer.requestLayout();

        } else {
            mContentView = contentView;

            mContentContainer.addView(contentView, 0);
            mContentContainer.requestLayout();
        }

        return this;
    }
}
