package com.alibaba.mobileim.extra.xblink.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解到js插件当中的api方法上，以声明对外暴露的接口
 */

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD }) 
public @interface JsApi {
}
