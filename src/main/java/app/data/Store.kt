package app.data

import app.api.request.FancyApi
import kotlin.reflect.KProperty

/**
 * Delegate fields are public vals, so callers can reach each property holder as well as the value
 * it reads.
 */
data class Store(val item: FancyApi.ResponseMap) {
    private val storeItem = item
    // reads "seller", falling back to "user" when "seller" is absent
    val sellerDelegate = KeyedItem(item, "seller", "user")
    val seller: UserProfile by sellerDelegate
    val brand_name: String by storeItem

    val logoImageDelegate = ItemProperty<String?>(storeItem, "logo_image")
    val logo_image by logoImageDelegate
    val numProductsDelegate = ItemProperty<Int?>(item, "num_products")
    val num_products by numProductsDelegate
    val followStoreDelegate = ItemProperty<Boolean?>(item, "follow_store")
    var follow_store by followStoreDelegate
    val taglineDelegate = ItemProperty<String?>(item, "tagline")
    val tagline by taglineDelegate

    companion object {

    }
}

/** Reads the user map under key, or under extra when key is absent. */
operator fun KeyedItem.getValue(thisRef: Any?, property: KProperty<*>): UserProfile =
    UserProfile(item.getMap(key) ?: item.getMap(extra))
