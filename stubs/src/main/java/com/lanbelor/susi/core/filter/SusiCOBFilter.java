/*
 * Stand-in for the susi host server framework (com.lanbelor.susi.*), which is not part of this
 * project: only the members the project's code calls, enough to run its susi handlers.
 */
package com.lanbelor.susi.core.filter;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.susi.core.resource.SusiResource;

/**
 * Finds configured elements below a configuration element.
 */
public class SusiCOBFilter {

	private final COB cob;

	public SusiCOBFilter(COB cob) {
		this.cob = cob;
	}

	/**
	 * The resource child with this key; it must be there.
	 */
	public SusiResource resource(String key) throws CodeSystemException {
		return resource(key, true);
	}

	/**
	 * Whether a resource of the key is configured.
	 */
	public boolean resourceExists(String key) throws CodeSystemException {
		return resource(key, false) != null;
	}

	/**
	 * The resource child with this key (a resource, or a configured element such as a domain), as the
	 * type the caller takes it as; null when there is none, unless it is mandatory.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T resource(String key, boolean mandatory) throws CodeSystemException {
		COB c = cob.getIndexMap().get(key);
		if (c != null) return (T) c;
		if (mandatory) throw new CodeSystemException("no resource '" + key + "' at " + cob.buildCfgHierarchyInfo());
		return null;
	}

	/**
	 * The first child that the filter selects; when hierarchical and the element has none, the first
	 * of its nearest parent that has one. Null when there is none, unless it is mandatory.
	 */
	public CodeObject findObject(COBIteratorFilter filter, boolean mandatory, boolean hierarchical) throws CodeSystemException {
		for (COB c = cob; c != null; c = hierarchical ? c.getParent() : null) {
			for (COB child : c.getChilds())
				if (filter.matches(child)) return child;
		}
		if (mandatory) throw new CodeSystemException("no element selected by " + filter + " at " + cob.buildCfgHierarchyInfo());
		return null;
	}

	/**
	 * The child with this key of the element or, when it has none, of its nearest parent that has
	 * one; null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T resolveHierarchical(String key) {
		for (COB c = cob; c != null; c = c.getParent()) {
			COB found = c.getIndexMap().get(key);
			if (found != null) return (T) found;
		}
		return null;
	}

	/**
	 * The first of these keys that resolves hierarchically; it must be there.
	 */
	public <T extends CodeObject> T resolveHierarchicalNN(String[] keys) throws CodeSystemException {
		for (String key : keys) {
			T found = resolveHierarchical(key);
			if (found != null) return found;
		}
		throw new CodeSystemException("none of " + java.util.Arrays.toString(keys) + " found at " + cob.buildCfgHierarchyInfo());
	}

	/**
	 * The key resolved hierarchically; it must be there.
	 */
	public <T extends CodeObject> T resolveHierarchicalNN(String key) throws CodeSystemException {
		return resolveHierarchicalNN(new String[] {key});
	}

	/**
	 * The patient id domain (Domain) with this key, resolved hierarchically; it must be there.
	 */
	public Domain domain(String key) throws CodeSystemException {
		CodeObject c = resolveHierarchical(key);
		if (!(c instanceof Domain)) throw new CodeSystemException("no Domain '" + key + "' at " + cob.buildCfgHierarchyInfo());
		return (Domain) c;
	}

	/**
	 * The domain list (Domains) with this key, resolved hierarchically; null when there is none,
	 * unless it is mandatory.
	 */
	public Domains domains(String key, boolean mandatory) throws CodeSystemException {
		CodeObject c = resolveHierarchical(key);
		if (c instanceof Domains) return (Domains) c;
		if (mandatory) throw new CodeSystemException("no Domains '" + key + "' at " + cob.buildCfgHierarchyInfo());
		return null;
	}

	/**
	 * The domain list (Domains) with this key, resolved hierarchically; it must be there.
	 */
	public Domains domainsNN(String key) throws CodeSystemException {
		return domains(key, true);
	}

	/**
	 * The web service endpoint (WSE) with this key, resolved hierarchically.
	 */
	public WSE wsEndoint(String key) throws CodeSystemException {
		CodeObject c = resolveHierarchical(key);
		if (!(c instanceof WSE)) throw new CodeSystemException("no endpoint (WSE) '" + key + "' at " + cob.buildCfgHierarchyInfo());
		return (WSE) c;
	}

