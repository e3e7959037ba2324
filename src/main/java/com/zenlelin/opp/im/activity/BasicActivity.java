/*
 * Base for the chat screens: it keeps the activity as context, opens Preference in onCreate, fills
 * @ViewInject fields whenever a layout is set by resource id, and offers a startActivity that
 * takes a Bundle and a target class.
 */
package com.zenlelin.opp.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenlelin.opp.im.tool.Preference;
import com.zenlelin.opp.im.widget.anotation.ViewInject;

import java.lang.reflect.Field;

/**
 * 页面基类：context、preference、@ViewInject 注入和带参数的跳转
 */
public class BasicActivity extends FragmentActivity {
    /**
     * Both are set in onCreate, so subclasses can use them only after calling super.onCreate.
     */
    protected Activity context;
    protected Preference preference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preference = Preference.instance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Injection runs after inflation so the ids can be found in the decor view; the other
        // setContentView overloads do not inject.
        injectViews(this, getWindow().getDecorView());
    }

    public void startActivity(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 给带 @ViewInject 的字段赋值
     */
    public static void injectViews(Object target, View root) {
        // Walks up from the target's own class and stops before Object, so annotated fields
        // declared in base classes are filled too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null)
                    continue;
                try {
                    field.setAccessible(true);
                    // A field whose id is not found under root is set to null.
                    field.set(target, root.findViewById(inject.id()));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
