// Stand-in for xUtils 2's ViewUtils: binds @ViewInject fields and @OnClick/@OnLongClick/@OnItemClick methods,
// also those a class inherits, to the views of an activity or of a given view.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != Object.class && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi != null) {
                    f.setAccessible(true);
                    try {
                        f.set(target, root.findViewById(vi.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                OnLongClick longClick = m.getAnnotation(OnLongClick.class);
                OnItemClick itemClick = m.getAnnotation(OnItemClick.class);
                if (click != null || longClick != null || itemClick != null) {
                    m.setAccessible(true);
                }
                // Each annotation names a single view id here, whereas xUtils' event annotations
                // take an array of ids and bind the method to each of those views.
                if (click != null && root.findViewById(click.value()) != null) {
                    root.findViewById(click.value()).setOnClickListener(v -> call(m, target, v));
                }
                if (longClick != null && root.findViewById(longClick.value()) != null) {
                    root.findViewById(longClick.value()).setOnLongClickListener(v -> (Boolean) call(m, target, v));
                }
                if (itemClick != null && root.findViewById(itemClick.value()) != null) {
                    ((AdapterView<?>) root.findViewById(itemClick.value())).setOnItemClickListener(
                            (parent, v, position, id) -> call(m, target, parent, v, position, id));
                }
            }
        }
    }

    private static Object call(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new RuntimeException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
