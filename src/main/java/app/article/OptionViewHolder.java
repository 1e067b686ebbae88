/*
 * Base option holder that listens for clicks on its whole item view and forwards each to
 * clickAction, a no-op until OptionsAdapter assigns one; subclasses draw through bindOption.
 */
package app.article;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class OptionViewHolder extends BaseViewHolder implements View.OnClickListener {

  public OptionViewHolder(View v) {
    super(v);

    clickAction = EmptyClickAction.INSTANCE;
    v.setOnClickListener(this);
  }

  @Override
  public void bind(Object item) {
  }

  @Override
  public void onClick(View v) {
    this.clickAction.invoke();
  }

  public void bindOption(String value, String optionInfo, boolean available, boolean isSelected) {
  }

  public Function0<Unit> clickAction;
}
