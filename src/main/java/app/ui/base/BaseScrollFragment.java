/*
 * Wraps a subclass's layout in a scroll view with an overlaid progress spinner and content
 * container, then loads the fragment's data once per view. onCreateView builds these views and
 * calls initViews. The load runs through requestData, which onStart schedules while deferLoad is
 * true and which showResources calls while nothing is loaded or pending. requestData uses the
 * first non-null source among createDataLoader, createObjectRequest and createLongRequest, then
 * calls onResult or onResponse, then onDataReady, then hideSpinner. pendingRequest and dataLoaded
 * are shared across these calls, so stale results are dropped and loads are not repeated.
 */
package app.ui.base;

import app.api.request.FancyApi.ApiListener;
import app.api.request.FancyApi.ApiRequest;
import app.api.request.FancyApi.BaseRequest;
import app.api.request.FancyApi.PageCursors;
import app.api.request.FancyApi.PagedListener;
import app.api.request.FancyApi.PagedRequest;
import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.feed2.ItemLoader;
import app.search.SearchDialog2;
import app.ui.state.ResourceController;
import app.ui.util.AnimationCallbacks;
import app.ui.util.AppPreferences;
import app.ui.util.ViewUtils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FullScreenProgressDialog;
import com.zallavia.app.widgets.ProgressSpinner;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEffector;
import com.zallavia.app.widgets.extscroll.ExtendedScrollEventScrollView;
import com.zallavia.app.widgets.styled.StyledScrollView;

/**
 * Base fragment class that provides scrolling functionality for the fragment.
 */
public abstract class BaseScrollFragment extends FancyFragment implements ResourceController {

    /**
     * The inflated subclass layout, not the frame returned from onCreateView; findChildView
     * searches only inside it.
     */
    public View rootView = null;
    public ExtendedScrollEventScrollView scrollView = null;
    public LinearLayout contentContainer = null;
    public SearchDialog2 stateHolder = null;
    /**
     * An effector assigned before the view exists; onCreateView attaches it to the scroll view and
     * then clears this field.
     */
    public ExtendedScrollEffector scrollEffector = null;
    public AppPreferences session = null;

    public ProgressSpinner spinner = null;
    public FullScreenProgressDialog progressDialog = null;

    public ItemLoader.DataLoadedListener loadListener;

    /**
     * Text and flag of the swipe indicator, kept so showResources can show it again when the
     * fragment is revealed; hideSpinner clears both.
     */
    public String swipeMessage = null;
    public boolean swipeIndicatorShown = false;
    public boolean dataLoaded;
    /**
     * While true, onStart schedules the first load itself; startManageResources sets it false,
     * which leaves showResources to start the load.
     */
    public boolean deferLoad = true;
    /**
     * The API request in flight, or null. Callbacks compare themselves against it to ignore
     * results from a replaced request, and ItemLoader loads are not stored here.
     */
    public BaseRequest pendingRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and is placed in a scroll view or the frame
        // below.
        View view = inflater.inflate(getLayoutId(), null);
        final FragmentActivity activity = getActivity();
        rootView = view;
        FrameLayout root = new FrameLayout(activity);

        // A layout whose root is already the extended scroll view is used directly; any other
        // layout is wrapped, so every subclass scrolls.
        if(view instanceof ExtendedScrollEventScrollView) {
            scrollView = (ExtendedScrollEventScrollView) view;
        } else {
            // Wrap existing view in a ScrollView
            scrollView = new StyledScrollView(activity);
            scrollView.addView(view);
        }
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Add spinner to main view
        spinner = new ProgressSpinner(activity, 1);
        spinner.setVisibility(View.GONE);
        // The spinner is a square of this dimension, centred in the frame.
        int size = getResources().getDimensionPixelSize(2131165289);
        FrameLayout.LayoutParams spinnerParams = new FrameLayout.LayoutParams(size, size);
        spinnerParams.gravity = Gravity.CENTER;
        root.addView(spinner, spinnerParams);

