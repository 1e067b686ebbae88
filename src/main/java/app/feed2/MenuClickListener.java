/*
 * Maps the long-tap menu's action codes onto the ItemMenuController handlers for one item view and
 * its feed.
 */
package app.feed2;

import app.api.request.FancyApi.ResponseMap;

import com.zallavia.app.activities.dialog.LongTapMenuDialog;
import com.zallavia.app.activities.thingfeed.ThingFeedView;

public class MenuClickListener implements LongTapMenuDialog.ActionListener {

	public final ItemMenuController owner;
	public final FeedSource sourceFeed;
	public final ThingFeedView itemView;
	
	public MenuClickListener(ItemMenuController owner, FeedSource sourceFeed, ThingFeedView itemView) {
		this.owner = owner;
		this.sourceFeed = sourceFeed;
		this.itemView = itemView;
	}

	@Override
	public void onAction(int action) {
		switch (action) {
		case 10:
			{
				ResponseMap item = sourceFeed.getItem2(itemView.getItemIndex());
				if (item == null) break;
				boolean isLiked = item.getBoolean("fancyd");
				// Code 10 only likes and code 11 only unlikes, toggling just when the current
				// fancyd flag differs, so repeating either never reverses it.
				if (!isLiked) {
					owner.toggleLike(sourceFeed, itemView, true);
				}
			}
			break;
		case 11:
			{
				ResponseMap item = sourceFeed.getItem2(itemView.getItemIndex());
				if (item == null) break;
				boolean isLiked = item.getBoolean("fancyd");
				if (isLiked) {
					owner.toggleLike(sourceFeed, itemView, true);
				}
			}
			break;
		case 12:
			owner.showBoardPicker(sourceFeed, itemView);
			break;
		case 13:
			owner.openSale(sourceFeed, itemView);
			break;
		case 14:
			owner.openAddToList(sourceFeed, itemView);
			break;
		default:
			break;
		}
		// Every action, unknown codes included, ends by dismissing the owner's dialog, which
		// relies on owner.menuDialog having been created when the menu was shown.
		owner.menuDialog.dismiss();
	}

}
