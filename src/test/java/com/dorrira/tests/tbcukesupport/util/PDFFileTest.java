package com.dorrira.tests.tbcukesupport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorrira.tests.tbcukesupport.RecordingServer;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;

public class PDFFileTest {

    private static byte[] makePdf(String text) throws Exception {
        PDDocument document = new PDDocument();
        PDPage page = new PDPage();
        document.addPage(page);
        PDPageContentStream content = new PDPageContentStream(document, page);
        content.beginText();
        content.setFont(PDType1Font.HELVETICA, 12);
        content.moveTextPositionByAmount(100, 700);
        content.drawString(text);
        content.endText();
        content.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        document.save(bytes);
        document.close();
        return bytes.toByteArray();
    }

    @Test
    public void readsTheTextOfPdfBytes() throws Exception {
        PDFFile pdf = new PDFFile(makePdf("Credit Card Agreement"));
        assertTrue(pdf.isTextPresent("Credit Card Agreement"));
    }

    @Test
    public void downloadsThePdfSendingTheCookies() throws Exception {
        try (RecordingServer server = new RecordingServer(makePdf("Downloaded text"))) {
            PDFFile pdf = new PDFFile(server.getUrl(), Collections.singleton("session=abc"));
            assertTrue(pdf.isTextPresent("Downloaded text"));
            assertEquals("session=abc;", server.cookieHeaders.get(0));
        }
    }

    @Test(expected = RuntimeException.class)
    public void bytesThatAreNoPdfRaise() {
        new PDFFile("not a pdf".getBytes());
    }
}