	/**
	 * The endpoint (WSE) configured for this address, a child of the element or of its nearest parent
	 * that has one, else one further below the element (e.g. a plugin's endpoint below the
	 * application's configuration); null when there is none.
	 */
	public WSE wsEndoint4Url(String url) throws CodeSystemException {
		for (COB c = cob; c != null; c = c.getParent()) {
			for (COB child : c.getChilds())
				if (child instanceof WSE && url.equals(((WSE) child).url())) return (WSE) child;
		}
		return wse4UrlBelow(cob, url);
	}

	private static WSE wse4UrlBelow(COB parent, String url) {
		for (COB child : parent.getChilds()) {
			if (child instanceof WSE && url.equals(((WSE) child).url())) return (WSE) child;
			WSE found = wse4UrlBelow(child, url);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * As wsEndoint4Url.
	 */
	public WSE wseEndpoint4Url(String url) throws CodeSystemException {
		return wsEndoint4Url(url);
	}

	/**
	 * The one child of the element of this class; null when there is none, unless it is mandatory.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T singleChildObject(Class<T> type, boolean mandatory) throws CodeSystemException {
		T found = null;
		for (COB child : cob.getChilds()) {
			if (type.isInstance(child)) {
				if (found != null) throw new CodeSystemException("more than one " + type.getSimpleName() + " at " + cob.buildCfgHierarchyInfo());
				found = (T) child;
			}
		}
		if (found == null && mandatory) throw new CodeSystemException("no " + type.getSimpleName() + " at " + cob.buildCfgHierarchyInfo());
		return found;
	}

	/**
	 * The elements below the element (children first, then their descendants) that the filter takes.
	 */
	public java.util.List<CodeObject> findObjects(COBIteratorFilter filter) {
		java.util.List<CodeObject> list = new java.util.ArrayList<CodeObject>();
		collect(cob, filter, list);
		return list;
	}

	private static void collect(COB parent, COBIteratorFilter filter, java.util.List<CodeObject> list) {
		for (COB c : parent.getChilds()) if (filter.matches(c)) list.add(c);
		for (COB c : parent.getChilds()) collect(c, filter, list);
	}

	/**
	 * The element the filter takes, a child of the element or of its nearest parent that has one; it
	 * must be there.
	 */
	public <T extends CodeObject> T resolveHierarchicalNN(COBIteratorFilter filter) throws CodeSystemException {
		T found = resolveHierarchical(filter);
		if (found == null) throw new CodeSystemException("no element of " + filter + " at " + cob.buildCfgHierarchyInfo());
		return found;
	}

	/**
	 * The element with this key below the element (children first, then their descendants); null when
	 * there is none, unless it is mandatory.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T findObject(String key, boolean mandatory) throws CodeSystemException {
		COB found = find(cob, key);
		if (found == null && mandatory) throw new CodeSystemException("no element '" + key + "' below " + cob.buildCfgHierarchyInfo());
		return (T) found;
	}

	private static COB find(COB parent, String key) {
		COB c = parent.getIndexMap().get(key);
		if (c != null) return c;
		for (COB child : parent.getChilds()) {
			c = find(child, key);
			if (c != null) return c;
		}
		return null;
	}

	/**
	 * The first child the filter selects of the element or, when it has none, of its nearest parent
	 * that has one; null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CodeObject> T resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException {
		return (T) findObject(filter, false, true);
	}

	/**
	 * The patient identifier domains (Domains) with this key, resolved hierarchically; null when there
	 * are none.
	 */
	public Domains resolveDomains(String key) {
		CodeObject c = resolveHierarchical(key);
		return c instanceof Domains ? (Domains) c : null;
	}

	/**
	 * The TLS configuration (SSLConfig) of this side, resolved hierarchically; null when there is none.
	 */
	public com.lanbelor.config.interfaces.security.SSLConfig resolveSSLConfig(com.lanbelor.config.interfaces.security.SSLConfigType type) {
		for (COB c = cob; c != null; c = c.getParent()) {
			for (COB child : c.getChilds())
				if (child instanceof com.lanbelor.config.interfaces.security.SSLConfig && ((com.lanbelor.config.interfaces.security.SSLConfig) child).type() == type)
					return (com.lanbelor.config.interfaces.security.SSLConfig) child;
		}
		return null;
	}

	/**
	 * The service (SusiBaseService, e.g. a datasource) with this key, resolved hierarchically; it must
	 * be there.
	 */
	@SuppressWarnings("unchecked")
	public <T extends com.lanbelor.susi.core.service.SusiBaseService> T serviceBase(String key) throws CodeSystemException {
		CodeObject c = resolveHierarchical(key);
		if (!(c instanceof com.lanbelor.susi.core.service.SusiBaseService)) throw new CodeSystemException("no service '" + key + "' at " + cob.buildCfgHierarchyInfo());
		return (T) c;
	}
}
