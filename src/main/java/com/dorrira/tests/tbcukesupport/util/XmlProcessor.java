/*
 * Turns XML into an object of a given class through JAXB. The String overload encodes the text as
 * UTF-8 and delegates to the byte-array overload, which unmarshals through a StAX reader with
 * external entity support switched off. Failures are printed and reported as a null return, so a
 * null result can mean missing input or a parse error.
 */
package com.dorrira.tests.tbcukesupport.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlProcessor {

    @SuppressWarnings({"PMD.EmptyCatchBlock"})
    public Object getObject(Class<?> clazz, byte[]data) {
        // A null class or null data returns null before any JAXB work is done.
        if ((data == null) || (clazz == null)) {
            return null;
        }
        JAXBContext context = null;
        Object obj = null;
        InputStream inputStream = null;
        try {
            context = JAXBContext.newInstance(clazz);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            inputStream = new ByteArrayInputStream(data);
            // external entities are not resolved
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader streamReader = inputFactory.createXMLStreamReader(inputStream);
            // Unmarshalling from the stream reader, not from the raw bytes, is what makes the
            // factory's external-entity setting take effect.
            obj = unmarshaller.unmarshal(streamReader);
        } catch (JAXBException e) {
            e.printStackTrace();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null after a JAXBException or XMLStreamException; a RuntimeException is not caught and
        // reaches the caller.
        return obj;
    }

    public Object getObject(Class<?> clazz, String xml) {
        if ((xml == null) || (clazz == null)) {
            return null;
        }
        try {
            // Every Java platform is required to support UTF-8, so this catch is not reached in
            // practice.
            return getObject(clazz, xml.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
