/*
 * Shows one option group: a header with the group name, a text line with the chosen value, and a
 * horizontal list of values drawn by an OptionsAdapter. bind must run before bindOptions, which
 * only stores the list while meta is null. The first bindOptions call with meta set builds the
 * adapter, and later calls hand it the new list and redraw. bindText shows the chosen value and
 * notes when its option is sold out.
 */
package app.article;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.zallavia.app.R;
import com.zallavia.app.widgets.FancyTextView;

import java.util.List;

import app.api.request.FancyApi;
import kotlin.collections.CollectionsKt;

public final class OptionGroupViewHolder extends AbstractOptionHolder {
  public OptionGroupViewHolder(View v) {
    super(v);

    this.view = v;

    RecyclerView multiple_option_recycler_view = (RecyclerView) this.view.findViewById(R.id.multiple_option_recycler_view);
    multiple_option_recycler_view.setLayoutManager(new LinearLayoutManager(this.view.getContext(), LinearLayoutManager.HORIZONTAL, false));

  }

  public View view;
  public OptionsAdapter adapter;
  /**
   * Empty until bindOptions, so a bindText call made earlier finds no match and shows the value as
   * available.
   */
  public List<OptionValue> options = CollectionsKt.emptyList();
  public FancyApi.ResponseMap meta;

  @Override
  public void bind(Object item) {
    FancyApi.ResponseMap optionMeta = (FancyApi.ResponseMap) item;

    this.meta = optionMeta;

    TextView multiple_option_header = (FancyTextView) this.view.findViewById(R.id.multiple_option_header);
    multiple_option_header.setText((String) optionMeta.get("name") + ":");

  }

  @Override
  public void bindOptions(List newOptions) {
    options = newOptions;
    if (meta != null) {
      TextView multiple_option_text = (FancyTextView) this.view.findViewById(R.id.multiple_option_text);
      // The text line is hidden only for the "button" type; a null or any other type leaves it
      // visible.
      multiple_option_text.setVisibility(TextUtils.equals((String) meta.get("type"), "button") ? View.GONE : View.VISIBLE);

      if (this.adapter == null) {
        // Built once, so the adapter keeps the meta seen on that call; a later bind updates the
        // header and text visibility but not the adapter's view types.
        this.adapter = new OptionsAdapter(meta, options);

        OptionsAdapter adapter = this.adapter;
        if (adapter != null) {
          adapter.setHasStableIds(true);
        }

        RecyclerView multiple_option_recycler_view = (RecyclerView) this.view.findViewById(R.id.multiple_option_recycler_view);
        multiple_option_recycler_view.setAdapter(this.adapter);

        RecyclerView multiple_option_recycler_view2 = (RecyclerView) this.view.findViewById(R.id.multiple_option_recycler_view);
        RecyclerView.ItemAnimator multiple_option_recycler_view_animator = multiple_option_recycler_view2.getItemAnimator();
        SimpleItemAnimator animator = (SimpleItemAnimator) (multiple_option_recycler_view_animator instanceof SimpleItemAnimator ? multiple_option_recycler_view_animator : null);
        if (animator != null) animator.setSupportsChangeAnimations(false);  // no change animation on rebind

      } else {
        // Later calls hand the same list object to the adapter and redraw all items.
        if (adapter != null) {
          adapter.options = options;
        }
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        if (recyclerAdapter != null) {
          recyclerAdapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  public void bindText(String value) {
    OptionsAdapter adapter;

    OptionValue optionValue = null;
    for (OptionValue candidate : options) {
      if (TextUtils.equals(value, candidate.value)) {
        optionValue = candidate;
        break;
      }
    }

    // A value with no matching option counts as available: with options [Red sold out], "Red"
    // shows "Red (Sold Out)" while "Blue" shows "Blue".
    boolean available = optionValue == null || optionValue.available;
    String text = available ? value : (value + " (Sold Out)");
    TextView multiple_option_text = (FancyTextView) this.view.findViewById(R.id.multiple_option_text);
    multiple_option_text.setText(text);

    adapter = this.adapter;
    if (adapter != null) {
      // Stored so onBindViewHolder can mark the matching item as selected during the full redraw
      // below.
      adapter.selectedValue = value;
    }
    RecyclerView.Adapter recyclerAdapter = this.adapter;
    if (recyclerAdapter != null) {
      recyclerAdapter.notifyDataSetChanged();
    }
  }
}
