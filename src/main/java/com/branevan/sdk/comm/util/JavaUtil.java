/*
 * Turns objects into Java serialisation bytes and back, and renders a method signature as text.
 * Reading goes through an ObjectInputStream that looks classes up in the calling thread's context
 * class loader first, so classes visible to the current webapp resolve, and it can carry an
 * ObjectInputFilter. The byte-array and stream overloads of fromBytes both end in the filtered
 * one, with a null filter.
 */
package com.branevan.sdk.comm.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;

/**
 * Plain Java serialisation for the RPC wire; classes resolve through the thread context class loader.
 */
public class JavaUtil {

	public static byte[] toBytes(Object o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bos);
		out.writeObject(o);
		// Closing flushes the object stream's buffered data into bos; reading the array before
		// this could miss the tail.
		out.close();
		return bos.toByteArray();
	}

	public static Object fromBytes(byte[] data) throws IOException, ClassNotFoundException {
		return fromBytes(new ByteArrayInputStream(data));
	}

	public static Object fromBytes(InputStream in) throws IOException, ClassNotFoundException {
		return fromBytes(in, null);
	}

	/**
	 * With a filter, which then decides on each class before an object of it is read.
	 */
	public static Object fromBytes(InputStream in, ObjectInputFilter filter) throws IOException, ClassNotFoundException {
		ObjectInputStream oin = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				if (cl != null) {
					try {
						// Passing false loads the class without running its static initialiser
						// while the stream is read.
						return Class.forName(desc.getName(), false, cl);
					} catch (ClassNotFoundException e) {
						// fall back to the default lookup (primitives, this class's loader)
					}
				}
				return super.resolveClass(desc);
			}
		};
		if (filter != null) {
			oin.setObjectInputFilter(filter);
		}
		// Reads one object only; any bytes after it stay unread, and the stream is not closed.
		return oin.readObject();
	}

	/**
	 * For example "com.x.Foo.bar(java.lang.String,int)".
	 */
	public static String getMethodSig(Method m) {
		StringBuilder sb = new StringBuilder(m.getDeclaringClass().getName()).append('.').append(m.getName()).append('(');
		Class<?>[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			// getTypeName gives readable array names: String[] becomes java.lang.String[] rather
			// than [Ljava.lang.String;.
			sb.append(types[i].getTypeName());
		}
		return sb.append(')').toString();
	}
}
