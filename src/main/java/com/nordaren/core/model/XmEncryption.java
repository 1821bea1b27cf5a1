/*
 * Empty class with no fields or methods; it only names a type.
 */
package com.nordaren.core.model;

public class XmEncryption {
}
