package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;

/**
 * A child configuration object of a code object class: the first child that the filter selects,
 * looked up as the resolver says (the object's children; then its parents' children; or then the
 * children's descendants). The default when none is found.
 */
public class COBCfg<T> extends COBCfgValueBase {

	private COBIteratorFilter filter = null;
	private final Class<?> valueClass;

	public COBCfg(COBIteratorFilter filter, Class<?> cobClass, COBCfgValueResolver resolver, Class<?> valueClass, Object defValue, boolean mandatory, String description) {
		super("filter=" + filter.getClass().getSimpleName(), cobClass, resolver, defValue, mandatory, description);
		this.filter = filter;
		this.valueClass = valueClass;
	}

	public COBIteratorFilter getFilter() {
		return filter;
	}

	/**
	 * Changes which child is looked up from now on.
	 */
	public void setFilter(COBIteratorFilter filter) {
		this.filter = filter;
	}

	/**
	 * The class of the objects looked up, as declared.
	 */
	public Class<?> valueClass() {
		return valueClass;
	}

	@SuppressWarnings("unchecked")
	public T value(CodeObject cob) throws CodeSystemException {
		CodeObject found = find(cob);
		if (found == null && resolver() == COBCfgValueResolver.COB_AND_PARENTS && cob instanceof COB)
			for (COB p = ((COB) cob).getParent(); p != null && found == null; p = p.getParent())
				found = find(p);
		if (found == null && resolver() == COBCfgValueResolver.COB_AND_CHILD) found = findBelow(cob);
		if (found != null) return (T) found;
		if (mandatory()) throw new CodeSystemException("mandatory entry '" + description() + "' is missing at " + cob.buildCfgHierarchyInfo());
		return (T) defValue();
	}

	private CodeObject find(CodeObject cob) {
		if (cob.getChilds() != null) for (CodeObject c : cob.getChilds())
			if (filter.matches(c)) return c;
		return null;
	}

	private CodeObject findBelow(CodeObject cob) {
		if (cob.getChilds() != null) for (CodeObject c : cob.getChilds()) {
			CodeObject found = find(c);
			if (found == null) found = findBelow(c);
			if (found != null) return found;
		}
		return null;
	}
}
