/*
 * Class-level annotation describing one request endpoint: a full path, a separator, a text
 * encoding, an HTTP method and an encoder class. Its helper wraps the annotation on a type and
 * creates the encoder on demand.
 */
package com.braladex.component.communication.http.annotation;

import com.braladex.component.communication.http.Context;
import com.braladex.component.communication.http.Encoder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface HttpPortal {

	// The default is empty. VersionService sets "?" for its query-string GET request.
	public static final String DefaultSeparator = "";

	public static final String DefaultEncoding = "UTF-8";

	public String path();

	public String separator() default DefaultSeparator;

	public String encoding() default DefaultEncoding;

	public Context.Method method() default Context.Method.Get;

	// Encoder.class itself serves as a sentinel meaning "no encoder"; see encoder().
	public Class<? extends Encoder> encoder() default Encoder.class;

	public abstract class Helper {

		public static class Annotation {

			private Class<?> _type;

			private HttpPortal _annotation;

			private Annotation(Class<?> type, HttpPortal annotation) {
				_type = type;
				_annotation = annotation;
			}

			public Class<?> type() {
				return _type;
			}

			public String path() {
				return _annotation.path();
			}

			public String separator() {
				return _annotation.separator();
			}

			public String encoding() {
				return _annotation.encoding();
			}

			public Context.Method method() {
				return _annotation.method();
			}

			/**
			 * Returns null for the sentinel. Otherwise it makes a new instance on every call
			 * through the no-argument constructor, and it throws if the class is abstract or has
			 * no accessible no-argument constructor.
			 */
			public Encoder encoder() throws IllegalAccessException, InstantiationException {
				if (_annotation.encoder() == Encoder.class) {
					return null;
				}
				return _annotation.encoder().newInstance();
			}

		}

		public static Annotation getAnnotation(Class<?> type) {
			if (type.isAnnotationPresent(HttpPortal.class)) {
				return new Annotation(type, type.getAnnotation(HttpPortal.class));
			}
			return null;
		}

	}

}
