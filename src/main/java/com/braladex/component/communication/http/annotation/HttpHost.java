/*
 * Class-level annotation that gives a host URI and a fixed set of headers. Its helper wraps the
 * annotation found on a type and turns the declared headers into HttpHeader wrappers.
 */
package com.braladex.component.communication.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.LinkedList;
import java.util.List;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface HttpHost {

    public static final String DefaultUri = "";

    public String uri() default DefaultUri;

    // Has no default, so every use must list headers, even as an empty array.
    public HttpHeader[] headers();

    public abstract class Helper {

        public static class Annotation {

            private Class<?> _type;

            private HttpHost _annotation;

            private Annotation(Class<?> type, HttpHost annotation) {
                _type = type;
                _annotation = annotation;
            }

            public Class<?> type() {
                return _type;
            }

            public String uri() {
                return _annotation.uri();
            }

            /**
             * Skips any header whose name or value is empty. These wrappers carry no field to fall
             * back on, so the skipped ones would fail when read. Each call builds a new list.
             */
            public List<HttpHeader.Helper.Annotation> headers() {
                List<HttpHeader.Helper.Annotation> headers = new LinkedList<HttpHeader.Helper.Annotation>();
                for (HttpHeader header : _annotation.headers()) {
                    if (HttpHeader.DefaultName.equals(header.name()) || HttpHeader.DefaultValue.equals(header.value())) {
                        continue;
                    }
                    headers.add(new HttpHeader.Helper.Annotation(header));
                }
                return headers;
            }

        }

        public static Annotation getAnnotation(Class<?> type) {
            if (type.isAnnotationPresent(HttpHost.class)) {
                return new Annotation(type, type.getAnnotation(HttpHost.class));
            }
            return null;
        }

    }

}
