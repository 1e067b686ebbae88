/*
 * Lists an option group's values for OptionGroupViewHolder, choosing one of three item layouts
 * from the group's "type" entry. selectedValue marks which item draws as selected, and each
 * created holder gets an OptionSelectAction that sets it and calls onSelect. The group holder
 * replaces the options list directly and then redraws everything.
 */
package app.article;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zallavia.app.R;

import java.util.List;

import app.api.request.FancyApi;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import unnamed.ViewUtils;

//single adapter for button group, swatch group, or thumbnail group
public final class OptionsAdapter extends RecyclerView.Adapter<OptionViewHolder> {

  public OptionsAdapter(FancyApi.ResponseMap meta, List<OptionValue> options) {
    this.meta = meta;
    this.options = options;
    this.onSelect = EmptySelectionHandler.INSTANCE;
  }

  public final FancyApi.ResponseMap meta;
  public List<OptionValue> options;
  public String selectedValue;
  public Function1<? super String, Unit> onSelect;

  @Override
  public int getItemCount() {
    return options.size();
  }

  @Override
  public long getItemId(int position) {
    // Ids equal positions, so with stable ids on, an item's id follows its slot and not its value.
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    String type = (String) meta.get("type");
    if (type != null) {
      // Each case number is compared to the hash and then confirmed with equals; a null or any
      // other type falls through to 2, the thumbnail layout.
      switch (type.hashCode()) {
        case -1377687758:
          if (type.equals("button")) {
            return 0;
          }
          break;
        case -889711556:
          if (type.equals("swatch")) {
            return 1;
          }
          break;
      }
    }
    return 2;
  }

  @Override
  public void onBindViewHolder(OptionViewHolder holder, int position) {
    String value = options.get(position).value;
    String selectionValue = selectedValue;
    // A null selectedValue marks nothing.
    boolean isSelected = selectionValue != null && TextUtils.equals(selectionValue, value);
    FancyApi.ResponseMap optionMap = meta.getMap("info");
    // The optional "info" map gives per-value text keyed by the value; SwatchViewHolder parses it
    // as a color and falls back to the value.
    holder.bindOption(value, optionMap != null ? optionMap.getString(value) : null, options.get(position).available, isSelected);
  }

  @Override
  public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    OptionViewHolder holder;
    switch(viewType) {
      case 0:
        holder = new SaleOptionButtonHolder(
            ViewUtils.inflate(parent, R.layout.sale_option_button, false)
        );
        break;
      case 1:
        holder = new SwatchViewHolder(
            ViewUtils.inflate(parent, R.layout.sale_option_swatch, false)
        );
        break;
      case 2:
      default:
        holder = new SaleOptionThumbnailHolder(
            ViewUtils.inflate(parent, R.layout.sale_option_thumbnail, false)
        );
        break;
    }
    holder.clickAction = new OptionSelectAction(this, holder);
    return holder;
  }

}
