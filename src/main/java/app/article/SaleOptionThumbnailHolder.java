/*
 * Thumbnail cell for a sale option: bindOption loads optionInfo as the image URL, picks the
 * selected or unselected background and shows or hides a sold-out overlay. The value label is only
 * checked for null and is not displayed. The image URL is changed only when it differs from the
 * current one, so rebinding the same option does not call setImageUrl again.
 */
package app.article;

import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyImageView;
import com.zallavia.app.widgets.FancyLinearLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Thumbnail option cell. In bindOption, isSelected selects the background and available controls
 * the sold-out overlay.
 */
public final class SaleOptionThumbnailHolder extends OptionViewHolder {
    /**
     * Shadows the itemView field inherited from RecyclerView.ViewHolder and holds the same view v.
     */
    public View itemView;

    public SaleOptionThumbnailHolder(View v) {
        super(v);
        if (v != null) {
            itemView = v;
            return;
        }
        Intrinsics.checkNotNullParameter(null, "v");
        throw null;
    }

    @Override
    public void bindOption(String value, String optionInfo, boolean available, boolean isSelected) {
        // value must be non-null; a null throws before any view is touched.
        if (value != null) {
            int backgroundId;
            FancyImageView fancyImageView = (FancyImageView) itemView.findViewById(R.id.sale_option_thumbnail_image);
            Intrinsics.checkExpressionValueIsNotNull(fancyImageView, "view.sale_option_thumbnail_image");
            // areEqual is null-safe, e.g. current a.jpg with optionInfo a.jpg skips the call,
            // while b.jpg replaces it; two nulls also count as equal.
            if (!Intrinsics.areEqual(fancyImageView.getImageUrl(), optionInfo)) {
                fancyImageView = (FancyImageView) itemView.findViewById(R.id.sale_option_thumbnail_image);
                Intrinsics.checkExpressionValueIsNotNull(fancyImageView, "view.sale_option_thumbnail_image");
                fancyImageView.setImageUrl(optionInfo);
            }
            // isSelected true uses the first drawable, false the second.
            if (isSelected) {
                backgroundId = 2131231515;
            } else {
                backgroundId = 2131231514;
            }
            // API 16 and later use setBackground and older versions use setBackgroundDrawable,
            // with the same drawable in both.
            if (Build.VERSION.SDK_INT >= 16) {
                FancyLinearLayout fancyLinearLayout = (FancyLinearLayout) itemView.findViewById(R.id.sale_option_thumbnail_image_wrap);
                Intrinsics.checkExpressionValueIsNotNull(fancyLinearLayout, "view.sale_option_thumbnail_image_wrap");
                fancyLinearLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), backgroundId));
            } else {
                ((FancyLinearLayout) itemView.findViewById(R.id.sale_option_thumbnail_image_wrap)).setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), backgroundId));
            }
            RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.sale_option_thumbnail_soldout);
            Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "view.sale_option_thumbnail_soldout");
            // available true hides the sold-out overlay (GONE); false shows it.
            relativeLayout.setVisibility(available ? 8 : 0);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "obj");
        throw null;
    }
}
