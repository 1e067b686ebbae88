/*
 * Shows one article. onCreateView reads either an article path or an id from the arguments,
 * inflates the article layout into a plain FrameLayout, starts an ArticleInfo request whose
 * ArticleLoadCallback fills the views, and attaches a title-fading scroll effector. The scroll
 * listener logs an exposure for each related thing once its pair row is half in view; it relies on
 * hasThings and on the long[] tags the callback puts on each row. Lifecycle methods forward pause,
 * resume and stop to the web view and the video dialog, and hideSpinner is shared by the callback
 * and the web view client.
 */
package app.article;

import app.api.request.ExposureLogger;
import app.api.request.FancyApi.ArticleInfo;
import app.api.request.FancyApi.ResponseMap;
import app.data.OrderHelper;
import app.search.VideoDialog;
import app.ui.base.FancyFragment;
import app.ui.util.ViewUtils;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.zallavia.app.R;
import com.zallavia.app.common.FancyActivity;
import com.zallavia.app.widgets.CustomWebView;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.OnExtendedScrollListener;
import com.zallavia.app.widgets.styled.StyledScrollView;

public class ArticleFragment extends FancyFragment {

    /**
     * Set from the article_path argument; when it is null, articleId identifies the article
     * instead.
     */
    public String articlePath;
    public long articleId;

    /**
     * The loaded article response, null until ArticleLoadCallback.onResult runs; the action
     * button, share and video handlers all read it.
     */
    public ResponseMap article;
    public FancyTextView titleView;
    public FancyTextView taglineView;
    public FancyTextView actionButton;
    public FancyTextView dateView;
    public CustomWebView webView;
    public FancyTextView shareView;
    public FancyImageView imageView;

    public FrameLayout container;
    public LinearLayout thingsList;
    public View articleView;
    public FullScreenProgressDialog progressDialog;
    public StyledScrollView scrollView;
    public ExtendedScrollEffector scrollEffector;
    public LayoutInflater inflater;
    /**
     * True while at least one pair row still carries unlogged thing ids; the scroll listener
     * clears it once none are left.
     */
    public boolean hasThings = false;
    public FancyImageView videoPlayView;
    public VideoDialog videoDialog;

    @Override
    public boolean useTranslucentActionBar() { return true; }

    @Override
    public String getActionBarTitle(Resources resources, Bundle args) {
        return "";
    }

    @Override
    public boolean useFullHeight() { return true; }

    @Override
    public boolean useGoogleClient() { return true; }

