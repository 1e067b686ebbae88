// Stand-in for the wear UI support library's watch activity: a plain activity that keeps its swipe delegate.
package android.support.wearable.activity;

import android.app.Activity;
import android.support.wearable.view.SwipeTouchDelegate;

public class WatchActivity extends Activity {
    private SwipeTouchDelegate swipeTouchDelegate;

    public void setSwipeTouchDelegate(SwipeTouchDelegate delegate) {
        this.swipeTouchDelegate = delegate;
    }
}
