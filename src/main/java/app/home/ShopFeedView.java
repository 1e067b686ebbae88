/*
 * Feed cell for a shop that shows its logo, brand name and a one-line location. setItem only
 * forwards the item and the host activity to bindItem. bindItem sets the title and builds the
 * address subtitle. It also points both the title and the whole cell at one listener that fires
 * action 0 for the item.
 */
package app.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyTextView;
import com.zallavia.app.widgets.feed.TableFeedView;

import app.api.request.FancyApi;
import app.data.AddressHelper;
import app.data.UserParser;
import app.data.StoreItemHelper;
import app.feed.FeedHost;
import app.ui.util.ImageViewLoader;

public class ShopFeedView extends TableFeedView {
    public FancyTextView subtitleView;
    public FancyTextView titleView;

    public ShopFeedView(Context context, LayoutInflater inflater) {
        super(context, null, inflater, 2131493143);

        View container = this.getContentView();
        container.setBackgroundColor(0xffffffff);

        FancyImageView mainImageView = (FancyImageView) container.findViewById(R.id.list_item_icon);
        this.setMainImageView(mainImageView);
        titleView = (FancyTextView) container.findViewById(android.R.id.text1);
        subtitleView = (FancyTextView) container.findViewById(android.R.id.text2);
    }

    /**
     * The main image URL is the store logo chosen by StoreItemHelper.
     */
    @Override
    public String getMainImageUrl(FancyApi.ResponseMap item) {
        return StoreItemHelper.getLogoImage(item);
    }

    /**
     * Always returns null for this cell.
     */
    public ImageView getShopImageView() {
        return null;
    }

    @Override
    public int getMainImageResource() {
        return 2131231376;
    }

    @Override
    public void setItem(FeedHost feedHost, final FancyApi.ResponseMap item, ImageViewLoader imageViewLoader) {
        // The image loader is not used; only the host's activity is passed on, as the context for
        // the country lookup.
        bindItem(item, feedHost.getActivity());
    }

    public void bindItem(final FancyApi.ResponseMap item, Context context) {
        View.OnClickListener viewShop = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireActionEvent(0, item);
            }
        };

        titleView.setText(StoreItemHelper.getBrandName(item));
        titleView.setOnClickListener(viewShop);
        String address = null;
        if (item != null) {
            FancyApi.ResponseMap map = item.getMap("address");
            if (map != null) {
                // Parts are joined with ", " only between non-empty pieces. City "Springfield", a
                // blank state and a resolved country give "Springfield, " followed by the country
                // name. A map with every part blank gives an empty string.
                StringBuilder builder = new StringBuilder();
                String city = (String) map.get("city");
                if (!UserParser.isBlank(city)) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(city);
                }
                String state = (String) map.get("state");
                if (!UserParser.isBlank(state)) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(state);
                }
                // The country part is the name from AddressHelper when the code resolves.
                // Otherwise it is the raw country_code, and if that is empty, the free-text
                // country field. When all are empty, nothing is added.
                String countryCode = (String) map.get("country_code");
                AddressHelper.Country country = AddressHelper.findCountry(context, countryCode);
                if (country != null) {
                    String countryName = country.name;
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(countryName);
                } else if (!UserParser.isBlank(countryCode)) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(countryCode);
                } else {
                    String countryName = (String) map.get("country");
                    if (!UserParser.isBlank(countryName)) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(countryName);
                    }
                }
                address = builder.toString();
            }
        }
        // address stays null when the item or its "address" map is missing.
        subtitleView.setText(address);

        // The whole cell uses the same listener as the title, so a tap anywhere fires action 0 for
        // the item.
        this.setOnClickListener(viewShop);
    }

}
