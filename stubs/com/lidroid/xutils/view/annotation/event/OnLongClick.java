// Stand-in for xUtils 2's OnLongClick: ViewUtils.inject makes the method (View) returning boolean become the long-click listener of the view with this id.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnLongClick {
    int value();
}
