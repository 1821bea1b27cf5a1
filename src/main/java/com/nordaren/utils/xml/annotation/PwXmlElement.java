/*
 * Runtime class annotation; xmlTag is the XML tag name that the annotated node class stands for.
 */
package com.nordaren.utils.xml.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a node class to its XML tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PwXmlElement {
    String xmlTag();
}
