/*
 * Holds the XML mapping for one node class: its tag, its Class, its attribute fields keyed by
 * attribute name, and an optional text field. Adding the same attribute name twice keeps only the
 * last field. textField stays null until it is set, and a second set replaces it.
 */
package com.nordaren.utils.xml.model;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * A node class's tag, its attribute fields by attribute name, and its text field.
 */
public class XmlClassDescriptor {
    private final String tag;
    private final Class type;
    private final Map<String, Field> attrFields = new HashMap<>();
    private Field textField;

    public XmlClassDescriptor(String tag, Class type) {
        this.tag = tag;
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public Class getType() {
        return type;
    }

    public void addAttrField(String attrName, Field field) {
        attrFields.put(attrName, field);
    }

    /** Null when the attribute has no field. */
    public Field getAttrField(String attrName) {
        return attrFields.get(attrName);
    }

    public void setTextField(Field field) {
        textField = field;
    }

    public Field getTextField() {
        return textField;
    }
}
