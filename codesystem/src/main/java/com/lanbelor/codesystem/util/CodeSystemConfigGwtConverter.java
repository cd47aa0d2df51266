package com.lanbelor.codesystem.util;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;

/**
 * Makes configured code objects fit to be sent to a GWT client: a copy outside the code system's tree.
 */
public class CodeSystemConfigGwtConverter {

	/**
	 * A new object of the same class and element name with a copy of the attributes and of the
	 * children, without parent and code system, initialised as a code system's objects are once read
	 * (afterInitCS, children first).
	 */
	public static <T extends COB> T recreateCodeObjectAndInit(T cob) throws CodeSystemException {
		T copy = recreate(cob);
		init(copy);
		return copy;
	}

	/**
	 * As {@link #recreateCodeObjectAndInit}, typed as the given object.
	 */
	public static <T extends COB> T recreateCodeObjectAndInitTyped(T cob) throws CodeSystemException {
		return recreateCodeObjectAndInit(cob);
	}

	/**
	 * A new object of the same class and element name with a copy of the attributes and of the
	 * children, without parent and code system, not yet initialised (see {@link #afterInitCob}).
	 */
	public static CodeObject recreateCodeObject(CodeObject cob) throws CodeSystemException {
		return recreate((COB) cob);
	}

	/**
	 * Initialises a recreated object as a code system's objects are once read (afterInitCS, children
	 * first).
	 */
	public static void afterInitCob(CodeObject cob) throws CodeSystemException {
		init((COB) cob);
	}

	@SuppressWarnings("unchecked")
	private static <T extends COB> T recreate(T cob) throws CodeSystemException {
		T copy;
		try {
			copy = (T) cob.getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new CodeSystemException("unable to recreate " + cob + " as " + cob.getClass().getName(), e);
		}
		copy.setElemName(cob.getElemName());
		copy.setAttributes(cob.getAttributes());
		for (COB child : cob.getChilds()) copy.addChild(recreate(child));
		return copy;
	}

	private static void init(COB cob) throws CodeSystemException {
		for (COB child : cob.getChilds()) init(child);
		cob.afterInitCS();
	}
}
