/*
 * Wraps one DocumentBuilder to create or parse DOM documents, add elements with optional text,
 * select child elements by name and write a document out as indented UTF-8. Every load on one
 * XmlUtil reuses the same builder. The test harness uses it to read web.xml.
 */
package TelsaRix.Util;

import java.io.File;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Small helpers over the DOM.
 */
public class XmlUtil {

    DocumentBuilder mBuilder;

    public XmlUtil() throws Exception {
        mBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * "" gives a new empty document, anything else is parsed as a URI.
     */
    public Document load(String uri) throws Exception {
        // The empty string is the only case that skips parsing; a null uri throws on length()
        // before either branch runs.
        return uri.length() == 0 ? mBuilder.newDocument() : mBuilder.parse(uri);
    }

    public Document load(File file) throws Exception {
        return mBuilder.parse(file);
    }

    public Element appendChild(Document doc, String name) {
        // The new element becomes the document's root, and a DOM document takes only one, so a
        // second call on the same document fails.
        return (Element)doc.appendChild(doc.createElement(name));
    }

    public Element appendChild(Document doc, Element parent, String name) {
        return (Element)parent.appendChild(doc.createElement(name));
    }

    /**
     * A null value gives an empty element.
     */
    public Element appendChild(Document doc, Element parent, String name, String value) {
        Element element = appendChild(doc, parent, name);
        if (value != null) element.appendChild(doc.createTextNode(value));
        return element;
    }

    /**
     * The child elements of that name.
     */
    public Vector getElements(Element element, String name) {
        Vector ret = new Vector();
        // Walks direct children only, not deeper descendants, and skips text and comment nodes, so
        // the result keeps document order.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) ret.add(n);
        }
        return ret;
    }

    public String getElementValue(Element element) {
        // getTextContent joins the text of all descendants, so an element with nested children
        // yields their combined text, not only its own.
        return element.getTextContent();
    }

    public void save(Document doc, OutputStream out) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // The bytes written follow this encoding, so readers of the output must decode it as
        // UTF-8.
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
    }
}