        // Manage swipe to action listener
        if(isSwipeToActionEnabled()) {
            setHasOptionsMenu(true);
            // A full swipe calls requestData with clearFirst true and the swipe indicator, through
            // SwipeActionListener.
            scrollView.setOnSwipeToActionListener(getActivity(), new SwipeActionListener(this));
        }

        // Show spinner on create?
        if(showSpinnerOnCreate()) {
            showSpinner(SPINNER_DEFAULT);
        }

        // Add content container to main view
        contentContainer = new LinearLayout(activity);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.TOP;
        // Added after the scroll view, so the frame draws it on top; it stays hidden until a
        // subclass shows it.
        root.addView(contentContainer, contentParams);
        contentContainer.setVisibility(View.GONE);

        // Set focus to empty view
        if(rootView != null) {
            View focusView = rootView.findViewById(R.id.scroll_dummy);
            if(focusView != null) {
                // Focus goes to this dummy view, so no other child of the layout takes the initial
                // focus.
                focusView.requestFocus();
            }
        }

        // Reset position scroll
        if(scrollView != null) {
            scrollView.scrollTo(0, 0);
        }

        // Init views
        Bundle bundle = getArguments();
        // Runs after all frame children exist, so subclasses can use scrollView, spinner and
        // contentContainer here.
        initViews();

        // Attach a pending scroll effector to the scroll view
        ExtendedScrollEffector effector = scrollEffector;
        // The effector is attached once and cleared, so a later view creation does not attach it
        // again.
        if(scrollView != null && effector != null) {
            effector.setScrollable(scrollView);
            effector.update();
            scrollView.scrollForTopAttachable();
            scrollEffector = null;
        } else {
            scrollEffector = effector;
        }

        // Reset so a recreated view loads again and does not restore a swipe indicator from the
        // previous view.
        dataLoaded = false;
        swipeIndicatorShown = false;

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        session = AppPreferences.getInstance(getActivity());

