/*
 * Each call builds a new XStream that reads the given class's annotations, allows only viva.reader
 * types and skips unknown elements.
 */
package viva.reader.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * Bean to XML and back through XStream, using the beans' @XStreamAlias names.
 */
public class XmlUtil {

	private static XStream newXStream(Class<?> type) {
		XStream xStream = new XStream(new DomDriver("UTF-8"));
		xStream.processAnnotations(type);
		xStream.allowTypesByWildcard(new String[] { "viva.reader.**" });
		xStream.ignoreUnknownElements();
		return xStream;
	}

	public static String toXml(Object obj) {
		// Uses the object's runtime class for the aliases, so a null object throws
		// NullPointerException.
		return newXStream(obj.getClass()).toXML(obj);
	}

	@SuppressWarnings("unchecked")
	public static <T> T toBean(String xml, Class<T> type) {
		return (T) newXStream(type).fromXML(xml);
	}
}
