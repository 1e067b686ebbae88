/*
 * A FilterOption backed by one response map. getLabel and getValue look up the map with
 * UserParser.getOrImplicitDefault, using as keys the names "label" and "value" taken from the
 * Kotlin property references in properties. isSelectable always returns false, which is the case
 * FilterItemClickListener acts on: it stores getValue under sort_by_price.
 */
package app.feed;

import java.util.Map;

import app.api.request.FancyApi.ResponseMap;
import app.data.UserParser;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class PriceSortOption implements FilterOption {
    public static final KProperty[] properties;

    public final ResponseMap item ;
   public final ResponseMap labels;
   public final ResponseMap values;


    /**
     * item, labels and values all refer to the same map. A null map makes
     * Intrinsics.checkNotNullParameter throw.
     */
    public PriceSortOption(ResponseMap map) {
        if(map != null) {
            item = map;
            labels = map;
            values = map;
        }  else {
            Intrinsics.checkNotNullParameter(null, "item");
            throw null;
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public String getLabel() {
        KProperty property = properties[0];
        return (String)UserParser.getOrImplicitDefault((Map)labels, (Object)property.getName());
    }

    @Override
    public String getValue() {
        KProperty property = properties[1];
        return (String)UserParser.getOrImplicitDefault((Map)values, (Object)property.getName());
    }

    // Property references for the map-backed "label" and "value" entries.
    static  {
        // Slot order matters: getLabel reads slot 0 and getValue reads slot 1, and each uses only
        // that reference's name as its map key.
        KProperty[] references = new KProperty[2];
        PropertyReference1Impl labelReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PriceSortOption.class),"label", "getLabel()Ljava/lang/String;");
        Reflection.property1(labelReference);
        references[0] = labelReference;
        PropertyReference1Impl valueReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PriceSortOption.class),"value", "getValue()Ljava/lang/String;");
        Reflection.property1(valueReference);
        references[1] = valueReference;
        properties = references;
    }
}
