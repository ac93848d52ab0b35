package com.dorrira.tests.tbcukesupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Test;

public class XmlProcessorTest {

    @XmlRootElement
    public static class Item {
        public String name;
    }

    @Test
    public void readsAJaxbObject() {
        Item item = (Item) new XmlProcessor().getObject(Item.class, "<item><name>card</name></item>");
        assertEquals("card", item.name);
    }

    @Test
    public void doesNotResolveAnExternalEntity() throws Exception {
        File secret = File.createTempFile("secret", ".txt");
        Files.write(secret.toPath(), "top-secret".getBytes(StandardCharsets.UTF_8));
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE item [<!ENTITY xxe SYSTEM \"" + secret.toURI()
                + "\">]><item><name>&xxe;</name></item>";
        Item item = (Item) new XmlProcessor().getObject(Item.class, xml);
        assertFalse(item != null && item.name != null && item.name.contains("top-secret"));
    }
}
