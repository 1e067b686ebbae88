package app.feed;

/**
 * Selectable option that shows only a label and carries an empty value.
 */
public final class LabelOption implements FilterOption {
  public final String label;
  @Override public String getLabel() { return label; }

  public final String value;
  @Override public String getValue() { return value; }

  public final boolean selectable;
  @Override public boolean isSelectable() { return selectable; }

  public LabelOption(String label0) {
    // A null label throws here, so getLabel never returns null for this class.
    if (label0 == null) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "label");
      throw null;
    }

    label = label0;
    selectable = true;
    value = "";
  }
}
