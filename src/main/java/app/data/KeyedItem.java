/*
 * Plain holder whose final fields pair a response map with a key and an extra string.
 */
package app.data;

import app.api.request.FancyApi;

public final class KeyedItem
{
    public final FancyApi.ResponseMap item;
    public final String key;
    public final String extra;
    
    public KeyedItem(FancyApi.ResponseMap item, String key, String extra)
    {
        this.item = item;
        this.key = key;
        this.extra = extra;
    }
}
