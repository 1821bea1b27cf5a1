/*
 * Tree node with a parent link and an ordered child list; addChild does not set the child's
 * parent, so callers must link both directions themselves.
 */
package com.nordaren.utils.xml.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the parsed node classes: each node knows its parent and its children in document order.
 */
public class XmlNode {
    private XmlNode parent;
    private final List<XmlNode> children = new ArrayList<>();

    public void setParent(XmlNode parent) {
        this.parent = parent;
    }

    public XmlNode getParent() {
        return parent;
    }

    public void addChild(XmlNode child) {
        children.add(child);
    }

    public List<XmlNode> getChildren() {
        return children;
    }
}
