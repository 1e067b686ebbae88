/*
 * Contract for filter list entries: a label, a value, and selectability.
 */
package app.feed;

public interface FilterOption {
    public String getLabel();

    public String getValue();

    public boolean isSelectable();
}
