// Stand-in for the bottom navigation helper's base view: material's BottomNavigationView with access to its item views.
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewInner extends BottomNavigationView {
    public BottomNavigationViewInner(Context context) {
        super(context);
    }

    public BottomNavigationViewInner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The item view at position index, or null. */
    public BottomNavigationItemView getBottomNavigationItemView(int index) {
        ViewGroup menuView = (ViewGroup) getChildAt(0);
        return menuView != null ? (BottomNavigationItemView) menuView.getChildAt(index) : null;
    }

    /** The value of the field name, declared by type, of target. */
    public Object getField(Class<?> type, Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
