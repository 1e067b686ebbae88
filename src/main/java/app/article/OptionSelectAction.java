/*
 * Built by OptionsAdapter for each holder it creates; the position is read at click time, so
 * clicks follow the holder after items move.
 */
package app.article;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Selects the clicked option value and passes it to the adapter's selection handler.
 */
public final class OptionSelectAction extends Lambda<Unit> implements Function0<Unit> {
  public OptionSelectAction(OptionsAdapter adapter, OptionViewHolder holder) {
    super(0);
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public Unit invoke() {
    int adapterPosition = this.holder.getAdapterPosition();
    // -1 means the holder has no adapter position, so the click is ignored.
    if (adapterPosition != -1) {
      this.adapter.selectedValue = this.adapter.options.get(adapterPosition).value;
      this.adapter.onSelect.invoke(this.adapter.options.get(adapterPosition).value);
    }

    return Unit.INSTANCE;
  }

  public final OptionsAdapter adapter;
  public final OptionViewHolder holder;
}
