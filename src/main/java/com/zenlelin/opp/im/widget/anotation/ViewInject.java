/*
 * Marks a field with a view id; runtime retention lets the injecting code read it through
 * reflection.
 */
package com.zenlelin.opp.im.widget.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注控件字段，由 BasicActivity.setContentView / BaseFragment.addContentView 注入
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int id();
}
