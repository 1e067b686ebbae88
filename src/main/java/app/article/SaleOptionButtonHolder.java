package app.article;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyLinearLayout;
import com.zallavia.app.widgets.FancyTextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Button option cell. In bindOption, value is the label, isSelected selects the background and
 * available controls the sold-out overlay.
 */
public final class SaleOptionButtonHolder extends OptionViewHolder {
    public View itemView;

    public SaleOptionButtonHolder(View v) {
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
            TextView fancyTextView = (FancyTextView) itemView.findViewById(R.id.sale_option_button_text);
            Intrinsics.checkExpressionValueIsNotNull(fancyTextView, "view.sale_option_button_text");
            fancyTextView.setText(value);
            // isSelected true uses the first drawable, false the second.
            if (isSelected) {
                backgroundId = 2131231515;
            } else {
                backgroundId = 2131231514;
            }
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16) {
                LinearLayout fancyLinearLayout = (FancyLinearLayout) itemView.findViewById(R.id.sale_option_button);
                Intrinsics.checkExpressionValueIsNotNull(fancyLinearLayout, "view.sale_option_button");
                fancyLinearLayout.setBackground(androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), backgroundId));
            } else {
                ((FancyLinearLayout) itemView.findViewById(R.id.sale_option_button)).setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(itemView.getContext(), backgroundId));
            }
            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.sale_option_button_soldout);
            Intrinsics.checkExpressionValueIsNotNull(frameLayout, "view.sale_option_button_soldout");
            // available true hides the sold-out overlay (GONE); false shows it.
            frameLayout.setVisibility(available ? 8 : 0);
            return;
        }
        Intrinsics.checkNotNullParameter(null, "obj");
        throw null;
    }
}
