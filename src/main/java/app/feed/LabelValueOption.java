package app.feed;

/**
 * Option holding a plain label and value; it is never selectable.
 */
public final class LabelValueOption implements FilterOption {
  /**
   * Both fields are public and start unset, so either getter can return null until assigned.
   */
  public String label;
  public String value;

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }
}
