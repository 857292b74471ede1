package org.springframework.metadata;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Interface to metadata attribute support allowing
 * programmatic access to metadata of classes, methods and fields,
 * optionally filtered by attribute type.
 */
@CanInvoke
@CanExtend
public interface Attributes {
	/**
	 * Raw Collection, so callers cast each element themselves.
	 */
	Collection getAttributes(Class c);

	/**
	 * The attType overloads narrow results to that attribute type.
	 */
	Collection getAttributes(Class c, Class attType);

	Collection getAttributes(Method m);

	Collection getAttributes(Method m, Class attType);

	Collection getAttributes(Field f);

	Collection getAttributes(Field f, Class attType);
}
