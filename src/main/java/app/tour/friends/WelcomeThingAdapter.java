/*
 * Feeds the horizontal strip of item images inside each seller row. It has a single view type;
 * each holder keeps its root view, and binding sets the image url taken from the row map at that
 * position through `StoreItemHelper`.
 */
package app.tour.friends;

import app.api.request.Api;
import app.data.StoreItemHelper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;

import kotlin.jvm.internal.Intrinsics;

import unnamed.ViewUtils;

public final class WelcomeThingAdapter extends RecyclerView.Adapter {
    /**
     * The "things" list of one seller row, as passed in by `WelcomeSellerAdapter`.
     */
    public final Api.ResultList things;

    public WelcomeThingAdapter(Api.ResultList things) {
        super();
        if (things == null) {
            Intrinsics.checkNotNullParameter(null, "things");
            throw null;
        }
        this.things = things;
    }

    @Override
    public int getItemCount() {
        return this.things.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent != null) {
            // thing image layout
            return new ThingViewHolder(ViewUtils.inflate(parent, 2131493226, false));
        }
        Intrinsics.checkNotNullParameter(null, "parent");
        throw null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThingViewHolder th = (ThingViewHolder) holder;
        if (th == null) {
            Intrinsics.checkNotNullParameter(null, "holder");
            throw null;
        }
        Object item = this.things.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "things[position]");
        Api.ResponseMap thing = (Api.ResponseMap) item;
        FancyImageView imageView = (FancyImageView) th.holderView.findViewById(R.id.welcome_thing_image);
        Intrinsics.checkExpressionValueIsNotNull(imageView, "view.welcome_thing_image");
        // Set on every bind because a recycled holder still shows the image of its previous item.
        imageView.setImageUrl(StoreItemHelper.getImageUrl(thing));
    }

    public static final class ThingViewHolder extends RecyclerView.ViewHolder {
        public View holderView;

        public ThingViewHolder(View v) {
            super(v);
            if (v == null) {
                Intrinsics.checkNotNullParameter(null, "v");
                throw null;
            }
            this.holderView = v;
        }
    }
}
