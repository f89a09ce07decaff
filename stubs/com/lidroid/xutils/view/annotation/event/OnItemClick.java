// Stand-in for xUtils 2's OnItemClick: ViewUtils.inject makes the method (AdapterView, View, int, long) become the item-click listener of the AdapterView with this id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemClick {
    int value();
}
