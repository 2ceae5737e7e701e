/* Stand-in for the tool's persistence library: saves and loads objects with a registered Setting as XML, and makes working copies of them. Written from its callers in the plug-in. */
package com.lansatra.mc.common.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Saves objects as XML and reads them back, through the {@link Setting} that a registered
 * {@link ISettingFetcher} exposes. Each value is an element named after its kind, a child of a
 * setting carries its key:
 *
 * <pre>
 * &lt;object class="a.B"&gt;
 * 	&lt;string key="name"&gt;text&lt;/string&gt;
 * 	&lt;boolean key="on"&gt;true&lt;/boolean&gt;
 * 	&lt;list key="items"&gt;&lt;object class="a.C"&gt;...&lt;/object&gt;&lt;long&gt;5&lt;/long&gt;&lt;/list&gt;
 * &lt;/object&gt;
 * </pre>
 *
 * The kinds are <code>string</code>, <code>boolean</code>, <code>int</code>, <code>long</code>,
 * <code>list</code> and <code>object</code> (a registered class with a public no-arg constructor).
 */
public final class PersistenceToolkit {
	private static final String OBJECT = "object"; //$NON-NLS-1$
	private static final String LIST = "list"; //$NON-NLS-1$
	private static final String STRING = "string"; //$NON-NLS-1$
	private static final String BOOLEAN = "boolean"; //$NON-NLS-1$
	private static final String INT = "int"; //$NON-NLS-1$
	private static final String LONG = "long"; //$NON-NLS-1$
	private static final String KEY = "key"; //$NON-NLS-1$
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"; //$NON-NLS-1$

	private static final Logger LOGGER = Logger.getLogger(PersistenceToolkit.class.getName());
	private static final Map<Class<?>, ISettingFetcher<?>> FETCHERS = new ConcurrentHashMap<Class<?>, ISettingFetcher<?>>();
	/**
	 * Working copy to original. Kept after a commit, so a working copy can be committed again.
	 */
	private static final Map<Object, Object> ORIGINALS = new IdentityHashMap<Object, Object>();

	private PersistenceToolkit() {
	}

	/**
	 * Registers the fetcher of the Setting of the objects of a class.
	 *
	 * @param clazz the class.
	 * @param fetcher the fetcher.
	 */
	public static <T> void registerFetcher(Class<T> clazz, ISettingFetcher<T> fetcher) {
		FETCHERS.put(clazz, fetcher);
	}