    @Override
    public boolean useBlendedTitleTextColor() { return true; }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a showing dialog with known video dimensions is resized, since a zero width or
        // height gives nothing to fit. Example: a screen 400 dp wide at density 2.0 converts to
        // 800 pixels.
        if (videoDialog != null && videoDialog.isShowing()) {
            VideoDialog dialog = videoDialog;
            if (dialog.videoWidth != 0 && dialog.videoHeight != 0) {
                // fit the video to the new screen size, converted from dp to pixels
                int screenWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenWidthDp,
                        dialog.getContext().getResources().getDisplayMetrics());
                int screenHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, newConfig.screenHeightDp,
                        dialog.getContext().getResources().getDisplayMetrics());
                if (screenWidth != 0 && screenHeight != 0) {
                    dialog.resizeVideo(dialog.videoWidth, dialog.videoHeight, screenWidth, screenHeight);
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPause() {
        super.onPause();
        // Pause and resume are passed to the web view so its page stops and restarts with the
        // fragment; the field is null before onCreateView.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The effector exists only after onCreateView, so on a restart toolbar updates are
        // switched back on and the split title is redrawn.
        if (scrollEffector != null) {
            scrollEffector.setUpdateToolbarEnabled(true);
            scrollEffector.updateSplitTitle();
        }
    }

    @Override
    public void onStop() {
        // The video dialog is stopped before the superclass call, so playback ends whenever the
        // fragment stops.
        if (videoDialog != null) {
            videoDialog.onStop();
        }
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        articlePath = args.getString("article_path");
        // The path takes priority and the id is read only without one; Bundle.getLong yields 0
        // when article_id is also absent.
        if (articlePath == null) {
            articleId = args.getLong("article_id");
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayShowTitleEnabled(false);
        }

        // This wrapper is the returned root, with the inflated article layout as its child, and
        // the scroll effector receives it as its content view.
        this.container = new FrameLayout(getActivity());
        this.container.setBackgroundColor(getResources().getColor(R.color.plaid_shirt_stripe));

        articleView = this.inflater.inflate(R.layout.fragment_article, null);
        scrollView = (StyledScrollView)articleView.findViewById(R.id.ext_scrollview);
        imageView = (FancyImageView)articleView.findViewById(R.id.article_detail_image);
        titleView = (FancyTextView)articleView.findViewById(R.id.article_info_title);
        taglineView = (FancyTextView)articleView.findViewById(R.id.article_tagline);
        actionButton = (FancyTextView)articleView.findViewById(R.id.action_button);
        dateView = (FancyTextView)articleView.findViewById(R.id.article_date_and_views);
        webView = (CustomWebView)articleView.findViewById(R.id.article_content);
        shareView = (FancyTextView)articleView.findViewById(R.id.article_share);
        videoPlayView = (FancyImageView)articleView.findViewById(R.id.video_play);

        this.container.addView(articleView);
        thingsList = (LinearLayout)articleView.findViewById(R.id.list_things);

        // Every view the callback touches is looked up above, so those lookups must stay before
        // this request starts.
        ArticleInfo articleRequest = null;
        if (articlePath != null) {
            articleRequest = new ArticleInfo(getActivity(), articlePath, 20);
        } else {
            articleRequest = new ArticleInfo(getActivity(), articleId, 20);
        }
        articleRequest.start(new ArticleLoadCallback(this));

        scrollView.setOnExtendedScrollListener(scrollListener);

        FancyActivity activity = getFancyActivity();
        scrollEffector = new TitleFadeScrollEffector(this, activity, this.container, scrollView, activity)
                .setUpdateToolbarEnabled(true)
                .setUpdateToolbarBgEnabled(true)
                .setSplitTitleView(titleView, true);
        scrollEffector.setUpdateToolbarEnabled(true);

        return this.container;
    }

    /**
     * Only onScroll does anything; the other callbacks are empty.
     */
    public OnExtendedScrollListener scrollListener = new OnExtendedScrollListener() {

        @Override
        public void onTouchMovedDown() {
        }

        @Override
        public void onTouchMovedUp() {
        }

        @Override
        public void onTopEdgeScrolled(boolean isKnownEdge) {
        }

        @Override
        public void onScrollStoppedAtEdge(float accumulatedOvershoot) {
        }

        @Override
        public void onScrollStateChanged(int oldState, int newState) {
        }

        @Override
        public void onScroll(int scrollState, boolean userScroll, int scrollY) {
            if (hasThings) {
                Rect listVisibleRect = new Rect();
                scrollView.getHitRect(listVisibleRect);
                boolean pendingAfterThisTime = false;
                for (int i = 0; i < thingsList.getChildCount(); i++) {
                    View pairView = thingsList.getChildAt(i);
                    long[] viewThingIds = (long[])pairView.getTag(R.layout.thing_feed_pair_view);
                    if (viewThingIds != null) {
                        int pairViewTop = ViewUtils.getTopRelativeTo(scrollView, pairView);
                        // A row counts as seen when its vertical midpoint lies above the bottom of
                        // the scroll view's hit rect. Example: a row at top 900 with height 400
                        // has its midpoint at 1100, so with a bottom of 1000 it stays pending.
                        if (pairViewTop + pairView.getHeight() / 2 < listVisibleRect.bottom) {
                            // it is time to emit impressions.
                            for (long tid : viewThingIds) {
                                ExposureLogger.getInstance().recordExposure("article", tid);
                            }
                            // Clearing the tag makes each row log its ids only once.
                            pairView.setTag(R.layout.thing_feed_pair_view, null);
                        } else {
                            pendingAfterThisTime = true;
                        }
                    }
                }

                // Once every row has been logged, later scrolls skip the loop entirely.
                hasThings = pendingAfterThisTime;
            }
        }};

    /**
     * Nulling the dialog turns repeated calls from onError, onCancel and onPageFinished into
     * no-ops.
     */
    public void hideSpinner() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void showVideoDialog() {
        // The position callback ignores the reported playback position.
        videoDialog = VideoDialog.obtain(getContext(), 0, new VideoDialog.PositionCallback() {
            @Override
            public void onPosition(int position) {}
        });
        try {
            ResponseMap coverVideo = article.getMap("cover_video");
            // The dialog is shown only when the article has a cover_video map; its title comes
            // from the article and its price row is hidden.
            if (coverVideo != null) {
                videoDialog.videoUrl = OrderHelper.getOutputUrl(coverVideo);
                videoDialog.initViews();
                String title = (String) article.get("title");
                videoDialog.titleView.setText(title);
                videoDialog.priceView.setVisibility(View.GONE);
                videoDialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }
}
