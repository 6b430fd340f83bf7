/*
 * Decides which classes get repository monitoring: non-final classes annotated with Spring's
 * @Repository. Classes whose names start with several framework and vendor prefixes, or with the
 * SDK's own package, are left out. Each accepted class also has its simple name recorded in
 * ShortNameCache.
 */
package com.branevan.sdk.monitor.repository.method.aop;

import com.branevan.sdk.monitor.util.ShortNameCache;

import java.lang.reflect.Modifier;

import org.springframework.aop.ClassFilter;
import org.springframework.stereotype.Repository;

public class RepositoryClassFilter implements ClassFilter {

	@Override
	public boolean matches(Class<?> cls) {
		if (cls.getName().startsWith("org.")
				|| cls.getName().startsWith("net.")
				|| cls.getName().startsWith("com.weblogic.")
				|| cls.getName().startsWith("com.oracle.")
				|| cls.getName().startsWith("com.branevan.sdk"))
			return false;
		// skip final classes
		if ((cls.getModifiers() & Modifier.FINAL) > 0) {
			return false;
		}

		if (cls.getAnnotation(Repository.class) != null) {
			String ss = cls.getName();
			// The short name is the text after the last dot, e.g. "a.b.UserDao" gives "UserDao"
			// and "a.b.Outer$Dao" gives "Outer$Dao".
			ShortNameCache
					.getBeanNameShortName()
					.put(ss, 
							ss.substring(ss.lastIndexOf(".") + 1));
			return true;
		} else {
			return false;
		}
	}

}
