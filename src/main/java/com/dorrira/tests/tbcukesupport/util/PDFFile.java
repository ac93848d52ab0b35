/*
 * Extracts the text of a PDF into one string, either from a byte array or from a URL fetched
 * through UrlFileDownloader. Every constructor ends in parsePdf, which buffers the stream and
 * passes it to loadPdf; loadPdf parses with PDFBox, strips the text, flattens line breaks into
 * spaces and stores the result in documentText. Any IO or parse failure, and an empty result,
 * reaches the caller as a RuntimeException from the constructor, so a constructed instance always
 * holds non-empty text.
 */
package com.dorrira.tests.tbcukesupport.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class can be used for reading the text of PDF data.
 * 
 *
 */
public class PDFFile {

    private static final Logger LOGGER = LoggerFactory.getLogger(PDFFile.class); 

    /**
     * Assigned once, inside loadPdf during construction, and not changed afterwards.
     */
    private String documentText = null;

    
    /**
     * parsePdf also closes this stream through its buffered wrapper; closing a
     * ByteArrayInputStream twice does no harm.
     */
    public PDFFile(final byte[] bytes) {
        InputStream inputStream = null;
        try {
            inputStream = new ByteArrayInputStream(bytes);
            parsePdf(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads the PDF from the url, sending the given cookies.
     * @param url
     * @param cookies
     */
    public PDFFile(final String url, final Set<String> cookies) {
        UrlFileDownloader downloader = new UrlFileDownloader(url);
        downloader.setCookies(cookies);
        downloadAndParsePdf(downloader);
    }

    /**
     * Downloads the PDF from the url without cookies.
     * @param url
     */
    private PDFFile(final String url) {
        UrlFileDownloader downloader = new UrlFileDownloader(url);
        downloadAndParsePdf(downloader);
    }

    /**
     * This checks if the text is present in the document text.
     * 
     * @param text as {@link String}.
     * @return true if text is found.
     */
    public boolean isTextPresent(String text) {
        String docText = getDocumentText();
        // The match is case-sensitive and runs on the flattened text, so words split across lines
        // in the PDF match with one space between them, e.g. "total\ncost" is found as "total
        // cost".
        return docText.contains(text);
    }

    /**
     * getDocumentText
     * 
     * @return {@link String}
     */
    public String getDocumentText() {
        return documentText;
    }

    /**
     * The downloader is closed only after parsePdf has read the whole stream, and in finally so
     * the HTTP response and client are released even when parsing throws.
     */
    private void downloadAndParsePdf(UrlFileDownloader downloader) {
        try {
            parsePdf(downloader.getDownload());
        } finally {
            downloader.close();
        }
    }

    private void parsePdf(InputStream inputStream) {
        BufferedInputStream bufferedStream = null;
        try {
            bufferedStream = new BufferedInputStream(inputStream);
            loadPdf(bufferedStream);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Problem opening the pdf ", e);
        } finally {
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings({"PMD.EmptyCatchBlock", "PMD.NullAssignment", "PMD.AvoidReassigningParameters"})
    private void loadPdf(InputStream bufferedStream) {
        PDDocument document = null;
        try {
            PDFParser parser = new PDFParser(bufferedStream);
            parser.parse();
            document = parser.getPDDocument();

            PDFTextStripper stripper = new PDFTextStripper();
            // The stripper reads every page; the sanitised text is what isTextPresent searches.
            documentText = getSanitisedDocText(stripper.getText(document));
            LOGGER.debug("Document Text: " + documentText);

        } catch (IOException ioEx) {
            // handleIOException throws, but the finally still closes the document; an IOException
            // during close then replaces the earlier one.
            handleIOException(ioEx);
        } finally {
            if (document != null) {
                try {
                    document.close();
                } catch (IOException ioEx) {
                    handleIOException(ioEx);
                }
            }
        }
        // Reached only when no exception was thrown; rejects a PDF whose pages give no extractable
        // text.
        if ((documentText == null) || (documentText.length() == 0)) {
            throw new RuntimeException("null or empty PDF document text ! (check JBoss logs for SAXParseException)");
        }
    }

    /**
     * Logs the failure, then always throws, so callers never continue after it.
     */
    private void handleIOException(IOException ioEx) {
        LOGGER.error(ioEx.getMessage(), ioEx);
        throw new RuntimeException("Problem loading the pdf link", ioEx);
    }

    private String getSanitisedDocText(String doc) {
        // "\r\n" is replaced first so a Windows line end becomes one space: "a\r\nb" gives "a b",
        // while the reverse order would leave "a\r b".
        return doc.replace("\r\n", " ").replace("\n", " ");
    }

}
