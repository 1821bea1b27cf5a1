/*
 * Builds tag-to-class descriptors from annotations for the stream parser. createDescriptor reads a
 * class's element tag and registers its attribute-annotated and text-annotated fields;
 * createDescriptors collects one entry per given class, in argument order.
 */
package com.nordaren.utils.xml;

import com.nordaren.utils.log.XmLog;
import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.annotation.PwXmlText;
import com.nordaren.utils.xml.model.XmlClassDescriptor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class XmlTypeMapper {
    /**
     * Only fields declared on the class itself are scanned, not inherited ones, and a field marked
     * as an attribute is never also taken as the text field. Returns null, after logging, when the
     * element annotation is absent, and also returns null when reflection fails.
     */
    private static XmlClassDescriptor createDescriptor(Class cls) {
        XmlClassDescriptor descriptor = null;
        try {
            PwXmlElement type = (PwXmlElement) cls.getAnnotation(PwXmlElement.class);
            if (type != null) {
                String tag = type.xmlTag();
                descriptor = new XmlClassDescriptor(tag, cls);
                for (Field field : cls.getDeclaredFields()) {
                    PwXmlAttr attr = field.getAnnotation(PwXmlAttr.class);
                    if (attr != null) {
                        descriptor.addAttrField(attr.xmlAttr(), field);
                    } else {
                        PwXmlText text = field.getAnnotation(PwXmlText.class);
                        if (text != null) {
                            descriptor.setTextField(field);
                        }
                    }
                }
            } else {
                XmLog.error("xml", "give a class without type annotation-->PwXmlElement");
                descriptor = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            descriptor = null;
        } catch (Throwable th) {
            descriptor = null;
        }
        return descriptor;
    }

    protected static List<XmlClassDescriptor> createDescriptors(Class clsTypeOne, Class clsTypeTwo, Class... cls) {
        List<XmlClassDescriptor> ltDescriptor = new ArrayList();
        // Entries keep argument order, which sets tag lookup precedence, and a class that yields
        // no descriptor still adds a null entry.
        ltDescriptor.add(createDescriptor(clsTypeOne));
        if (clsTypeTwo != null) {
            ltDescriptor.add(createDescriptor(clsTypeTwo));
        }
        if (cls != null) {
            for (int i = 0; i < cls.length; i++) {
                ltDescriptor.add(createDescriptor(cls[i]));
            }
        }
        return ltDescriptor;
    }
}
