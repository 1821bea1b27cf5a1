/*
 * Turns an XML stream into a list of objects of a container type, using descriptors that map
 * element tags, attributes and text to classes and fields. parseAsset opens an Android asset and
 * hands it to parseStream, which creates a pull parser and the descriptors and then runs
 * parseEvents. parseEvents walks the events once, keeping a stack of open mapped nodes. A start
 * tag creates and fills a node, text fills the top node, and an end tag pops it, either linking it
 * to its parent or collecting it when it was top-level.
 */
package com.nordaren.utils.xml;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;

import com.nordaren.utils.xml.model.XmlClassDescriptor;
import com.nordaren.utils.xml.model.XmlNode;

public class XmlStreamParser extends XmlTypeMapper {
    /**
     * Linear scan where the first descriptor whose tag equals the element name wins, so with
     * duplicate tags the earlier class in the list is used; returns null for unmapped tags.
     */
    private static XmlClassDescriptor findDescriptorByTag(String tag, List<XmlClassDescriptor> descriptors) {
        for (XmlClassDescriptor descriptor : descriptors) {
            if (descriptor.getTag().equals(tag)) {
                return descriptor;
            }
        }
        return null;
    }

    /**
     * The stream is closed in finally, so it is released even when parsing throws.
     */
    public static <T> ArrayList<T> parseAsset(Context context, String assetName, Class<T> containerType, Class clsTypeOne, Class... cls) throws Exception {
        InputStream is = context.getAssets().open(assetName);
        try {
            return parseStream(is, containerType, clsTypeOne, cls);
        } finally {
            is.close();
        }
    }

    public static <T> ArrayList<T> parseStream(InputStream is, Class<T> containerType, Class clsTypeOne, Class... cls) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(is, "UTF-8");
        // The container type is passed first, so its descriptor is the earliest match for its tag.
        List<XmlClassDescriptor> ltDescriptor = createDescriptors(containerType, clsTypeOne, cls);
        return parseEvents(containerType, parser, new Stack(), ltDescriptor);
    }

    /**
     * For container A tagged a and class B tagged b, the input <a x="1"><b>hi</b></a> pushes A
     * with x set to 1 and then pushes B. It stores hi in B's text field, pops B into A's children,
     * then pops A into the returned list.
     */
    public static <T> ArrayList<T> parseEvents(Class<T> containerType, XmlPullParser parser, Stack<XmlNode> stack, List<XmlClassDescriptor> ltDescriptor) throws Exception {
        XmlNode node;
        Field textField = null;
        int nEvent = parser.getEventType();
        ArrayList<T> list = new ArrayList();
        while (nEvent != XmlPullParser.END_DOCUMENT) {
            switch (nEvent) {
                case XmlPullParser.START_TAG:
                    int i;
                    // Cleared at every start and end tag so text only lands in the element whose
                    // start tag came just before it, never in a parent after a child closes.
                    textField = null;
                    XmlClassDescriptor descriptor = findDescriptorByTag(parser.getName(), ltDescriptor);
                    // A top-level element is only taken when it is of the requested container type
                    if (!(descriptor == null || (stack.size() == 0 && descriptor.getType() != containerType))) {
                        // Mapped classes need a no-argument constructor and must be XmlNode
                        // subtypes, otherwise this throws.
                        node = (XmlNode) descriptor.getType().newInstance();
                        stack.push(node);
                        // Attributes are copied as strings in document order; unmapped ones are skipped.
                        for (i = 0; i < parser.getAttributeCount(); i++) {
                            Field field = descriptor.getAttrField(parser.getAttributeName(i));
                            if (field == null) {
                                continue;
                            }
                            String value = parser.getAttributeValue(i);
                            field.setAccessible(true);
                            // The field receives the raw attribute string, so its type must accept
                            // a String.
                            field.set(node, value);
                        }
                        textField = descriptor.getTextField();
                    }
                    break;
                case XmlPullParser.TEXT:
                    // The element's text comes after its START_TAG; whitespace between tags is skipped.
                    if (textField != null && !parser.isWhitespace()) {
                        textField.setAccessible(true);
                        textField.set(stack.peek(), parser.getText());
                    }
                    break;
                case XmlPullParser.END_TAG:
                    textField = null;
                    // Only end tags of mapped elements pop; unmapped elements were never pushed.
                    if (stack.size() != 0 && findDescriptorByTag(parser.getName(), ltDescriptor) != null) {
                        XmlNode closed = stack.pop();
                        // Nested elements are linked to their parent; finished top-level ones are collected
                        if (stack.size() > 0) {
                            node = stack.peek();
                            closed.setParent(node);
                            node.addChild(closed);
                            break;
                        } else if (stack.size() == 0) {
                            list.add((T) closed);
                            break;
                        } else {
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
            nEvent = parser.next();
        }
        return list;
    }
}
