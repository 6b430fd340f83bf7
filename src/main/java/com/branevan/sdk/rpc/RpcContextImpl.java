/*
 * Derives the text ids that a stub and a skeleton use to match a method, and resolves published
 * skeletons from the inherited cache. It also decides which classes a posted call may carry.
 * isArgumentClass widens the inherited javaRpcArgumentClasses set as subclasses of declared
 * parameter types arrive, using addDeclaredClasses to walk the field types of each such class, so
 * later checks on them pass at once. Classes from the bootstrap or platform loader are always
 * allowed and never walked.
 */
package com.branevan.sdk.rpc;

import com.branevan.sdk.rpc.java.skeleton.ServiceMethodSkeleton;
import com.branevan.sdk.rpc.java.stub.http.endpoint.AppEndPointRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The platform's RpcContext: the method signatures both ends agree on, and the lookup of
 * published skeletons.
 */
public class RpcContextImpl extends RpcContext {

	/**
	 * Built from the name and parameter types only, e.g. "query(java.util.List)", so the stub and
	 * the skeleton derive the same id whatever class declares the method.
	 */
	public static String generateMethodSignature(Method method) {
		return generateMethodSignature(method.getName(), method.getParameterTypes());
	}

	/**
	 * A null argTypes gives the same id as an empty array, e.g. "ping()". getTypeName writes
	 * arrays with brackets, so (List, int[]) becomes "query(java.util.List,int[])".
	 */
	public static String generateMethodSignature(String name, Class[] argTypes) {
		StringBuilder sb = new StringBuilder(name).append('(');
		if (argTypes != null) {
			for (int i = 0; i < argTypes.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(argTypes[i].getTypeName());
			}
		}
		return sb.append(')').toString();
	}

	/**
	 * Display form with simple type names, e.g. "query(List)".
	 */
	public static String generateMethodSignatureForShortName(Method method) {
		StringBuilder sb = new StringBuilder(method.getName()).append('(');
		Class[] argTypes = method.getParameterTypes();
		for (int i = 0; i < argTypes.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// Dropping the package means two methods whose parameter types differ only by package
			// print the same string, e.g. both as "save(Date)".
			sb.append(argTypes[i].getSimpleName());
		}
		return sb.append(')').toString();
	}

	/**
	 * @param key the lowercased "serviceId.methodSignature"
	 */
	public ServiceMethodSkeleton getPublishedSkeleton(String key) {
		return (ServiceMethodSkeleton) javaRpcPublishMethodCache.get(key);
	}

	/**
	 * Whether a posted call may carry objects of this class, the skeleton's filter: the JDK's own
	 * classes, the SDK's, and the classes the published methods declare as parameters, their
	 * subclasses and what those are built of (fields' declared types, with type arguments); arrays
	 * as their element class. Any other class, such as a library's that no published method
	 * declares, is refused.
	 */
	public boolean isArgumentClass(Class<?> cls) {
		// Unwraps every dimension, so Order[][] is judged as Order and int[] as int, which counts
		// as a JDK class because of its null loader.
		while (cls.isArray()) {
			cls = cls.getComponentType();
		}
		if (isJdkClass(cls) || cls.getName().startsWith("com.branevan.sdk.") || javaRpcArgumentClasses.contains(cls)) {
			return true;
		}
		// A subclass of a declared parameter class is allowed, and it is added to the set together
		// with the classes it is built of. The next call with that class then passes the
		// membership test above without this scan. Returning right after the add ends the loop.
		for (Class<?> declared : javaRpcArgumentClasses) {
			if (declared.isAssignableFrom(cls)) {
				addDeclaredClasses(cls, javaRpcArgumentClasses);
				return true;
			}
		}
		return false;
	}

	static boolean isJdkClass(Class<?> cls) {
		ClassLoader loader = cls.getClassLoader();
		// Classes from the application or its libraries come from other loaders and fail here.
		// Primitives and core classes report the bootstrap loader as null.
		return loader == null || loader == ClassLoader.getPlatformClassLoader();
	}

	/**
	 * Adds to classes the non-JDK classes a declared type names, through its type arguments,
	 * bounds and array components, and over each such class and its superclasses the declared
	 * types of their instance fields. For example "List<Order>" adds Order and, for its field
	 * "Item[] items", Item.
	 */
	static void addDeclaredClasses(Type type, Set<Class<?>> classes) {
		// seen stops cycles, such as a field of the class's own type. found is merged only at the
		// end, so the contains test below sees the set as it was before the walk.
		Set<Type> seen = new HashSet<Type>();
		Set<Class<?>> found = new HashSet<Class<?>>();
		List<Type> todo = new ArrayList<Type>();
		todo.add(type);
		while (!todo.isEmpty()) {
			Type t = todo.remove(todo.size() - 1);
			if (t == null || !seen.add(t)) {
				continue;
			}
			if (t instanceof ParameterizedType) {
				todo.add(((ParameterizedType) t).getRawType());
				todo.addAll(Arrays.asList(((ParameterizedType) t).getActualTypeArguments()));
			} else if (t instanceof GenericArrayType) {
				todo.add(((GenericArrayType) t).getGenericComponentType());
			} else if (t instanceof WildcardType) {
				// Only upper bounds are followed, so "? extends Item" adds Item but "? super Item"
				// adds nothing beyond Object.
				todo.addAll(Arrays.asList(((WildcardType) t).getUpperBounds()));
			} else if (t instanceof TypeVariable) {
				todo.addAll(Arrays.asList(((TypeVariable<?>) t).getBounds()));
			} else if (((Class<?>) t).isArray()) {
				todo.add(((Class<?>) t).getComponentType());
			} else if (!isJdkClass((Class<?>) t) && !classes.contains(t)) {
				found.add((Class<?>) t);
				for (Field field : ((Class<?>) t).getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
						todo.add(field.getGenericType());
					}
				}
				// Pushing the generic superclass walks inherited fields with their type arguments.
				// An interface's null superclass is skipped at the top, and implemented interfaces
				// are not followed.
				todo.add(((Class<?>) t).getGenericSuperclass());
			}
		}
		classes.addAll(found);
	}

	public AppEndPointRegistry getHttpEndPointRegistry() {
		return httpEndPointRegistry;
	}
}
