/*
 * Exposes the configured settings of one document search destination as typed getters. Each getter
 * builds a new attribute accessor for a quoted key and asks it for the value held by this object.
 * A CodeSystemException is caught, its stack trace printed, and null or false returned, so callers
 * never see it. The context answers depend on each other: a non-empty pharm1 makes getContext
 * return "elga" and isContextElga return true. Otherwise isContextNoebis and isContextElga fall
 * back to comparing getContext when their own flag is unset.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.documentsearch;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.CP;

public class DocumentSearchDestination extends CP {

	private static final long serialVersionUID = 2318290711108288027L;

    static {
        // Runs once, at class initialization, so this registration exists only after some code has
        // touched the class, for example by calling init().
        COBClassModel.instance().addClassDef("DocumentSearchDestination", DocumentSearchDestination.class, "");
    }

    /**
     * Has no body; calling it is enough to make the JVM initialize the class and run the
     * registration above.
     */
    public static void init() {
    }

	/**
	 * Only delegates to the superclass. GwtIncompatible keeps it out of GWT client compilation.
	 */
	@GwtIncompatible
	@Override
	public void afterInitCS() throws CodeSystemException {
	    super.afterInitCS();
	}
	
	/**
	 * On a lookup failure the error is printed and null returned. A null result therefore cannot
	 * tell a failed read apart from an unset value.
	 */
	public String getXdsConsumer() {
        try {
            return (String) new AttrCfgStr("xdsConsumer", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}

	public String getXdsSource() {

        try {
            return (String) new AttrCfgStr("xdsSource", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}

	/**
	 * The actions object is found with COBIteratorFilterIndexed("DocumentActions") rather than by
	 * an attribute key, then cast to DocumentActions. After a failure this returns null.
	 */
	public DocumentActions getDocumentActions() {
	    try {
	        return (DocumentActions) new COBCfg(new COBIteratorFilterIndexed("DocumentActions"), DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, DocumentActions.class
                    , null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
	    return null;
	}

	public String getLabel() {
	    try {
            return (String) new AttrCfgStr("label", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
	    return null;
	}

	/**
	 * The return type is the wrapper Boolean, but a failed lookup yields false, not null.
	 */
	public Boolean isPreSelected() {
        try {
            return (Boolean) new AttrCfgBool("isPreSelected", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return false;
	}

	public boolean isMainContext() {
        try {
            return (Boolean) new AttrCfgBool("isMainContext", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * Example: pharm1 = "A" gives "elga" without reading "context". Pharm1 null or "" falls
	 * through to the configured "context" value. Each getPharm1 call builds a fresh accessor, so
	 * pharm1 is read twice here.
	 */
	public String getContext() {
        try {
            // a configured pharm1 code always means the ELGA context
            if (getPharm1() != null && !getPharm1().isEmpty()) {
                return "elga";
            } else {
                return (String) new AttrCfgStr("context", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}
	
	/**
	 * Read on its own; nothing in this class combines it with the context getters.
	 */
	public String getContextFlag() {
        try {
            return (String) new AttrCfgStr("contextFlag", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public String getContextFlagStyle() {
        try {
            return (String) new AttrCfgStr("contextFlagStyle", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Precedence is the explicit isContextNoebis flag first, then getContext() compared to
	 * "noebis". Example: the flag is unset and pharm1 = "A", so getContext() returns "elga" and
	 * this yields false. Both unset gives false.
	 */
	public Boolean isContextNoebis() {
        try {
            final Boolean isNoebis = (Boolean) new AttrCfgBool("isContextNoebis", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
            if (isNoebis != null) {
                return isNoebis;
            } else {
                if (getContext() != null) {
                    return getContext().equals("noebis");
                } else {
                    return false;
                }
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * Pharm1 outranks the explicit flag. Example: pharm1 = "A" with isContextElga configured false
	 * still returns true. Without pharm1, a set flag wins; when it is unset, the result is whether
	 * getContext() equals "elga", and false if the context is null.
	 */
	public Boolean isContextElga() {
        try {
            if (getPharm1() != null && !getPharm1().isEmpty()) {
                return true;
            } else {
                final Boolean isElga = (Boolean) new AttrCfgBool("isContextElga", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
                if (isElga != null) {
                    return isElga;
                } else {
                    if (getContext() != null) {
                        return getContext().equals("elga");
                    } else {
                        return false;
                    }
                }
            }
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * The link, its label and its tooltip are three independent keys; nothing here requires them
	 * to be set together.
	 */
	public String getExternalLink() {
	    try {
            return (String) new AttrCfgStr("externalLink", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
	    return null;
	}

	public String getExternalLinkLabel() {
        try {
            return (String) new AttrCfgStr("externalLinkLabel", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}

	public String getExternalLinkTooltip() {
        try {
            return (String) new AttrCfgStr("externalLinkTooltip", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}

	/**
	 * Its non-emptiness drives getContext and isContextElga, so changing this key changes how
	 * every context check resolves.
	 */
	public String getPharm1() {
        try {
            return (String) new AttrCfgStr("pharm1", DocumentSearchDestination.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "").value(this);
        } catch (CodeSystemException e) {
            e.printStackTrace();
        }
        return null;
	}

}
