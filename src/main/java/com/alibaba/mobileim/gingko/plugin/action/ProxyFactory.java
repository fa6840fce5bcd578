package com.alibaba.mobileim.gingko.plugin.action;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * <p>
 * 此工具类用于加工{@link java.lang.reflect.Proxy}以完成对可创建代理类的验证。<br> 该{@link InvocationHandler}采用代理类
 * {@link ProxyMarker}进行验证。
 * 
 * </p>
 */
public class ProxyFactory {

	/**
	 * Extending this private marker lets newProxy detect targets it has already wrapped.
	 */
	private interface ProxyMarker {
	};

	/**
	 * 创建对象的动态代理，代理接口为target_interface和{@link ProxyMarker}。
	 * 
	 * @param target
	 *            被代理的对象(可以是已有代理的对象)。
	 * @param handler
	 *            代理处理方法。
	 * @return 被代理的对象。
	 * @throws IllegalArgumentException
	 *             当传入的参数为空或无效时抛出。
	 */
	public static <T> T newProxy(Object target, Class<T> target_interface,
			ProxyHandler<T> handler) throws IllegalArgumentException {
		// An existing proxy from this factory is returned unchanged, and the handler's target is
		// not set.
		if (target instanceof ProxyMarker) {
			return (T) target;
		}
		// The handler keeps this target, so reusing one handler for a second proxy retargets the
		// first proxy too.
		handler.setTarget((T) target);
		Object proxy = Proxy.newProxyInstance(ProxyFactory.class
				.getClassLoader(), new Class[] { target_interface,
				ProxyMarker.class }, handler);
		return (T) proxy;
	}

	/**
	 * 创建对象的动态代理，代理接口为interfaces。
	 * 
	 * @param target
	 *            被代理的对象。
	 * @param handler
	 *            代理处理方法。
	 * @param interfaces
	 *            待代理的接口。
	 * @return 被代理的对象。
	 * @throws IllegalArgumentException
	 *             当传入的参数为空或无效时抛出。
	 */
	static <T> T newProxyWithInterfaces(Object target, ProxyHandler<T> handler,
			Class<?>... interfaces) throws IllegalArgumentException {
		// Any JDK proxy is returned as it is, not only ones made by this factory.
		if (Proxy.isProxyClass(target.getClass())) {
			return (T) target;
		}
		handler.setTarget((T) target);
		Object proxy = Proxy.newProxyInstance(ProxyFactory.class
				.getClassLoader(), interfaces, handler);
		return (T) proxy;
	}

	/**
	 * 此{@link ProxyFactory}的调用处理类。
	 *
	 */
	public static abstract class ProxyHandler<T> implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			// Every call, including equals, hashCode and toString, is forwarded to the target. The
			// target's exceptions are rethrown unwrapped.
			try {
				return method.invoke(getTarget(), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}

		/**
		 * 获取被代理的最终对象。
		 * 
		 * @return 被代理的最终对象。
		 */
		protected T getTarget() {
			return target;
		}

		/**
		 * 设置被代理的最终对象。
		 * <p>
		 * 此方法只可在代理类构建时调用。
		 * 
		 * @param target
		 *            被代理的最终对象。
		 */
		void setTarget(T target) {
			this.target = target;
		}

		private T target;
	}

	private ProxyFactory() {
	}
}
