package com.galmebex.lib.hybridad.ericlib;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * {@link Xml} provides composing the XML string and converting the given XML string to
 *   {@link org.w3c.dom.Document}.
 */
public final class Xml {

    private Xml() {
        super();
    }

    /** Basic universal XML header with UTF-8 encoding */
    public static final String XML_HEADER_UTF8 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * This method composes the line-format XML string with TAB as indentation.
     * @param sectionName The name of XML section.
     * @param isClosingTag True for closing tag; false for opening tag.
     * @param nestingLevel Nesting level, i.e. the number of TABs to be included as indentation.
     * @return The XML string.
     */
    public static StringBuilder composeTagLineString(String sectionName, boolean isClosingTag, int nestingLevel) {
        final StringBuilder builder = new StringBuilder();
        // A nesting level of zero or less adds no TAB.
        for (int ii = 1; ii <= nestingLevel; ii ++) {
            builder.append("\t");
        }
        return(builder.append(composeTag(sectionName, isClosingTag)));
    }

    /**
     * This method composes the specified XML tag by the given parameters.
     * @param sectionName The name of XML section.
     * @param isClosingTag True for closing tag; false for opening tag.
     * @return The XML tag string.
     */
    public static StringBuilder composeTag(String sectionName, boolean isClosingTag) {
        // sectionName is inserted as given, without checking or escaping.
        return(
            isClosingTag ? new StringBuilder(
                new StringBuilder("</").append(sectionName)
                .append(">").toString()
            ) : new StringBuilder(new StringBuilder("<")
                .append(sectionName)
                .append(">").toString()
            )
        );
    }

    /**
     * This method composes the simply one-line XML section string, with indentation TABs.
     * @param sectionName The name of XML section.
     * @param sectionContent The content of XML section.
     * @param nestingLevel Nesting level, i.e. the indentation TABs.
     * @return One-line XML section string with indentation TABs.
     */
    public static StringBuilder composeSimpleSectionContent(String sectionName,
    String sectionContent, int nestingLevel) {
        final StringBuilder builder = new StringBuilder();
        for (int ii = 1; ii <= nestingLevel; ii ++) {
            builder.append("\t");
        }
        // sectionContent is appended unescaped, so characters such as '<' or '&' must already be
        // escaped. Example: ("a", "1", 2) gives "\t\t<a>1</a>".
        return (builder.append(composeTag(sectionName, false))
                .append(sectionContent)
                .append(composeTag(sectionName, true)));
    }

    /**
     * This method convert the given XML String to {@link org.w3c.dom.Document} with specified encoding.
     * @param xmlString The given XML string.
     * @param encoding The encoding of XML string.
     * @return The Document, or null if parsing error.
     */
    public static Document convertContentToDocument(String xmlString, String encoding) {
        Document doc = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities, where the parser supports these features
        try {
            // A parser that does not support a feature throws here. That is ignored, and parsing
            // goes on with the parser's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (ParserConfigurationException ignored) {
        }
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            Logger.getLogger(Xml.class.getName()).log(Level.SEVERE, null, e);
            return (null);
        }

        ByteArrayInputStream is;
        // The bytes are produced in the given encoding, which should agree with the encoding
        // declared in the XML header, because the parser reads that declaration from the bytes. A
        // null xmlString throws NullPointerException, and no catch below handles it.
        try {
            is = new ByteArrayInputStream(xmlString.getBytes(encoding));
        }
        catch (UnsupportedEncodingException e) {
            Logger.getLogger(Xml.class.getName()).log(Level.SEVERE, null, e);
            return (null);
        }

        // Any parse or I/O error is logged and turned into a null return, like the two failures
        // above.
        try {
            doc = db.parse(is);
        }
        catch (Exception e) {
            Logger.getLogger(Xml.class.getName()).log(Level.SEVERE, null, e);
            return (null);
        }

        return (doc);
    }
}
