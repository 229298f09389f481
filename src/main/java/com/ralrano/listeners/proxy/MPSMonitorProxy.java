package com.ralrano.listeners.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the live listeners for a set of callback interfaces. getListener() gives one object
 * implementing all of them that forwards each call to every added listener implementing the
 * called method's interface, or null while no listener is added.
 */
public class MPSMonitorProxy {

	private final Class<?>[] mInterfaces;
	private final List<Object> mListeners = new CopyOnWriteArrayList<Object>();
	private Object mProxy;

	public MPSMonitorProxy(Class<?>... interfaces) {
		mInterfaces = interfaces;
	}

	public void addListener(Object listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(Object listener) {
		mListeners.remove(listener);
	}

	public synchronized Object getListener() {
		if (mListeners.isEmpty()) {
			return null;
		}
		if (mProxy == null) {
			mProxy = Proxy.newProxyInstance(MPSMonitorProxy.class.getClassLoader(), mInterfaces,
					new Dispatcher());
		}
		return mProxy;
	}

	private class Dispatcher implements InvocationHandler {

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				String name = method.getName();
				if ("equals".equals(name)) {
					return proxy == args[0];
				} else if ("hashCode".equals(name)) {
					return System.identityHashCode(proxy);
				}
				return "MPSMonitorProxy" + mListeners;
			}
			for (Object listener : mListeners) {
				if (method.getDeclaringClass().isInstance(listener)) {
					try {
						method.invoke(listener, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
			}
			// The callbacks return nothing.
			return null;
		}
	}
}
