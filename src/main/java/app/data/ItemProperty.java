package app.data;

import app.api.request.FancyApi;

import kotlin.reflect.KProperty;

/**
 * Kotlin property delegate that reads the value stored under key in item (a missing key yields
 * null) and writes it back there.
 */
public final class ItemProperty<T>
    {
        public final FancyApi.ResponseMap item;
        public final String key;
        
        public ItemProperty(FancyApi.ResponseMap item, String key)
        {
            this.item = item;
            this.key = key;
        }
        
        @SuppressWarnings("unchecked")
        public T getValue(Object thisRef, KProperty<?> property)
        {
            try
            {
                return ((T)item.get(key));
            }
            catch (ClassCastException e)
            {
                return null;
            }
        }
    
        public void setValue(Object thisRef, KProperty<?> property, T value)
        {
            item.put(key, value);
        }
    }
