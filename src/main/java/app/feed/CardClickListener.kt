/*
 * Forwards clicks on a VideoArticleCardView as card actions: type 0 fires action 102 and type 1
 * fires action 101, each with the given item.
 */
package app.feed

import android.view.View
import app.api.request.FancyApi.ResponseMap

internal class CardClickListener(private val type: Int, private val instance: VideoArticleCardView, private val item: ResponseMap) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(type) {
            0 -> instance.fireCardAction(102, item)
            1 -> instance.fireCardAction(101, item)
            else -> throw NullPointerException()
        }
    }
}
