/*
 * Feeds XML strings to XmlStreamParser.parseStream together with two annotated node classes, and
 * checks the tree it builds: which elements become objects, which attributes and text fill their
 * fields, and how children hang under parents. The returned list holds only Device objects.
 * Channels appear through their device's getChildren, and each one knows its parent.
 */
package com.nordaren.utils.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;
import com.nordaren.utils.xml.annotation.PwXmlText;
import com.nordaren.utils.xml.model.XmlNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XmlStreamParserTest {

    /**
     * Maps <device>. Each annotated field takes the attribute named in its annotation, and a
     * missing attribute leaves the field null.
     */
    @PwXmlElement(xmlTag = "device")
    public static class Device extends XmlNode {
        @PwXmlAttr(xmlAttr = "id")
        String id;
        @PwXmlAttr(xmlAttr = "model")
        String model;
    }

    @PwXmlElement(xmlTag = "channel")
    public static class Channel extends XmlNode {
        @PwXmlAttr(xmlAttr = "no")
        String no;
        @PwXmlText
        String name;
    }

    /**
     * The string is encoded as UTF-8 for the byte stream. The classes after the stream are the
     * only tags the parser maps.
     */
    private static List<Device> parse(String xml) throws Exception {
        return XmlStreamParser.parseStream(new ByteArrayInputStream(xml.getBytes("UTF-8")),
                Device.class, Channel.class);
    }

    @Test
    public void devicesWithAttributesTextAndChildren() throws Exception {
        List<Device> devices = parse("<list>\n"
                + "  <device id=\"1\" model=\"IPC\">\n"
                + "    <channel no=\"0\">Front door</channel>\n"
                + "    <channel no=\"1\">Yard &amp; gate</channel>\n"
                + "  </device>\n"
                + "  <device id=\"2\"/>\n"
                + "</list>");

        assertEquals(2, devices.size());
        Device first = devices.get(0);
        assertEquals("1", first.id);
        assertEquals("IPC", first.model);
        // The whitespace between elements adds no children, only the two channels.
        assertEquals(2, first.getChildren().size());
        Channel yard = (Channel) first.getChildren().get(1);
        assertEquals("1", yard.no);
        assertEquals("Yard & gate", yard.name);
        assertSame(first, yard.getParent());
        assertEquals("2", devices.get(1).id);
        // The self-closing device still becomes an object, and its missing model stays null.
        assertNull(devices.get(1).model);
    }

    @Test
    public void unmappedTagsAndAttributesAreSkipped() throws Exception {
        List<Device> devices = parse("<list>"
                // a mapped attribute after an unmapped one is still read
                + "<device vendor=\"x\" id=\"9\" model=\"M\">"
                // an unknown element neither pops the device nor gives it its text
                + "<status>online</status>"
                + "<channel no=\"3\">Hall</channel>"
                + "</device>"
                // a channel outside any device is not taken
                + "<channel no=\"4\">Loose</channel>"
                + "</list>");

        // The loose channel adds nothing to the list, and the unmapped status element adds no
        // child.
        assertEquals(1, devices.size());
        Device device = devices.get(0);
        assertEquals("9", device.id);
        assertEquals("M", device.model);
        assertEquals(1, device.getChildren().size());
        assertEquals("Hall", ((Channel) device.getChildren().get(0)).name);
    }
}
