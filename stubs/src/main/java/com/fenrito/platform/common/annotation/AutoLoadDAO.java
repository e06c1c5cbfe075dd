// Stand-in for the maker's platform: marks the DAO interfaces that MyBatis registers as mappers.
package com.fenrito.platform.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoLoadDAO {
}
