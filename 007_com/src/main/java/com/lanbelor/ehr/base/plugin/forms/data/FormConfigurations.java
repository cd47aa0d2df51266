/*
 * Models a configuration list whose children are FormConfiguration items, registered with the COB
 * class model when the class loads. getFormConfigurationWithTemplateId picks one child by template
 * ID. getConfigurationList returns all children through the static iterator configuration.
 */
package com.lanbelor.ehr.base.plugin.forms.data;

import com.lanbelor.codesystem.access.CobCfgIterator;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CL;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.COBIteratorFilterIndexed;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

public class FormConfigurations extends CL
{
	private static final long serialVersionUID = -2438846382644796251L;
	
	/*
	 * Define meta data
	 */
	static
	{
		// Runs once when the class loads; calling init forces that loading before the class model
		// is used.
		COBClassModel.instance().addClassDef("FormConfigurations", FormConfigurations.class, "The configuration list");
	}

	/**
	 * {@link CobCfgIterator} over the {@link FormConfiguration} children.
	 * 
	 * @see #getConfigurationList()
	 */
	private static final CobCfgIterator<FormConfiguration> formConfigurationCobCfg =
			new CobCfgIterator<FormConfiguration>(new COBIteratorFilterClass(FormConfiguration.class), 
												  FormConfigurations.class, 
												  FormConfiguration .class, 
												  false, 
												  "the list of supported FHIR resources");
	/*
	 * init COB class
	 */
	public static void init()
	{
		// just to make sure the static initializer is executed...
	}

	public void afterInit() throws CodeSystemException {
		super.afterInitCS();

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public FormConfiguration getFormConfigurationWithTemplateId(final String templateID) {
		// Scans this list's children with an indexed filter on templateID; the unchecked cast is
		// why the warnings are suppressed.
		IteratorCOB<FormConfiguration> it = (IteratorCOB<FormConfiguration>) new IteratorCOBImpl(this.getChilds(),
				new COBIteratorFilter[] { new COBIteratorFilterIndexed(templateID) });

		// Returns the first match only, so a duplicate template ID yields whichever matching child
		// the iterator reaches first, and no match yields null.
		return it.hasNext() ? it.next() : null;
	}

	public IteratorCOB<FormConfiguration> getConfigurationList() throws CodeSystemException 
	{
		return (IteratorCOB<FormConfiguration>) formConfigurationCobCfg.value(this);
	}
}