        // Load data after a short delay
        if(deferLoad && pendingRequest == null && !dataLoaded) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData(false, SPINNER_DEFAULT, false);
                }
            }, 50);
        }
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled before teardown so that its callbacks do not reach views that
        // are being destroyed.
        if(pendingRequest != null) {
            pendingRequest.cancelAndNotify();
            pendingRequest = null;
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if(scrollView != null) {
            scrollView.hideSwipeProgressIndicator();
            // Clears the swipe listener, which holds a reference to this fragment.
            scrollView.setOnSwipeToActionListener(null, null);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void prepareResources() {
        if(scrollView != null) {
            scrollView.scrollForTopAttachable();
            adjustPaddingTop();
        }
    }

    @Override
    public void hideResources() {
        String message = "hideResources " + this;
    }

    @Override
    public void showResources() {
        String message = "showResources " + this;
        if(scrollView != null) {
            // When scrollForTopAttachable returns false, the top attachable view is repositioned
            // with animation instead; in both cases the spinner margin is then recalculated.
            if(!scrollView.scrollForTopAttachable()) {
                scrollView.repositionTopAttachable(true);
            }
            adjustPaddingTop();

            // Refresh
            if(pendingRequest == null && !dataLoaded) {
                requestData(false, SPINNER_DEFAULT, false);
            }

            // Show indicator
            if(swipeIndicatorShown && getSupportActionBar() != null && getSupportActionBar().isShowing()) {
                scrollView.showSwipeProgressIndicator(swipeMessage);
            }
        } else {
            // With no view yet, the load is handed back to onStart.
            deferLoad = true;
        }
    }

    @Override
    public void repositionTopAttachable(boolean animated) {
        if(scrollView != null) {
            scrollView.repositionTopAttachable(animated);
            adjustPaddingTop();
        }
    }

    @Override
    public void startManageResources() {
        deferLoad = false;
    }

    @Override
    public void hideDialogs() {
        // Only reaches the scroll view while a swipe indicator is recorded as shown.
        if(scrollView != null && swipeIndicatorShown) {
            scrollView.hideDialogs();
        }
    }

    @Override
    public void scrollToTop() {
        if(scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
            // Resets the top attachable view without animation while the smooth scroll runs.
            scrollView.repositionTopAttachable(false);
        }
    }

    // ********** Helpers ********** //

    public void showToast(String message) {
        // A null, empty or whitespace-only message such as "  " shows nothing, and so does a
        // fragment with no context.
        if(message != null && message.trim().length() != 0) {
            Context context = getContext();
            if(context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showSpinner(int types) {
        // The message text is used only by the swipe indicator branch.
        String message = getString(2131755809);
        if(types == SPINNER_DEFAULT) {
            if(scrollView != null) {
                // SPINNER_DEFAULT hides the whole scroll view, and hideSpinner later fades it back
                // in.
                scrollView.setVisibility(View.GONE);
            }
            if(spinner != null) {
                spinner.setVisibility(View.VISIBLE);
            }
        } else if(types == SPINNER_SWIPE) {
            if(scrollView != null) {
                scrollView.showSwipeProgressIndicator(message);
                swipeMessage = message;
                swipeIndicatorShown = true;
            }
        } else if(types == SPINNER_DIALOG) {
            // An existing dialog is reused, so repeated calls do not stack dialogs.
            if(progressDialog == null) {
                progressDialog = FullScreenProgressDialog.show(getActivity());
            }
        }
    }

    public void hideSpinner() {
        if(scrollView != null) {
            scrollView.hideSwipeProgressIndicator();
        }
        // The fade runs only when the view is hidden, as after SPINNER_DEFAULT; a visible view is
        // not animated again.
        if(scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
            UserParser.fadeIn(scrollView, 250L, (AnimationCallbacks) null);
        }
        if(spinner != null) {
            spinner.setVisibility(View.GONE);
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        swipeMessage = null;
        swipeIndicatorShown = false;
    }

    public View findChildView(int resId) {
        if(rootView == null) {
            return null;
        }
        return rootView.findViewById(resId);
    }

    public void adjustPaddingTop() {
        if(scrollView != null && spinner != null) {
            // Moves the spinner down by half the visible height of the top attachable view; for
            // example, 200 px visible gives a 100 px top margin.
            ViewUtils.setTopMargin(spinner, scrollView.getTopAttachableVisibleHeight()/2);
        }
    }

    /**
     * Sets up the view states and other UI activities.
     */
    public abstract void initViews();

    /**
     * Gets the layout resource id.
     */
    public abstract int getLayoutId();

    /**
     * Indicates if swipe to action (pull to refresh) is enabled.
     */
    public abstract boolean isSwipeToActionEnabled();

    /**
     * Indicates if the spinner should be shown on page open.
     */
    public abstract boolean showSpinnerOnCreate();

    /**
     * If using ItemLoader to retrieve content, return it here. Default: null.
     */
    public ItemLoader createDataLoader() {
        return null;
    }

    /**
     * If using a ApiRequest to fetch a single object, return it here. Default: null.
     */
    public ApiRequest createObjectRequest() {
        return null;
    }

    /**
     * If using a paged request, return it here. Default: null.
     */
    public PagedRequest createLongRequest() {
        return null;
    }

    /**
     * Called once the data has been loaded, or when there is nothing to load.
     */
    public abstract void onDataReady();

    /**
     * A callback that receives the result of the api request.
     * @param result
     */
    public void onResult(ResponseMap result) {}

    /**
     * A callback that receives the result of the api request.
     * @param result
     */
    public void onResponse(ResultList result) {}

    /**
     * Cancels any pending request, then uses the first source a subclass provides: an ItemLoader,
     * a single-object request, or a paged request. clearFirst resets the loader's cache fields,
     * spinnerType selects the indicator, and finishIfError closes the activity on an API error. If
     * no source is provided, the data counts as ready at once.
     */
    public void requestData(boolean clearFirst, int spinnerType, final boolean finishIfError) {

        if(!isAdded()) {
            return;
        }
        if(pendingRequest != null) {
            pendingRequest.cancelAndNotify();
            pendingRequest = null;
        }

        ItemLoader loader = createDataLoader();
        if(loader != null) {
            showSpinner(spinnerType);

            loadListener = new ItemLoader.DataLoadedListener() {
                @Override
                public void onDataLoaded(ResponseMap result) {
                    // The loader result is re-posted with runOnUiThread before the subclass
                    // callbacks and hideSpinner touch views.
                    if(!isAdded()) {
                        return;
                    }
                    dataLoaded = true;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onResult(result);
                            onDataReady();
                            hideSpinner();
                        }
                    });
                }
            };
            // clearFirst is true from a full swipe; the cache fields are reset before addListener
            // registers the callback.
            if(clearFirst) {
                loader.cachedData = null;
                loader.loadStartTime = 0;
            }
            loader.addListener(loadListener);
            // This path leaves pendingRequest untouched; a late loader result is filtered only by
            // the isAdded check in the listener.
            return;
        }

        final ApiRequest objectRequest = createObjectRequest();
        if(objectRequest != null) {
            showSpinner(spinnerType);

            pendingRequest = objectRequest;
            objectRequest.start(new ApiListener() {
                @Override
                public void onResult(final ResponseMap result) {
                    // A result from a request that requestData has since replaced or cancelled is
                    // ignored.
                    if(pendingRequest != objectRequest) {
                        return;
                    }
                    pendingRequest = null;

                    // Set before the isAdded check, so the data counts as loaded even if the
                    // fragment was detached meanwhile.
                    dataLoaded = true;
                    if(!isAdded()) {
                        return;
                    }
                    BaseScrollFragment.this.onResult(result);
                    onDataReady();
                    hideSpinner();
                }

                @Override
                public void onError(final String message) {
                    // An error leaves dataLoaded false, so a later showResources tries the load
                    // again.
                    pendingRequest = null;
                    if(!isAdded()) {
                        return;
                    }
                    showToast(message);
                    hideSpinner();
                    // The swipe refresh passes false here, so a failed refresh keeps the screen
                    // open.
                    if(finishIfError) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onCancel() {
                    pendingRequest = null;
                }
            });
            return;
        }

        final PagedRequest pagedRequest = createLongRequest();
        if(pagedRequest != null) {
            showSpinner(spinnerType);

            pendingRequest = pagedRequest;
            pagedRequest.start(new PagedListener<Long>() {
                @Override
                public void onResult(ResultList result, PageCursors<Long> cursors) {
                    // Same stale-result guard as the single-object request.
                    if(pendingRequest != pagedRequest) {
                        return;
                    }
                    pendingRequest = null;

                    dataLoaded = true;
                    if(!isAdded()) {
                        return;
                    }
                    onResponse(result);
                    onDataReady();
                    hideSpinner();
                }

                @Override
                public void onError(String message) {
                    // As with the single-object request, dataLoaded stays false and the load can
                    // be retried.
                    pendingRequest = null;
                    if(!isAdded()) {
                        return;
                    }
                    showToast(message);
                    hideSpinner();
                    if(finishIfError) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onCancel() {
                    pendingRequest = null;
                }
            });
            return;
        }

        // No request made
        dataLoaded = true;
        onDataReady();
        hideSpinner();
    }

    // ******************** Constants ******************** //

    public static final int SPINNER_DEFAULT = 0; // Spinner with removal of scroll view
    public static final int SPINNER_SWIPE = 1; // Spinner with showing the swipe view
    public static final int SPINNER_DIALOG = 2; // Spinner with dialog

    public View findView(int id) {
        // Delegates to findChildView, so it returns null before onCreateView has run.
        return findChildView(id);
    }
}
