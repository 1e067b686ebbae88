/*
 * A shared Kotlin zero-argument function that does nothing and returns Unit; OptionViewHolder
 * starts with it as its click action.
 */
package app.article;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EmptyClickAction extends Lambda<Unit> implements Function0<Unit> {

  public EmptyClickAction() {
    super(0);
  }

  @Override
  public Unit invoke() {
    return Unit.INSTANCE;
  }

  public static final EmptyClickAction INSTANCE = new EmptyClickAction();
}
