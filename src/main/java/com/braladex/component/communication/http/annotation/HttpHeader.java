/*
 * Marks fields whose values become HTTP headers and reads them back from an object by reflection.
 * An empty name falls back to the field's name, and an empty value falls back to the field's
 * current value as a string. getAnnotation(Object) scans public fields and keeps only headers
 * whose resolved value is non-null. Type is stored and returned as given; nothing here acts on it.
 */
package com.braladex.component.communication.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface HttpHeader {

    // Doubles as a sentinel: an empty name means "use the field name", so an empty header name
    // cannot be declared literally.
    public static final String DefaultName = "";

    // Doubles as a sentinel: an empty value means "read the field", so a fixed empty header value
    // cannot be declared.
    public static final String DefaultValue = "";

    public enum Type {

        Common,

        Get,

        Post

    }

    public String name() default DefaultName;

    public String value() default DefaultValue;

    public Type type() default Type.Common;

    public abstract class Helper {

        public static class Annotation {

            private Object _instance;

            private Field _field;

            private HttpHeader _annotation;

            /**
             * Builds a wrapper with no instance or field, for headers declared inside HttpHost.
             * For such a wrapper, name() and value() work only while the annotation gives both,
             * because falling back dereferences the null field. HttpHost's headers() drops headers
             * lacking either one.
             */
            Annotation(HttpHeader annotation) {
                this(null, null, annotation);
            }

            private Annotation(Object instance, Field field, HttpHeader annotation) {
                _instance = instance;
                _field = field;
                _annotation = annotation;
            }

            public Field field() {
                // Enables access on every call, so get() also works on a non-public field passed
                // straight to getAnnotation(instance, field).
                _field.setAccessible(true);
                return _field;
            }

            public String name() {
                String name = _annotation.name();
                if (DefaultName.equals(name)) {
                    return _field.getName();
                }
                return name;
            }

            public String value() throws IllegalArgumentException, IllegalAccessException {
                String value = _annotation.value();
                if (DefaultValue.equals(value)) {
                    Object object = field().get(_instance);
                    if (object == null) {
                        value = null;
                    } else {
                        value = object.toString();
                    }
                }
                return value;
            }

            public Type type() {
                return _annotation.type();
            }

        }

        /**
         * getFields() returns only public fields, including inherited public ones. Because value()
         * is called here, reflection failures surface from this method, and a header whose field
         * is null is left out of the list.
         */
        public static List<Annotation> getAnnotation(Object instance) throws IllegalArgumentException, IllegalAccessException {
            List<Annotation> list = new LinkedList<Annotation>();
            Field[] fields = instance.getClass().getFields();
            for (Field field : fields) {
                Annotation annotation = getAnnotation(instance, field);
                if (annotation != null && annotation.value() != null) {
                    list.add(annotation);
                }
            }
            return list;
        }

        /**
         * Returns null when the field is not annotated, so callers must check before use.
         */
        public static Annotation getAnnotation(Object instance, Field field) {
            if (field.isAnnotationPresent(HttpHeader.class)) {
                return new Annotation(instance, field, field.getAnnotation(HttpHeader.class));
            }
            return null;
        }

    }

}
