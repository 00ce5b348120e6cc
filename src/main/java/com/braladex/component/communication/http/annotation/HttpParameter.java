/*
 * Marks fields that become request parameters and reads them back from an object by reflection. A
 * name and value resolve as they do for HttpHeader: an empty name uses the field name, and an
 * empty value reads the field. Unlike headers, a null field gives an empty string rather than
 * null, and no parameter is filtered out. group and optional are only stored and returned here.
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
public @interface HttpParameter {

    public static final String DefaultName = "";

    public static final String DefaultValue = "";

    public String name() default DefaultName;

    public String value() default DefaultValue;

    // Defaults to 0. It is returned through group(); this helper does nothing else with it.
    public int group() default 0;

    // Defaults to false and is only returned through optional() here.
    public boolean optional() default false;

    public abstract class Helper {

        public static class Annotation {

            private Object _instance;

            private Field _field;

            private HttpParameter _annotation;

            private Annotation(Object instance, Field field, HttpParameter annotation) {
                _instance = instance;
                _field = field;
                _annotation = annotation;
            }

            /**
             * Enables access on every call, so a non-public field passed directly to
             * getAnnotation(instance, field) can still be read.
             */
            public Field field() {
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

            /**
             * When the annotation value is empty, the field is read and its toString() is used. A
             * primitive int field is boxed by Field.get, so number = 3 gives "3", and an unset int
             * gives "0". A null field leaves value as the empty default, so a null String field
             * gives "".
             */
            public String value() throws IllegalArgumentException, IllegalAccessException {
                String value = _annotation.value();
                if (DefaultValue.equals(value)) {
                    Object object = field().get(_instance);
                    if (object != null) {
                        value = object.toString();
                    }
                }
                return value;
            }

            public int group() {
                return _annotation.group();
            }

            public boolean optional() {
                return _annotation.optional();
            }

        }

        /**
         * Keeps every annotated public field, whatever its value. No field is read here, so unlike
         * the header helper it declares no checked exceptions.
         */
        public static List<Annotation> getAnnotation(Object instance) {
            List<Annotation> list = new LinkedList<Annotation>();
            Field[] fields = instance.getClass().getFields();
            for (Field field : fields) {
                Annotation annotation = getAnnotation(instance, field);
                if (annotation != null) {
                    list.add(annotation);
                }
            }
            return list;
        }

        /**
         * Returns null for a field without the annotation.
         */
        public static Annotation getAnnotation(Object instance, Field field) {
            if (field.isAnnotationPresent(HttpParameter.class)) {
                return new Annotation(instance, field, field.getAnnotation(HttpParameter.class));
            }
            return null;
        }

    }

}
