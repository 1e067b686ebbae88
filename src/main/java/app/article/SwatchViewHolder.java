/*
 * Draws a color swatch option: the inner view gets a copy of the swatch_wrap_out drawable tinted
 * with the option's color, the wrapper's background shows whether the option is selected, and an
 * overlay marks it sold out.
 */
package app.article;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyLinearLayout;

public final class SwatchViewHolder extends OptionViewHolder {

  public SwatchViewHolder(View v) {
    super(v);

    this.itemView = v;
  }

  public View itemView;

  @Override
  public void bindOption(String value, String optionInfo, boolean available, boolean isSelected) {
    String temp = (optionInfo != null ? optionInfo : value);
    // Color.parseColor throws IllegalArgumentException for text that is not a color such as
    // "#FF0000", so the info entry, or else the value, must hold one.
    int colorAsInt = Color.parseColor(temp);
    Drawable drawable = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.swatch_wrap_out);
    // mutate gives this drawable its own state, so the tint does not reach other drawables loaded
    // from the same resource.
    drawable = drawable != null ? drawable.mutate() : null;

    if (drawable != null) {
      DrawableCompat.setTint(drawable, colorAsInt);

      // Below API 16 the inner view keeps its current background, untinted.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        ((FancyLinearLayout)itemView.findViewById(R.id.option_swatch)).setBackground(drawable);
      }
    }

    int swatch_wrap_out_background_resource = R.drawable.swatch_wrap_out;
    if (isSelected) swatch_wrap_out_background_resource = R.drawable.swatch_wrap_in;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ((FancyLinearLayout)itemView.findViewById(R.id.option_swatch_wrap)).setBackground(ContextCompat.getDrawable(itemView.getContext(), swatch_wrap_out_background_resource));
    } else {
      ((FancyLinearLayout)itemView.findViewById(R.id.option_swatch_wrap)).setBackgroundDrawable(ContextCompat.getDrawable(itemView.getContext(), swatch_wrap_out_background_resource));
    }

    RelativeLayout sale_option_swatch_soldout = (RelativeLayout) this.itemView.findViewById(R.id.sale_option_swatch_soldout);
    sale_option_swatch_soldout.setVisibility(available ? View.GONE : View.VISIBLE);
  }
}
