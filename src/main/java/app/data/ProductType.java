/*
 * Item categories by sale type; StoreItemHelper.getSaleType produces four of them.
 */
package app.data;

public enum ProductType
{
    PRODUCT,
    GIFT_CARD,
    APP,
    VANITY_NUMBER,
    FANCY_BOX,
    HOTEL,
    RELATED_PRODUCT,
    NOT_FOR_SALE
}
