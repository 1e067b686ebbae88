package com.zallavia.app.activities.layouts;

/** On a phone the store's header sits above its tabs. */
public class PhoneDetailLayout extends DetailLayoutStrategy {
}
