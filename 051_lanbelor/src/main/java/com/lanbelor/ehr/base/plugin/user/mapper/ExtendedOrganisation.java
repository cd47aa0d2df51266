/*
 * Maps an LDAP organization entry whose multi-valued description holds extra "key=value" entries
 * for ID issuer, OID, e-mail and URL, plus a displayable marker. The (rdn, Attributes) constructor
 * parses those entries into fields, and the copying constructor goes through it too.
 * getLdapAttributes writes the fields back into the description before returning the parent's
 * attributes, so setter changes reach the attributes only through that call.
 */
package com.lanbelor.ehr.base.plugin.user.mapper;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.core.Organization;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * A specific representation of organisations, extending the
 * base class organisation and adding IDIssuer, OID, a displayable flag,
 * e-mail and URL, which are stored as description attributes within the LDAP.
 */
public class ExtendedOrganisation  extends Organization 
{
	private static final long serialVersionUID = -4539724967851353370L;
	private String idIssuer=null;
	private String oid=null;
	private boolean displayable=false;
	private String email=null;
	private String url=null;
	
	
	public ExtendedOrganisation(Organization organisation)
	{
		// The chained constructor parses the description first; units and devices are then copied
		// one at a time.
		this(organisation.getDN(),organisation.getLdapAttributes());
		for (int i=0; i<organisation.getOrganisationalUnits().length;i++)
			addOrganisationalUnit(organisation.getOrganisationalUnits()[i]);
		for (int i=0; i<organisation.getDevices().length;i++)
			addDevice(organisation.getDevices()[i]);
	}
	
	public ExtendedOrganisation(String rdn, Attributes entry)
	{
		super(rdn, entry);
		// Only this path parses the description; the name-only constructors leave every extra
		// field at its default.
		setProprietaryAttributes(getDescription());
	}
	
	public ExtendedOrganisation(String o)
	{
		super(o);
	}
	
	public ExtendedOrganisation(String dn, String o)
	{
		super(dn, o);
	}
	
	/*
	 * Reads the proprietary values from "key=value" description entries;
	 * "Participant" or "displayable" entries mark the organisation as displayable.
	 */
	private void setProprietaryAttributes(String [] description)
	{
		for (int i=0; i<description.length; i++)
		{
			// Prefixes are matched, and the value is the text after the first "=", so "OID=1.2.3"
			// gives "1.2.3". An entry without "=" yields the whole string, and a later duplicate
			// overwrites an earlier one.
			if (description[i].startsWith("IDIssuer"))
				idIssuer = description[i].substring(description[i].indexOf("=")+1, description[i].length());			
			else if (description[i].startsWith("OID"))
				oid = description[i].substring(description[i].indexOf("=")+1, description[i].length());
			else if (description[i].startsWith("Participant") || description[i].startsWith("displayable"))
				displayable = true;
			else if (description[i].startsWith("eMail"))
				email = description[i].substring(description[i].indexOf("=")+1, description[i].length());
			else if (description[i].startsWith("URL"))
				url = description[i].substring(description[i].indexOf("=")+1, description[i].length());

		}
	}
	
	public String getName()
	{
		// Returns the first o value.
		return super.getO()[0];
	}
	
	public void setIDIssuer(String idIssuer)
	{
		this.idIssuer = idIssuer;
	}
	
	public String getIDIssuer()
	{
		return idIssuer;
	}
	
	public void setOID(String oid)
	{
		this.oid = oid;
	}
	
	public String getOID()
	{
		return this.oid;
	}
	
	public void setDisplayable(boolean displayable)
	{
		this.displayable=displayable;
	}
	
	public boolean isDisplayable()
	{
		return this.displayable;
	}
	
	public void setEMail(String email)
	{
		this.email=email;
	}
	
	public String getEMail()
	{
		return this.email;
	}
	
	public void setURL(String url)
	{
		this.url=url;
	}
	
	public String getURL()
	{
		return this.url;
	}
	
	public String getXONFormat()
	{
		String strOrgName = "";
		String strOrgId = "";
		
		// With o "Clinic" and OID "1.2.3" the result is "Clinic^^^^^^^^^1.2.3" (nine carets).
		// Without an OID it is just "Clinic". Without a name it is null, even if an OID is set.
		if(getO() != null && getO().length > 0)
			strOrgName = getO()[0];
		
		if(getOID() != null && !getOID().equals(""))
			strOrgId = getOID();
			
		if(strOrgName != null && !strOrgName.equals("") &&
		   strOrgId != null && !strOrgId.equals("")) {
			return strOrgName + "^^^^^^^^^" + strOrgId;
		}
		else if(strOrgName != null && !strOrgName.equals(""))
		{
			return strOrgName;
		}
		else
			return null;
		
	}
	
	@Override
	public BasicAttributes getLdapAttributes()
	{
		// The description is rebuilt from the fields on every call, and a "Participant" entry is
		// written back as "displayable". If no field is set, the existing description is left
		// untouched.
		LdapMultiStringAttribute description = new LdapMultiStringAttribute("description", null);
		if (this.idIssuer!=null)
			description.addValue("IDIssuer=" + idIssuer);
		if (this.oid!=null)
			description.addValue("OID=" + oid);
		if (this.displayable==true)
			description.addValue("displayable");
		if (this.email!=null)
			description.addValue("eMail=" + email);
		if (this.url!=null)
			description.addValue("URL=" + url);
		if (description.size()!=0)
			setDescriptionAttributes(description);
		return super.getLdapAttributes();
	}
}
