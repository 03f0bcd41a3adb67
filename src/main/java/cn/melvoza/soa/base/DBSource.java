/*
 * Method annotation holding one string, retained at runtime for reflective reading.
 */
package cn.melvoza.soa.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//说明：自定义标记
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DBSource {
	String value();
}
