/*
 * SAX handler that fills the caller's map with the text content of each element, keyed by the
 * element's local name. Text that arrives in several chunks, or from repeated elements with the
 * same name, is joined into one value.
 */
package de.quadato.common.core.upnp;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NameValueHandler extends DefaultHandler {

	public final Map<String, String> values;

	public String currentElementName;

	public NameValueHandler(Map<String, String> valueMap) {
		this.values = valueMap;
	}

	@Override public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		this.currentElementName = localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// The name is cleared at each end tag, so text between elements, such as indentation after
		// a closing tag, is not recorded.
		if (this.currentElementName != null) {
			String newVal = new String(ch, start, length);
			// If the key already had text, the new chunk is appended to it and written back.
			String oldVal = values.put(this.currentElementName, newVal);
			if (oldVal != null) {
				this.values.put(this.currentElementName, oldVal + newVal);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		this.currentElementName = null;
	}
}
