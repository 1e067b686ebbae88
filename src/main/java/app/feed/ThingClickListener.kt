/*
 * Opens a thing's detail screen when its thumbnail in ProfileListView is tapped. On API 21 and
 * above, the start waits 50 ms through the adapter's handler. TransitionRunnable then names the
 * image and starts the activity with a shared-element scene transition. Older versions start the
 * intent directly.
 */
package app.feed

import android.content.Intent
import android.os.Build
import android.view.View
import com.zallavia.app.widgets.FancyImageView
import app.api.request.FancyApi.ResponseMap
import app.data.StoreItemHelper
import app.parser.ActivityParser

internal class ThingClickListener(val adapter: ProfileListView.ThingAdapter, val item: ResponseMap, val image: FancyImageView) : View.OnClickListener {
    class TransitionRunnable(val listener: ThingClickListener, val intent: Intent) : Runnable {
        override fun run() {
            // The name is built from the thing id. For the shared-element transition to pair the
            // image, the started screen has to use this same name.
            val transitionName = "thing_image_transition_" + StoreItemHelper.getThingId(listener.item)
            listener.image.setTransitionName(transitionName)
            val opts = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(
                    listener.adapter.activity,
                    listener.image,
                    transitionName)
            androidx.core.content.ContextCompat.startActivity(listener.adapter.activity, intent, opts.toBundle())
        }
    }

    override fun onClick(v: View?) {
        StoreItemHelper.getName(item)
        val intent = ActivityParser.newThingIntent(adapter.activity, item, -1, null)
        if (Build.VERSION.SDK_INT >= 21) {
            val runnable = TransitionRunnable(this, intent)
            adapter.handler.postDelayed(runnable, 50)
        } else {
            adapter.activity.startActivity(intent)
        }
    }
}
