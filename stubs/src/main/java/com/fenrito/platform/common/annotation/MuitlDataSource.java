// Stand-in for the maker's platform: a mapper registered once per data source, as "<interface name>/<data source>".
package com.fenrito.platform.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MuitlDataSource {
}
