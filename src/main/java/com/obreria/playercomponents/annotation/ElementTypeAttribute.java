/*
 * Runtime-visible class annotation that gives an element view class an id string and a type
 * string, readable by reflection.
 */
package com.obreria.playercomponents.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface ElementTypeAttribute {
	public String id();
	
	public String type();
}
