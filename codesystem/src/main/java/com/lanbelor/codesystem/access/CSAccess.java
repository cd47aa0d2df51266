package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.cs.store.CSStoreImpl;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Access to a code system by its name. A code system is read once from its configuration file, an XML
 * file whose elements are the code objects: the element name picks the class (COBClassModel), the
 * attributes are the object's attributes and the child elements its children. The file is the
 * classpath resource "cs/&lt;name&gt;.xml", or one deployed under the name with {@link #deploy}.
 */
public class CSAccess<T extends SpiritCodeSystem> {

	private static final Map<String, SpiritCodeSystem> LOADED = CSStoreImpl.instance().getMapCS();

	private final String name;
	private final STL stl;

	/**
	 * The access to the code system of this definition.
	 */
	public CSAccess(com.lanbelor.codesystem.define.CodeSystemDef codeSystemDef, STL stl) {
		this(codeSystemDef.getName(), stl);
	}

	public CSAccess(String name, STL stl) {
		this.name = name;
		this.stl = stl;
	}

	/**
	 * The code system, read on first access. The root element's class must be a SpiritCodeSystem.
	 */
	@SuppressWarnings("unchecked")
	public T cs() throws CodeSystemException {
		SpiritCodeSystem cs = LOADED.get(name);
		if (cs == null) {
			synchronized (LOADED) {
				cs = LOADED.get(name);
				if (cs == null) {
					URL url = CSAccess.class.getClassLoader().getResource("cs/" + name + ".xml");
					if (url == null) throw new CodeSystemException("no code system '" + name + "' (resource cs/" + name + ".xml)");
					try {
						cs = read(url.openStream(), name);
						if ("file".equals(url.getProtocol())) cs.setCsDir(new File(url.toURI()).getParentFile());
					} catch (IOException | URISyntaxException e) {
						throw new CodeSystemException("unable to read code system resource " + url, e);
					}
					LOADED.put(name, cs);
				}
			}
		}
		return (T) cs;
	}

	/**
	 * Reads the code system from a file and makes it the one accessed under this name.
	 */
	public static SpiritCodeSystem deploy(String name, File file, STL stl) throws CodeSystemException {
		try (InputStream in = new FileInputStream(file)) {
			if (stl != null) stl.info("reading code system '" + name + "' from " + file.getAbsolutePath());
			synchronized (LOADED) {
				SpiritCodeSystem old = LOADED.get(name);
				if (old != null) for (CSListener l : old.listeners()) l.reloadStart(old);
				SpiritCodeSystem cs = read(in, file.getPath());
				cs.setCsDir(file.getAbsoluteFile().getParentFile());
				LOADED.put(name, cs);
				if (old != null) {
					// the listeners stay with the code system's name
					cs.listeners().addAll(old.listeners());
					for (CSListener l : old.listeners()) l.reloadFinihsed(cs);
				}
				return cs;
			}
		} catch (IOException e) {
			throw new CodeSystemException("unable to read code system file " + file.getAbsolutePath(), e);
		}
	}

	private static SpiritCodeSystem read(InputStream in, String source) throws CodeSystemException {
		Element root;
		try (InputStream is = in) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			root = f.newDocumentBuilder().parse(is).getDocumentElement();
		} catch (Exception e) {
			throw new CodeSystemException("unable to parse code system " + source, e);
		}
		COB cob = build(root);
		if (!(cob instanceof SpiritCodeSystem))
			throw new CodeSystemException("the root element <" + root.getTagName() + "> of " + source + " is no code system class");
		init(cob);
		return (SpiritCodeSystem) cob;
	}

	private static COB build(Element e) throws CodeSystemException {
		COB cob = COBClassModel.instance().newInstance(e.getTagName());
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) cob.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) cob.addChild(build((Element) n));
		return cob;
	}

	private static void init(COB cob) throws CodeSystemException {
		for (COB c : cob.getChilds()) init(c);
		cob.afterInitCS();
	}
}
