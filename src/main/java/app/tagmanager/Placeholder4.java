/*
 * Empty final class that declares no fields or methods.
 */
package app.tagmanager;

public final class Placeholder4 {}
