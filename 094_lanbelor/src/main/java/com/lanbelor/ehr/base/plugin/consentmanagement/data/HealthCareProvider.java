/*
 * Describes a health care provider as a code item whose values are read from the code system once
 * the item has been initialised. The static block registers the class with the class model when
 * the class loads, and init() exists only to force that loading. Each static attribute config
 * names one attribute that afterInitCS reads with value(this). afterInitCS copies those values
 * into plain fields, which the getters and setters then serve. The consent use cases come from the
 * children of a ConsentUseCases code item, filtered by class to ConsentUseCaseEntry.
 */
package com.lanbelor.ehr.base.plugin.consentmanagement.data;

import com.google.gwt.core.shared.GwtIncompatible;
import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.codesystem.model.IteratorCOBImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * HealthCareProvider 
 * 
 *
 */
public class HealthCareProvider extends CI
{
	private static final long serialVersionUID = -1334283672794037650L;

	static
	{
		// Registers the class under the same element name that the constructor sets on each
		// instance, so the two strings must stay equal.
		COBClassModel.instance().addClassDef("HealthCareProvider", HealthCareProvider.class, "The HealthCareProvider");
	}

	//Attribute der Klasse
	//-----------------------------------------------------------------------------------

	@GwtIncompatible
	private static final AttrCfgStr resourceIdCfg = 
		new AttrCfgStr("resourceId", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The HPD resource id");

	/**
	 * Adding an attribute takes two steps: a config here, and a matching assignment in
	 * afterInitCS. Without the assignment the field is never filled.
	 */
	@GwtIncompatible
	private static final AttrCfgStr nameCfg = 
			new AttrCfgStr("name", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The name");

	@GwtIncompatible
	private static final AttrCfgStr addressCfg = 
			new AttrCfgStr("address", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The address");

	@GwtIncompatible
	private static final AttrCfgStr phoneCfg = 
			new AttrCfgStr("phone", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The phone number");

	@GwtIncompatible
	private static final AttrCfgStr pathLogoCfg = 
			new AttrCfgStr("pathLogo", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, "The path of the logo");

	/**
	 * The boolean configs feed the Boolean casts in afterInitCS.
	 */
	@GwtIncompatible
	private static final AttrCfgBool activeFlagCfg =
		new AttrCfgBool("activeFlag", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "activeFlag");

	@GwtIncompatible
	private static final AttrCfgBool genParticipantCfg =
			new AttrCfgBool("genParticipant", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "genParticipant");

	@GwtIncompatible
	private static final AttrCfgBool productiveFlagCfg =
			new AttrCfgBool("productiveFlag", HealthCareProvider.class, COBCfgValueBase.COBCfgValueResolver.COB_ONLY, false, false, "productiveFlag");

	/**
	 * Calling this method loads the class and runs its static registration.
	 */
	public static void init()
	{
	}

	protected String 		resourceId;
	
	protected String 		name;
	
	protected String 		address;

	protected String 		phone;

	//Not YET supported in the codesystem
	protected ImageBase64 	logo;

	protected String pathLogo;
	
	/**
	 * This list starts empty and is only appended to in afterInitCS, so if that callback ran twice
	 * on one instance, each entry would be added twice.
	 */
	protected List<ConsentUseCaseEntry> consentUseCases = new ArrayList<ConsentUseCaseEntry>(0);
	
	protected boolean activeFlag = false;
	
	protected boolean genParticipant = false;
	
	protected boolean productiveFlag = false;

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Default constructor
	 */
	public HealthCareProvider()
	{
		// Sets the element name attribute so this item carries the name registered in the static
		// block.
		this.setAttribute(COBAttribute.elemName.name(), "HealthCareProvider");
	}

	//-----------------------------------------------------------------------------------------------------------

	/**
	 * Callback after complete initializing the CI attributes, or call back for all 
	 * CI element which are outside of the code system expect the user CI.<br>
	 * Overwrite this method, not the method afterInit().
	 * 
	 * @throws CodeSystemException
	 */
	@Override
	@GwtIncompatible
	public void afterInitCS() throws CodeSystemException
	{
		// The base initialisation runs before any attribute value is read below.
		super.afterInitCS();

		//Fill the class attributes ...
		resourceId = (String) resourceIdCfg.value(this);
		name = (String) nameCfg.value(this);
		address = (String) addressCfg.value(this);
		phone = (String) phoneCfg.value(this);
		pathLogo = (String) pathLogoCfg.value(this);
		
		// Each Boolean is unboxed into a primitive, so a null value from a config would throw a
		// NullPointerException here.
		activeFlag = (Boolean) activeFlagCfg.value(this);
		genParticipant = (Boolean) genParticipantCfg.value(this);
		productiveFlag = (Boolean) productiveFlagCfg.value(this);

		//Get the list of all defined consent use cases and add them to the list
		CodeItem codeItemConsentUseCases = this.getCI("ConsentUseCases");
		System.out.println("codeItemConsentUseCases: " + codeItemConsentUseCases);
		// Without a ConsentUseCases child item, the list stays as it was, which is empty for a new
		// instance.
		if(codeItemConsentUseCases != null)
		{
			// The class filter keeps only the children that are ConsentUseCaseEntry items, so
			// other kinds of child under ConsentUseCases are left out.
			IteratorCOBImpl<ConsentUseCaseEntry> iterator = new IteratorCOBImpl<ConsentUseCaseEntry>(codeItemConsentUseCases.getChilds(), 
																									new COBIteratorFilter[] {new COBIteratorFilterClass(ConsentUseCaseEntry.class)});
			consentUseCases.addAll(iterator.getList());
		}
	}
	
	public String getResourceId()
	{
		return this.resourceId;
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}
	
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}

	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getPhone()
	{
		return this.phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPathLogo() 
	{
		return pathLogo;
	}

	public void setPathLogo(String pathLogo) 
	{
		this.pathLogo = pathLogo;
	}

	/**
	 * Returns the field's own list, so a caller that changes it changes this provider's entries.
	 */
	public List<ConsentUseCaseEntry> getConsentUseCases()
	{
		return this.consentUseCases;
	}
	
	/**
	 * afterInitCS never fills logo; it is set only through setLogo.
	 */
	public ImageBase64 getLogo()
	{
		return this.logo;
	}
	
	public void setLogo(ImageBase64 logo)
	{
		this.logo = logo;
	}

	/**
	 * None of the three flags has a setter in this class, so outside afterInitCS they keep their
	 * starting value of false.
	 */
	public boolean isActiveFlag() 
	{
		return activeFlag;
	}

	public boolean isGenParticipant() 
	{
		return genParticipant;
	}

	public boolean isProductiveFlag()
	{
		return productiveFlag;
	}
}
