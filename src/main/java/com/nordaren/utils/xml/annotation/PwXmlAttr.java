/*
 * Runtime field annotation; xmlAttr names the XML attribute whose value the annotated String field
 * receives.
 */
package com.nordaren.utils.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a String field to an attribute of the class's tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PwXmlAttr {
    String xmlAttr();
}
