/*
 * Enumerates two list kinds, Fancyd and Lists.
 */
package app.feed;

public enum ListKind {
    Fancyd,
    Lists
}
