/*
 * Gives static code access to the Spring context. Spring calls setApplicationContext once at
 * startup, and from then on getBean looks beans up by type. A call made before that point finds
 * context still null.
 */
package com.zalmevel.emobile.core.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取 Spring 容器中的 bean
 */
@Component
public class SpringApplicationContext implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}
}
