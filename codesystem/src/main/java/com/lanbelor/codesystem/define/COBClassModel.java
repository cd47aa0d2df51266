package com.lanbelor.codesystem.define;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.StringValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class registry of the code systems: which class a configuration element is read into. Each
 * module registers its element names in a static block (addClassDef); the reader then creates an
 * instance of the registered class for each element of that name, and a CI for unknown names.
 */
public class COBClassModel {

	private static final COBClassModel INSTANCE = new COBClassModel();

	/** element name -> element info */
	private final Map<String, COBElementInfo> elements = new LinkedHashMap<String, COBElementInfo>();
	/** class name -> class info */
	private final Map<String, COBClassInfo> classes = new LinkedHashMap<String, COBClassInfo>();

	private COBClassModel() {
		addClassDef("CodeSystem", SpiritCodeSystem.class, "the root of a code system");
		addClassDef("StringValue", StringValue.class, "a single string value (attribute value)");
		addClassDef("CodeList", com.lanbelor.codesystem.access.CodeList.class, "a list of code objects");
	}

	public static COBClassModel instance() {
		return INSTANCE;
	}

	/**
	 * Registers the class that elements of this name are read into; a name registered again points at
	 * the new class.
	 */
	public synchronized void addClassDef(String elemName, Class<?> cls, String description) {
		COBElementInfo old = elements.put(elemName, new COBElementInfo(elemName, cls, description));
		if (old != null) classInfo(old.cls()).elements().remove(elemName);
		classInfo(cls).elements().add(elemName);
	}

	/**
	 * Registers a class; the flag marks a service class (no other effect here).
	 */
	public synchronized void addClassDef(String elemName, Class<?> cls, boolean isService, String description) {
		addClassDef(elemName, cls, description);
	}

	/**
	 * The info of the element registered under this name, or null.
	 */
	public synchronized COBElementInfo get(String elemName) {
		return elements.get(elemName);
	}

	/**
	 * The registered classes by class name.
	 */
	public synchronized Map<String, COBClassInfo> classesMap() {
		return classes;
	}

	/**
	 * The info of a class, registered on first use (configuration values declare themselves for it).
	 */
	public synchronized COBClassInfo classInfo(Class<?> cls) {
		return classes.computeIfAbsent(cls.getName(), n -> new COBClassInfo(cls));
	}

	/**
	 * A new object for an element: of the class registered for its name, a CI when none is. Server
	 * side only (reflection).
	 */
	@GwtIncompatible
	public COB newInstance(String elemName) throws CodeSystemException {
		COBElementInfo info = get(elemName);
		Class<?> cls = info != null ? info.cls() : CI.class;
		try {
			COB cob = (COB) cls.getDeclaredConstructor().newInstance();
			cob.setElemName(elemName);
			return cob;
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new CodeSystemException("unable to create '" + elemName + "' as " + cls.getName(), e);
		}
	}

	public static class COBElementInfo {
		private final String elemName;
		private final Class<?> cls;
		private final String description;

		COBElementInfo(String elemName, Class<?> cls, String description) {
			this.elemName = elemName;
			this.cls = cls;
			this.description = description;
		}

		public String elemName() {
			return elemName;
		}

		public Class<?> cls() {
			return cls;
		}

		public String description() {
			return description;
		}

		public List<COBCfgValueBase> cfgValues() {
			return INSTANCE.classInfo(cls).cfgValues();
		}
	}

	public static class COBClassInfo {
		private final Class<?> cls;
		private final List<String> elements = new ArrayList<String>();
		private final List<COBCfgValueBase> cfgValues = new ArrayList<COBCfgValueBase>();

		COBClassInfo(Class<?> cls) {
			this.cls = cls;
		}

		/**
		 * The names of the superclasses, nearest first, up to the code object base.
		 */
		public List<String> classTree() {
			List<String> tree = new ArrayList<String>();
			for (Class<?> c = cls.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
				tree.add(c.getName());
				if (c == COB.class) break;
			}
			return tree;
		}

		/**
		 * The code object base kind the class derives from (CI, CP, ...). Server side only.
		 */
		@GwtIncompatible
		public String type() {
			for (Class<?> c = cls; c != null; c = c.getSuperclass())
				if (c.getPackage() != null && c.getPackage().getName().equals(COB.class.getPackage().getName())) return c.getSimpleName();
			return cls.getSimpleName();
		}

		public List<String> elements() {
			return elements;
		}

		public List<COBCfgValueBase> cfgValues() {
			return cfgValues;
		}
	}
}
