/*
 * Wraps one filter entry from an API response and reads its label, value, key and nested options
 * from that map, so an entry can open a sub-list of choices. createChildren turns the options into
 * child entries: price sort options when this entry's key is "sort_by_price", otherwise further
 * OptionListItem entries linked back through parent. The entry itself is never selectable.
 */
package app.feed;

import app.api.request.FancyApi.ResponseMap;
import app.api.request.FancyApi.ResultList;
import app.data.UserParser;
import app.data.ItemProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class OptionListItem implements FilterOption {
  /**
   * Indexed by the getters: 0 label, 1 value, 2 key, 3 options; changing the order breaks every
   * lookup.
   */
  public static final kotlin.reflect.KProperty[] propertyRefs;
  public final ItemProperty keyDelegate;
  public final ItemProperty optionsDelegate;
  public OptionListItem parent;
  public final ResponseMap source;
  public final ItemProperty valueDelegate;

  static {
    kotlin.reflect.KProperty[] refs = new kotlin.reflect.KProperty[4];
    kotlin.jvm.internal.PropertyReference1Impl reference = new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
        OptionListItem.class), "label", "getLabel()Ljava/lang/String;");
    kotlin.jvm.internal.Reflection.property1(reference);
    refs[0] = reference;
    reference = new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(OptionListItem.class), "value", "getValue()Ljava/lang/String;");
    kotlin.jvm.internal.Reflection.property1(reference);
    refs[1] = reference;
    reference = new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(OptionListItem.class), "key", "getKey()Ljava/lang/String;");
    kotlin.jvm.internal.Reflection.property1(reference);
    refs[2] = reference;
    reference = new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
        OptionListItem.class), "options", "getOptions()Lcom/zallavia/app/network/Api$ApiList;");
    kotlin.jvm.internal.Reflection.property1(reference);
    refs[3] = reference;
    propertyRefs = refs;
  }

  public final String getKey() {
    return (String) this.keyDelegate.getValue(this, propertyRefs[2]);
  }
  
  @Override
  public String getValue() {
    return (String) this.valueDelegate.getValue(this, propertyRefs[1]);
  }
  public final ResponseMap item;

  /**
   * A null map is rejected with an exception naming the item parameter; otherwise source and item
   * are the same map, and each delegate reads its own key from it.
   */
  public OptionListItem(ResponseMap responseMap) {
    if (responseMap != null) {
      this.source = responseMap;
      this.item = this.source;
      this.valueDelegate = new ItemProperty(this.source, "value");
      this.keyDelegate = new ItemProperty(this.source, "key");
      this.optionsDelegate = new ItemProperty(this.source, "options");
      return;
    }
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "item");
    throw null;
  }

  public final List<FilterOption> createChildren() {
    // A missing options entry becomes an empty list, so the entry simply has no children.
    Iterable optionList = (ResultList) this.optionsDelegate.getValue(this, propertyRefs[3]);
    if (optionList == null) {
      optionList = new ResultList();
    }
    // Presizes the result list from optionList, with 10 as the fallback size passed.
    int itemCount = UserParser.collectionSizeOrDefault(optionList, 10);
    Collection result = new ArrayList(itemCount);
    for (ResponseMap option : (Iterable<ResponseMap>) optionList) {
      Object viewModel;
      // The key is checked per option, so all children of one entry have the same kind.
      if (kotlin.jvm.internal.Intrinsics.areEqual((Object) getKey(), (Object) "sort_by_price")) {
        Object properties = PriceSortOption.properties;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(option, "it");
        viewModel = new PriceSortOption(option);
      } else {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(option, "it");
        viewModel = new OptionListItem(option);
      }
      // Only OptionListItem children get a parent link; price sort options do not.
      if (viewModel instanceof OptionListItem) {
        ((OptionListItem) viewModel).parent = this;
      }
      result.add(viewModel);
    }
    return (List) result;
  }

  @Override
  public boolean isSelectable() {
    return false;
  }

  @Override
  public String getLabel() {
    // Looks up the map entry named by propertyRefs[0], that is "label", through
    // getOrImplicitDefault.
    return (String) UserParser.getOrImplicitDefault((Map) this.item, (Object) propertyRefs[0].getName());
  }
}
