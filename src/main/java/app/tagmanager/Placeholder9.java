/*
 * Empty interface that declares no methods or constants.
 */
package app.tagmanager;

public interface Placeholder9 {}
