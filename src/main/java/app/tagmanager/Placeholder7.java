/*
 * Empty class that implements c.a_2 without adding any members.
 */
package app.tagmanager;

import app.tagmanager.c;

public final class Placeholder7 implements c.a_2 {}
