/*
 * Describes how patient identifiers are configured and exposes the resolved settings. Loading the
 * class registers its definition and, through the empty init methods, those of the nested holder
 * classes, PidDataField and Domains. Outside the GWT client build, afterInitCS reads the mandatory
 * flag and the four nested holders through static descriptors into instance fields, which the
 * getters return. Until afterInitCS runs, isMandatory gives true and the holder getters give null.
 * PidsCreatable, PidsNotCreatable and PidsDisplayable each hand back their first Domains child
 * through the shared domains helper, while PidDataFields lists its PidDataField children.
 */
package com.lanbelor.gwt.module.clientconfiguration.module.patientdata;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase.COBCfgValueResolver;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domains;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration of the patient identifiers: the columns of the identifier table (PidDataFields),
 * the domains an identifier may be created in (PidsCreatable), may not be created in
 * (PidsNotCreatable) and is shown for (PidsDisplayable), and whether an identifier is mandatory.
 */
public class PatientIdData extends CI {
	private static final long serialVersionUID = 1L;

	public static void init() {
	}

	static {
		// Each nested init is empty, so calling it only loads that class and runs its static
		// block. This registers the nested holders' definitions whenever this one is registered,
		// and Domains.init is called the same way.
		COBClassModel.instance().addClassDef("PatientIdData", PatientIdData.class,
				"The configuration of the patient identifiers");
		PidDataFields.init();
		PidsCreatable.init();
		PidsNotCreatable.init();
		PidsDisplayable.init();
		Domains.init();
	}

	/**
	 * The descriptors are static and marked GwtIncompatible, so they exist only outside the GWT
	 * client build. Only afterInitCS, which is excluded the same way, uses them.
	 */
	@GwtIncompatible
	private static final AttrCfgBool isMandatoryCfg = new AttrCfgBool("isMandatory", PatientIdData.class,
			COBCfgValueResolver.COB_ONLY, true, false, "If the patient needs at least one identifier");
	/**
	 * Each holder descriptor carries a class filter for the type it yields, which is why value
	 * returns that type without a cast in afterInitCS.
	 */
	@GwtIncompatible
	private static final COBCfg<PidDataFields> pidDataFieldsCfg = new COBCfg<PidDataFields>(new COBIteratorFilterClass(PidDataFields.class),
			PatientIdData.class, COBCfgValueResolver.COB_ONLY, PidDataFields.class, null, false, "The columns of the identifier table");
	@GwtIncompatible
	private static final COBCfg<PidsCreatable> pidsCreatableCfg = new COBCfg<PidsCreatable>(new COBIteratorFilterClass(PidsCreatable.class),
			PatientIdData.class, COBCfgValueResolver.COB_ONLY, PidsCreatable.class, null, false, "The domains identifiers may be created in");
	@GwtIncompatible
	private static final COBCfg<PidsNotCreatable> pidsNotCreatableCfg = new COBCfg<PidsNotCreatable>(new COBIteratorFilterClass(PidsNotCreatable.class),
			PatientIdData.class, COBCfgValueResolver.COB_ONLY, PidsNotCreatable.class, null, false, "The domains identifiers may not be created in");
	@GwtIncompatible
	private static final COBCfg<PidsDisplayable> pidsDisplayableCfg = new COBCfg<PidsDisplayable>(new COBIteratorFilterClass(PidsDisplayable.class),
			PatientIdData.class, COBCfgValueResolver.COB_ONLY, PidsDisplayable.class, null, false, "The domains identifiers are shown for");

	/**
	 * Starts true so isMandatory reports true before afterInitCS has run; the holder fields stay
	 * null until then.
	 */
	protected boolean mandatory = true;
	protected PidDataFields pidDataFields;
	protected PidsCreatable pidsCreatable;
	protected PidsNotCreatable pidsNotCreatable;
	protected PidsDisplayable pidsDisplayable;

	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// Fields are assigned one after another, so an exception from one value call leaves the
		// later fields at their initial values.
		this.mandatory = (Boolean) isMandatoryCfg.value(this);
		this.pidDataFields = pidDataFieldsCfg.value(this);
		this.pidsCreatable = pidsCreatableCfg.value(this);
		this.pidsNotCreatable = pidsNotCreatableCfg.value(this);
		this.pidsDisplayable = pidsDisplayableCfg.value(this);
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public PidDataFields getPidDataFields() {
		return pidDataFields;
	}

	public PidsCreatable getPidsCreatable() {
		return pidsCreatable;
	}

	public PidsNotCreatable getPidsNotCreatable() {
		return pidsNotCreatable;
	}

	public PidsDisplayable getPidsDisplayable() {
		return pidsDisplayable;
	}

	/**
	 * The PidDataField children, in their order.
	 */
	public static class PidDataFields extends CI {
		private static final long serialVersionUID = 1L;

		public static void init() {
		}

		static {
			COBClassModel.instance().addClassDef("PidDataFields", PidDataFields.class, "The columns of the identifier table");
			PidDataField.init();
		}

		/**
		 * Builds a fresh list on each call, keeping only PidDataField children in their child
		 * order and skipping the others. With children [field a, Domains d, field b] it returns
		 * [a, b], and when there is no children list it returns an empty list rather than null.
		 */
		public List<PidDataField> getPidDataFields() {
			List<PidDataField> fields = new ArrayList<PidDataField>();
			if (getChilds() != null) {
				for (Object child : getChilds()) {
					if (child instanceof PidDataField) fields.add((PidDataField) child);
				}
			}
			return fields;
		}
	}

	/**
	 * Holds the Domains identifiers may be created in.
	 */
	public static class PidsCreatable extends CI {
		private static final long serialVersionUID = 1L;

		public static void init() {
		}

		static {
			COBClassModel.instance().addClassDef("PidsCreatable", PidsCreatable.class, "The domains identifiers may be created in");
		}

		/**
		 * All three holders call the same helper, so they differ only in the name they are
		 * registered under and in the getter's name.
		 */
		public Domains getDomainsCreatable() {
			return domains(this);
		}
	}

	/**
	 * Holds the Domains identifiers may not be created in.
	 */
	public static class PidsNotCreatable extends CI {
		private static final long serialVersionUID = 1L;

		public static void init() {
		}

		static {
			COBClassModel.instance().addClassDef("PidsNotCreatable", PidsNotCreatable.class, "The domains identifiers may not be created in");
		}

		public Domains getDomainsNotCreatable() {
			return domains(this);
		}
	}

	/**
	 * Holds the Domains identifiers are shown for.
	 */
	public static class PidsDisplayable extends CI {
		private static final long serialVersionUID = 1L;

		public static void init() {
		}

		static {
			COBClassModel.instance().addClassDef("PidsDisplayable", PidsDisplayable.class, "The domains identifiers are shown for");
		}

		public Domains getDomainsDisplayable() {
			return domains(this);
		}
	}

	/**
	 * The first Domains child of the object; null when it has none.
	 */
	protected static Domains domains(CI parent) {
		if (parent.getChilds() != null) {
			// Children are scanned in order and the scan stops at the first Domains, so any later
			// Domains child is never returned.
			for (Object child : parent.getChilds()) {
				if (child instanceof Domains) return (Domains) child;
			}
		}
		return null;
	}
}
