/*
 * Wraps a category response map: it exposes its name through an ItemProperty and the same map
 * under several fields, and bases equality and hashing on the wrapped map.
 */
package app.data;

import app.api.request.FancyApi.ResponseMap;
import kotlin.jvm.internal.Intrinsics;

public final class Category {
  public final ResponseMap item;
  public final ItemProperty name;
  public final ResponseMap path;
  public final ResponseMap label;
  public final ResponseMap key;

  public Category(ResponseMap item) {
    this.item = item;
    this.name = new ItemProperty<>(item, "name");
    // the remaining properties read straight from the item map
    this.path = this.item;
    this.label = path;
    this.key = label;
  }

  @Override
  public boolean equals(Object o) {
    // Two categories are equal when their wrapped maps are equal, which matches hashCode hashing
    // that map (0 for null).
    if(this != o) {
      return o instanceof Category && Intrinsics.areEqual(this.item, ((Category)o).item)?true:false;
    } else {
      return true;
    }
  }

  @Override
  public int hashCode() {
    ResponseMap item = this.item;
    return item != null?item.hashCode():0;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    return sb.append("Category(item=").append(this.item).append(")").toString();
  }
}
