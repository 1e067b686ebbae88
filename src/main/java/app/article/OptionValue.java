/*
 * Immutable option value with an availability flag, compared by both fields, so two entries with
 * the same value but different availability are not equal.
 */
package app.article;

import android.text.TextUtils;

public final class OptionValue {

  public OptionValue(String value, boolean available) {
    this.value = value;
    this.available = available;
  }

  public final String value;
  public final boolean available;

  @Override
  public boolean equals(Object other) {
    return this == other || (other instanceof OptionValue)
        && TextUtils.equals(this.value, ((OptionValue) other).value)
        && this.available == ((OptionValue)other).available;
  }

  @Override
  public int hashCode() {
    String value = this.value;
    int hashResult1 = (value != null ? value.hashCode() : 0) * 31;
    int hashResult2 = this.available ? 1 : 0;
    // Adds 1 when available: value null and available true gives 0*31+1 = 1, consistent with
    // equals treating two null values as equal.
    return hashResult1 + (hashResult2 != 0 ? 1 : hashResult2);
  }

  @Override
  public String toString() {
    return "OptionValue(value=" + this.value + ", available=" + this.available + ")";
  }
}
