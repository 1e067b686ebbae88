/*
 * A shared Kotlin one-argument function that ignores its String and returns Unit; OptionsAdapter
 * starts with it as onSelect, so selections go nowhere until it is replaced.
 */
package app.article;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class EmptySelectionHandler extends Lambda<Unit> implements Function1<String, Unit> {

  public EmptySelectionHandler() {
    super(1);
  }

  @Override
  public Unit invoke(String it) {
    return Unit.INSTANCE;
  }

  public static final EmptySelectionHandler INSTANCE = new EmptySelectionHandler();
}
