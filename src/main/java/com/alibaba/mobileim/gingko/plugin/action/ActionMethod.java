package com.alibaba.mobileim.gingko.plugin.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 插件方法注解。
 * <p>
 * openim scheme的请求只会调用带有此注解的插件方法。
 * </p>
 */
@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ActionMethod {
}
