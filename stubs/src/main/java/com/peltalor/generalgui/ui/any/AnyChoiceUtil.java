// Stand-in for the host's class (the host application and its libraries are not in the repo).
package com.peltalor.generalgui.ui.any;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import com.peltalor.api.Commodity;
import com.peltalor.api.Exchange;
import com.peltalor.api.OrderType;
import com.peltalor.api.Tradable;
import com.peltalor.api.TraderAccount;

/**
 * Placeholder objects standing for the "any" and "empty" entries of the selection widgets.
 * A placeholder answers its label for every name-like getter and is equal only to itself.
 */
public final class AnyChoiceUtil {
	public static final String ANY = "<Any>";
	public static final String EMPTY = "";

	public static final Exchange EMPTY_EXCHANGE = placeholder(Exchange.class, EMPTY);
	public static final Commodity EMPTY_COMMODITY = placeholder(Commodity.class, EMPTY);
	public static final Tradable EMPTY_TRADABLE = placeholder(Tradable.class, EMPTY);
	public static final TraderAccount EMPTY_TRADER_ACCOUNT = placeholder(TraderAccount.class, EMPTY);
	public static final OrderType EMPTY_ORDER_TYPE = placeholder(OrderType.class, EMPTY);

	public static final Exchange ANY_EXCHANGE = placeholder(Exchange.class, ANY);
	public static final Commodity ANY_COMMODITY = placeholder(Commodity.class, ANY);
	public static final Tradable ANY_TRADABLE = placeholder(Tradable.class, ANY);
	public static final TraderAccount ANY_TRADER_ACCOUNT = placeholder(TraderAccount.class, ANY);

	private AnyChoiceUtil() {
	}

	/** True when the given display name is the "any" entry. */
	public static boolean isAnySelected(String name) {
		return ANY.equals(name);
	}

	/** True when the object is one of the placeholders. */
	public static boolean isPlaceholder(Object o) {
		return o != null && (o == EMPTY_EXCHANGE || o == EMPTY_COMMODITY || o == EMPTY_TRADABLE
				|| o == EMPTY_TRADER_ACCOUNT || o == EMPTY_ORDER_TYPE || o == ANY_EXCHANGE
				|| o == ANY_COMMODITY || o == ANY_TRADABLE || o == ANY_TRADER_ACCOUNT);
	}

	/** The placeholder of the given kind for a choice. */
	public static Object placeholderFor(Class<?> kind, WithAnyChoiceWidgetI.Choice choice) {
		boolean any = choice == WithAnyChoiceWidgetI.Choice.ANY;
		if (kind == Exchange.class) return any ? ANY_EXCHANGE : EMPTY_EXCHANGE;
		if (kind == Commodity.class) return any ? ANY_COMMODITY : EMPTY_COMMODITY;
		if (kind == Tradable.class) return any ? ANY_TRADABLE : EMPTY_TRADABLE;
		if (kind == TraderAccount.class) return any ? ANY_TRADER_ACCOUNT : EMPTY_TRADER_ACCOUNT;
		if (kind == OrderType.class) return EMPTY_ORDER_TYPE;
		return any ? ANY : EMPTY;
	}

	@SuppressWarnings("unchecked")
	static <T> T placeholder(Class<T> type, final String label) {
		if (type.isInterface()) {
			InvocationHandler h = new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					String n = m.getName();
					if (n.equals("equals")) return proxy == args[0];
					if (n.equals("hashCode")) return System.identityHashCode(proxy);
					if (m.getReturnType() == String.class) return label;
					return defaultValue(m.getReturnType());
				}
			};
			return (T) Proxy.newProxyInstance(AnyChoiceUtil.class.getClassLoader(), new Class<?>[] { type }, h);
		}
		// A class: build one through its smallest constructor, every argument at its default.
		Constructor<?> best = null;
		for (Constructor<?> c : type.getDeclaredConstructors()) {
			if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) best = c;
		}
		try {
			Class<?>[] p = best.getParameterTypes();
			Object[] a = new Object[p.length];
			for (int i = 0; i < p.length; i++) a[i] = p[i] == String.class ? label : defaultValue(p[i]);
			best.setAccessible(true);
			return (T) best.newInstance(a);
		} catch (Exception e) {
			return null;
		}
	}

	private static Object defaultValue(Class<?> t) {
		if (!t.isPrimitive()) return null;
		if (t == boolean.class) return Boolean.FALSE;
		if (t == char.class) return Character.valueOf((char) 0);
		if (t == long.class) return Long.valueOf(0);
		if (t == double.class) return Double.valueOf(0);
		if (t == float.class) return Float.valueOf(0);
		if (t == void.class) return null;
		if (t == byte.class) return Byte.valueOf((byte) 0);
		if (t == short.class) return Short.valueOf((short) 0);
		return Integer.valueOf(0);
	}
}
