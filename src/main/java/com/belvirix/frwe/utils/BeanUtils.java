/*
 * Copies property values between objects by reflection, matching fields by name. The two-argument
 * copy and update read each value through a getter on the source and write it through a setter on
 * the target, looking one level up to the direct superclass when a method is not declared on the
 * class itself. The three-argument forms take a set of names to leave out and read the source
 * fields directly. kickOut sets named fields to null on one object or on each element of a List,
 * and beanToMap turns getter results into strings keyed by lowercased name.
 */
package com.belvirix.frwe.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class BeanUtils {
	private static Logger logger = Logger.getLogger(BeanUtils.class.getName());

	/**
	 * 同名的属性之间相互覆盖 target 目标对象 即被覆盖对象 source 源对象 即用来覆盖TARGET对象的对象
	 */
	public static void copy(Object target, Object source) {
		Class<?> sourceClz = source.getClass();
		Class<?> targetClz = target.getClass();
		Field[] fields = sourceClz.getDeclaredFields();
		// Falls back to the direct superclass only when the source class declares no fields at
		// all; if it declares even one, inherited fields are never visited.
		if (fields.length == 0) {
			fields = sourceClz.getSuperclass().getDeclaredFields();
		}
		for (Field field : fields) {
			String fieldName = field.getName();
			Field targetField;
			try {
				// Only fields declared on the target's own class can match; a name missing there
				// is skipped without a message.
				targetField = targetClz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				continue;
			}
			// The types must be the very same Class, so int against Integer, or a subclass against
			// its parent, counts as different and the field is skipped.
			if (field.getType() != targetField.getType()) {
				logger.log(Level.SEVERE, "", "同名属性类型不同！");
				continue;
			}
			// This is a substring test, so any name containing either text, for example
			// optlockversion2, is skipped as well.
			if (fieldName.contains("serialVersionUID")
					|| fieldName.contains("optlockversion")) {
				continue;
			}
			// Bean-style names are built from the field name: field userName gives getUserName and
			// setUserName(String); getters named isX are not looked for.
			String getMethodName = "get"
					+ fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
			String setMethodName = "set"
					+ fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
			try {
				Method getMethod = null;
				try {
					getMethod = sourceClz.getDeclaredMethod(getMethodName);
				} catch (NoSuchMethodException ex) {
					// Only the direct superclass is tried; if the getter is missing there too, the
					// NoSuchMethodException reaches the outer catch and just this field is
					// skipped. A non-public method fails at invoke with IllegalAccessException and
					// is skipped the same way.
					getMethod = sourceClz.getSuperclass().getDeclaredMethod(
							getMethodName);
				}

				Method setMethod = null;
				try {
					// The parameter type is the source field's type, which equals the target
					// field's type after the check above.
					setMethod = targetClz.getDeclaredMethod(setMethodName,
							field.getType());
				} catch (NoSuchMethodException ex) {
					setMethod = targetClz.getSuperclass().getDeclaredMethod(
							setMethodName, field.getType());
				}
				Object result = getMethod.invoke(source);
				// Nulls are copied too, so a null source value clears the target; primitive values
				// come back boxed and invoke unboxes them for the setter.
				setMethod.invoke(target, result);
			} catch (IllegalAccessException | InvocationTargetException
					| IllegalArgumentException | SecurityException
					| NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 同名的属性之间相互覆盖，如果源属性不为空 target 目标对象 即被覆盖对象 source 源对象 即用来覆盖TARGET对象的对象
	 */
	public static void update(Object target, Object source) {
		Class<?> sourceClz = source.getClass();
		Class<?> targetClz = target.getClass();
		Field[] fields = sourceClz.getDeclaredFields();
		if (fields.length == 0) {
			fields = sourceClz.getSuperclass().getDeclaredFields();
		}
		for (Field field : fields) {
			String fieldName = field.getName();
			Field targetField;
			try {
				targetField = targetClz.getDeclaredField(fieldName);
			} catch (NoSuchFieldException e) {
				continue;
			}
			if (field.getType() != targetField.getType()) {
				logger.log(Level.SEVERE, "", "同名属性类型不同！");
				continue;
			}
			if (fieldName.contains("serialVersionUID")
					|| fieldName.contains("optlockversion")) {
				continue;
			}
			String getMethodName = "get"
					+ fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
			String setMethodName = "set"
					+ fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);
			try {
				Method getMethod = null;
				try {
					getMethod = sourceClz.getDeclaredMethod(getMethodName);
				} catch (NoSuchMethodException ex) {
					getMethod = sourceClz.getSuperclass().getDeclaredMethod(
							getMethodName);
				}

				Method setMethod = null;
				try {
					setMethod = targetClz.getDeclaredMethod(setMethodName,
							field.getType());
				} catch (NoSuchMethodException ex) {
					setMethod = targetClz.getSuperclass().getDeclaredMethod(
							setMethodName, field.getType());
				}
				Object result = getMethod.invoke(source);
				// Only non-null results are written, so null source values leave the target as it
				// was; a primitive getter never returns null, so those fields are always written.
				if (result != null)
					setMethod.invoke(target, result);
			} catch (IllegalAccessException | InvocationTargetException
					| IllegalArgumentException | SecurityException
					| NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 相同属性之间的赋值，排除名单之外 source 源对象 target 目标对象 exclude 排除属性名单
	 */
	public static void copy(Object source, Object target,
			HashSet<String> exclude) throws NoSuchFieldException,
			IllegalAccessException {
		// This overload takes (source, target), the reverse of the two-argument form. It writes
		// fields directly, bypassing setters, and sees only the source class's own instance fields.
		Field[] sourceFields = source.getClass().getDeclaredFields();
		for (Field sourceField : sourceFields) {
			String name = sourceField.getName();
			// Static fields are skipped, so constants such as serialVersionUID are never written.
			if (!exclude.contains(name) && !Modifier.isStatic(sourceField.getModifiers())) {
				sourceField.setAccessible(true);
				// A null source value leaves the matching target field unchanged.
				if (sourceField.get(source) == null) {
					continue;
				}
				Field targetField;
				try {
					// Only the target's own class is searched; a missing field is logged and this
					// field is skipped.
					targetField = target.getClass().getDeclaredField(name);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "", e);
					continue;
				}
				targetField.setAccessible(true);
				// No type check is made: a target field of an incompatible type makes set throw
				// IllegalArgumentException, which is not caught and ends the whole copy.
				targetField.set(target, sourceField.get(source));
			}
		}
	}

	/**
	 * 相同属性之间的赋值，排除名单之外
	 * 
	 * @param source
	 *            源对象
	 * @param target
	 *            目标对象
	 * @param exclude
	 *            排除属性名单
	 */
	public static void update(Object source, Object target,
			HashSet<String> exclude) {
		Field[] sourceFields = source.getClass().getDeclaredFields();
		for (Field sourceField : sourceFields) {
			String name = sourceField.getName();
			// Unlike the copy overload, static fields are not filtered here; a static field with
			// no matching setter fails inside the try and is skipped.
			if (exclude.contains(name)) {
				continue;
			}
			try {
				sourceField.setAccessible(true);
				if (sourceField.get(source) == null) {
					continue;
				}
				// A field named count gives setCount, looked up on the target's own class only,
				// with the source field's type as its parameter.
				name = name.substring(0, 1).toUpperCase() + name.substring(1);
				Method method = target.getClass().getDeclaredMethod("set"
						+ name, sourceField.getType());
				method.invoke(target, sourceField.get(source));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 属性置空 obj 对象 或 对象列表 name 要置空的属性
	 */
	public static void kickOut(Object s, String... fields) {
		Object item;
		// Only a List is walked element by element; any other object, including other collection
		// types, is treated as one bean.
		if (s instanceof List<?>) {
			Iterator<?> iterator = ((List<?>) s).iterator();
			while (iterator.hasNext()) {
				item = iterator.next();
				for (String name : fields) {
					try {
						// Each name is tried on its own, so a missing field, a primitive field
						// that cannot hold null or a null element is logged and the remaining
						// names still run. Only fields declared on the element's own class are
						// found.
						Field sf = item.getClass().getDeclaredField(name);
						sf.setAccessible(true);
						sf.set(item, null);
					} catch (Exception e) {
						logger.log(Level.SEVERE, "", e);
					}
				}
			}
		} else {
			item = s;
			for (String name : fields) {
				try {
					Field sf = item.getClass().getDeclaredField(name);
					sf.setAccessible(true);
					sf.set(item, null);
				} catch (Exception e) {
					logger.log(Level.SEVERE, "", e);
				}
			}
		}
	}

	/**
	 * bean属性转map对象
	 * */
	public static Map<String, String> beanToMap(Object bean) {
		Map<String, String> result = new HashMap<>();
		// Only methods declared on the bean's own class are scanned, in no fixed order.
		Method[] methods = bean.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				if (!method.getName().startsWith("get"))
					continue;
				// The whole remainder is lowercased: getUserName gives the key username, and a
				// method named just get gives an empty key.
				String name = method.getName().substring(3).toLowerCase();
				// A get method that takes arguments throws IllegalArgumentException here and is
				// skipped.
				Object value = method.invoke(bean);
				if (value != null) {
					result.put(name, value.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