	/**
	 * Reads an object from XML written by {@link #writeObjectToOutputStream(Object, OutputStream)}.
	 * The stream is not closed.
	 *
	 * @param clazz the class of the object, with a public no-arg constructor.
	 * @param in the stream to read.
	 * @return a new object of the class with its Setting filled, or <code>null</code> if the
	 *         stream could not be read.
	 */
	public static Object createObjectFromInputStream(Class<?> clazz, InputStream in) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Parse errors are thrown, not also printed
			builder.setErrorHandler(new DefaultHandler());
			return readObject(clazz, builder.parse(in).getDocumentElement());
		} catch (IOException | SAXException | ParserConfigurationException | RuntimeException e) {
			LOGGER.log(Level.WARNING, "Could not read " + clazz.getName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
	}

	/**
	 * Writes an object as XML (UTF-8). The stream is not closed.
	 *
	 * @param object an object of a registered class.
	 * @param out the stream to write to.
	 * @throws IOException if writing fails or a value cannot be saved.
	 */
	public static void writeObjectToOutputStream(Object object, OutputStream out) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(createElement(document, object));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			out.write(XML_DECLARATION.getBytes(StandardCharsets.UTF_8));
			transformer.transform(new DOMSource(document), new StreamResult(out));
			out.write('\n');
			out.flush();
		} catch (ParserConfigurationException | TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Creates a deep copy of an object, to be edited and then given to {@link #commit(Object)}.
	 *
	 * @param object an object of a registered class.
	 * @return the copy.
	 */
	public static Object createWorkingCopy(Object object) {
		Object copy = copyValue(object);
		synchronized (ORIGINALS) {
			ORIGINALS.put(copy, object);
		}
		return copy;
	}

	/**
	 * Gives the original of a working copy a copy of the working copy's Setting children.
	 *
	 * @param workingCopy an object from {@link #createWorkingCopy(Object)}.
	 */
	public static void commit(Object workingCopy) {
		Object original;
		synchronized (ORIGINALS) {
			original = ORIGINALS.get(workingCopy);
		}
		if (original == null) {
			throw new IllegalArgumentException("Not a working copy: " + workingCopy); //$NON-NLS-1$
		}
		Setting copied = getSetting(copyValue(workingCopy));
		getSetting(original).replaceChildren(copied.getChildren());
	}

	private static Setting getSetting(Object object) {
		for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
			@SuppressWarnings("unchecked")
			ISettingFetcher<Object> fetcher = (ISettingFetcher<Object>) FETCHERS.get(clazz);
			if (fetcher != null) {
				return fetcher.getSetting(object);
			}
		}
		throw new IllegalArgumentException("No setting fetcher registered for " + object.getClass().getName()); //$NON-NLS-1$
	}

	private static Object newInstance(Class<?> clazz) {
		try {
			// Running the constructor also initializes the class, which registers its fetcher.
			return clazz.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + clazz.getName() + ": " + e, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static Object copyValue(Object value) {
		if (value instanceof String || value instanceof Boolean || value instanceof Integer || value instanceof Long) {
			return value;
		} else if (value instanceof List) {
			List<Object> list = new ArrayList<Object>();
			for (Object item : (List<?>) value) {
				list.add(copyValue(item));
			}
			return list;
		}
		Object copy = newInstance(value.getClass());
		Map<String, Object> children = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> child : getSetting(value).getChildren().entrySet()) {
			children.put(child.getKey(), copyValue(child.getValue()));
		}
		getSetting(copy).replaceChildren(children);
		return copy;
	}

	private static Element createElement(Document document, Object value) throws IOException {
		if (value instanceof String) {
			return createTextElement(document, STRING, (String) value);
		} else if (value instanceof Boolean) {
			return createTextElement(document, BOOLEAN, value.toString());
		} else if (value instanceof Integer) {
			return createTextElement(document, INT, value.toString());
		} else if (value instanceof Long) {
			return createTextElement(document, LONG, value.toString());
		} else if (value instanceof List) {
			Element element = document.createElement(LIST);
			for (Object item : (List<?>) value) {
				element.appendChild(createElement(document, item));
			}
			return element;
		} else if (value == null) {
			throw new IOException("Cannot save a null value"); //$NON-NLS-1$
		}
		Setting setting;
		try {
			setting = getSetting(value);
		} catch (IllegalArgumentException e) {
			throw new IOException("Cannot save a " + value.getClass().getName(), e); //$NON-NLS-1$
		}
		Element element = document.createElement(OBJECT);
		element.setAttribute(CLASS, value.getClass().getName());
		for (Map.Entry<String, Object> child : setting.getChildren().entrySet()) {
			Element childElement = createElement(document, child.getValue());
			childElement.setAttribute(KEY, child.getKey());
			element.appendChild(childElement);
		}
		return element;
	}

	private static Element createTextElement(Document document, String tag, String text) {
		Element element = document.createElement(tag);
		element.setTextContent(text);
		return element;
	}

	private static Object readObject(Class<?> clazz, Element element) throws IOException {
		Object object = newInstance(clazz);
		Setting setting = getSetting(object);
		for (Element child : getChildElements(element)) {
			if (!child.hasAttribute(KEY)) {
				throw new IOException("<" + child.getTagName() + "> in <" + OBJECT + "> has no " + KEY); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			setting.setChildObject(child.getAttribute(KEY), readValue(child, clazz.getClassLoader()));
		}
		return object;
	}

	private static Object readValue(Element element, ClassLoader loader) throws IOException {
		String tag = element.getTagName();
		String text = element.getTextContent();
		try {
			switch (tag) {
			case STRING:
				return text;
			case BOOLEAN:
				return Boolean.valueOf(text.trim());
			case INT:
				return Integer.valueOf(text.trim());
			case LONG:
				return Long.valueOf(text.trim());
			case LIST:
				List<Object> list = new ArrayList<Object>();
				for (Element item : getChildElements(element)) {
					list.add(readValue(item, loader));
				}
				return list;
			case OBJECT:
				return readObject(Class.forName(element.getAttribute(CLASS), true, loader), element);
			default:
				throw new IOException("Unknown element <" + tag + ">"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (NumberFormatException | ClassNotFoundException e) {
			throw new IOException("Bad <" + tag + ">: " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static List<Element> getChildElements(Element element) {
		List<Element> elements = new ArrayList<Element>();
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				elements.add((Element) node);
			}
		}
		return elements;
	}
}
