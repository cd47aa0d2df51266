/*
 * Maps a directory entry of object class device to a Java object and back. The (rdn, Attributes)
 * constructor pulls each known attribute out of a fetched entry. Callers then edit values through
 * the set, add, remove and clear methods, and each LdapMultiStringAttribute is created lazily on
 * its first write. getLdapAttributes layers these values onto what Structural returns, so the
 * entry can be written back. createDN builds the DN from the first cn value, so a cn must be set
 * before it is called, and the parent organisation and unit references are kept only in memory.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

public class Device extends Structural
{	
	private static final long serialVersionUID = 5308423766833720648L;
	
	/**
	 * Each attribute field stays null until it is read from an entry or first written. Every
	 * getter except getCN turns a null field into an empty array.
	 */
	private LdapMultiStringAttribute cn = null;
	private LdapMultiStringAttribute description = null;
	private LdapMultiStringAttribute l = null;
	private LdapMultiStringAttribute o = null;
	private LdapMultiStringAttribute ou = null;
	private LdapMultiStringAttribute owner = null;
	private LdapMultiStringAttribute seeAlso = null;
	private LdapMultiStringAttribute serialNumber = null;
	
	/**
	 * Written as the objectclass attribute by getLdapAttributes.
	 */
	private String[] objectClass = { "device", "top" };
	
	/**
	 * Naming attribute of this class, and createDN hard-codes the same "cn=" prefix.
	 */
	public static final String RDN = "cn";
	
	/**
	 * Navigation links set by callers. getLdapAttributes does not write them, so they never reach
	 * the directory.
	 */
	private Organization parent_organisation = null;
	private OrganizationalUnit parent_organisational_unit = null;

	public Device()
	{
	}

	/**
	 * Structural's constructor runs first with the same arguments, then each attribute below is
	 * looked up in the entry by its LDAP name.
	 */
	public Device(String rdn, Attributes entry)
	{
		super(rdn, entry);

		cn = getMultiStringAttribute(entry, "cn");
		description = getMultiStringAttribute(entry, "description");
		l = getMultiStringAttribute(entry, "l");
		o = getMultiStringAttribute(entry, "o");
		ou = getMultiStringAttribute(entry, "ou");
		owner = getMultiStringAttribute(entry, "owner");
		seeAlso = getMultiStringAttribute(entry, "seeAlso");
		serialNumber = getMultiStringAttribute(entry, "serialNumber");
	}

	/**
	 * Leaves the DN unset, so createDN or setDN has to be called before the entry is written.
	 */
	public Device(String cn)
	{
		addCN(cn);
	}
	
	public Device(String dn, String cn)
	{
		setDN(dn);
		addCN(cn);
	}
	
	/**
	 * Создание DN самостоятельно
	 * В объектном классе Device параметр RDN = "cn"
	 * поэтому rdn устройства - это первое значение из параметра cn
	 * 
	 * @param parent_dn - DN родительского объекта
	 */
	@Override
	public void createDN(String parent_dn)
	{
		// Throws if cn is still null or has no values. For cn ["printer-1", "lp1"] and parent
		// "ou=devices,dc=example,dc=org", only the first value is used, and the DN becomes
		// "cn=printer-1,ou=devices,dc=example,dc=org".
		String cn = getCN()[0];
		// Escapes the DN special characters, so a name like "a,b" becomes "a\,b" and stays a
		// single RDN.
		cn = Rdn.escapeValue(cn);

		setDN("cn=" + cn + "," + parent_dn);
	}

	public String[] getCN()
	{
		// There is no null fallback here, unlike the other getters, so a Device built with the
		// no-arg constructor throws until a cn is added or set.
		return cn.getValues();
	}

	public void setCN(String cn[])
	{
		// Creates the attribute on the first call. Later calls reuse the same object and only
		// replace its values.
		if (this.cn == null) this.cn = new LdapMultiStringAttribute("cn", cn);
		this.cn.setValues(cn);
	}

	public void addCN(String cn)
	{
		if (this.cn == null)
			this.cn = new LdapMultiStringAttribute("cn", new String[] { cn });
		this.cn.addValue(cn);
	}

	public void removeCN(String cn)
	{
		// Does nothing when no cn attribute exists yet.
		if (this.cn != null) this.cn.removeValue(cn);
	}
	
	public void setParentOrganisation(Organization parent_organisation)
	{
		this.parent_organisation = parent_organisation;
	}
	
	public Organization getParentOrganisation()
	{
		return parent_organisation;
	}
	
	public void setParentOrganisationalUnit(OrganizationalUnit parent_organisational_unit)
	{
		this.parent_organisational_unit = parent_organisational_unit;
	}
	
	public OrganizationalUnit getParentOrganisationalUnit()
	{
		return parent_organisational_unit;
	}

	public String[] getDescription()
	{
		// Returns a fresh empty array when the attribute was never loaded or set, so callers can
		// loop over the result without a null check.
		if (description == null) return new String[0];
		return description.getValues();
	}

	public LdapMultiStringAttribute getDescriptionAttributes()
	{
		// Returns the live attribute object, which may be null. Changes made through it show up in
		// later getLdapAttributes results.
		return description;
	}

	public void setDescription(String[] description)
	{
		if (this.description == null) this.description = new LdapMultiStringAttribute("description", description);
		this.description.setValues(description);
	}

	public void setDescriptionAttributes(LdapMultiStringAttribute description)
	{
		// Replaces the held object outright, and passing null makes getDescription return an empty
		// array again.
		this.description = description;
	}

	public void addDescription(String description)
	{
		if (this.description == null)
			this.description = new LdapMultiStringAttribute("description", new String[] { description });
		this.description.addValue(description);
	}

	public void removeDescription(String description)
	{
		if (this.description != null) this.description.removeValue(description);
	}
	
	public void clearDescription()
	{
		// Clearing keeps an empty attribute object instead of nulling the field, so
		// getLdapAttributes still passes it to setAttribute.
		if (description != null) description.removeAllValues();
	}
	
	public String[] getL()
	{
		if (l == null) return new String[0];
		return l.getValues();
	}

	public void setL(String[] l)
	{
		if (this.l == null) this.l = new LdapMultiStringAttribute("l", l);
		this.l.setValues(l);
	}

	public void addL(String l)
	{
		if (this.l == null) this.l = new LdapMultiStringAttribute("l", new String[] { l });
		this.l.addValue(l);
	}

	public void removeL(String l)
	{
		if (this.l != null) this.l.removeValue(l);
	}
	
	public void clearL()
	{
		if (l != null) l.removeAllValues();
	}
	
	public String[] getO()
	{
		if (o == null) return new String[0];
		return o.getValues();
	}

	public void setO(String[] o)
	{
		if (this.o == null) this.o = new LdapMultiStringAttribute("o", o);
		this.o.setValues(o);
	}

	public void addO(String o)
	{
		if (this.o == null) this.o = new LdapMultiStringAttribute("o", new String[] { o });
		this.o.addValue(o);
	}

	public void removeO(String o)
	{
		if (this.o != null) this.o.removeValue(o);
	}
	
	public void clearO()
	{
		if (o != null) o.removeAllValues(); 
	}

	public String[] getOu()
	{
		if (ou == null) return new String[0];
		return ou.getValues();
	}

	public void setOu(String[] ou)
	{
		if (this.ou == null) this.ou = new LdapMultiStringAttribute("ou", ou);
		this.ou.setValues(ou);
	}

	public void addOu(String ou)
	{
		if (this.ou == null) this.ou = new LdapMultiStringAttribute("ou", new String[] { ou });
		this.ou.addValue(ou);
	}

	public void removeOu(String ou)
	{
		if (this.ou != null) this.ou.removeValue(ou);
	}
	
	public void clearOu()
	{
		if (ou != null) ou.removeAllValues();
	}

	public String[] getOwner()
	{
		if (owner == null) return new String[0];
		return owner.getValues();
	}
	
	public void setOwner(String[] owner)
	{
		if (this.owner == null) this.owner = new LdapMultiStringAttribute("owner", owner);
		this.owner.setValues(owner);
	}

	public void addOwner(String owner)
	{
		if (this.owner == null) this.owner = new LdapMultiStringAttribute("owner", new String[] { owner });
		this.owner.addValue(owner);
	}

	public void removeOwner(String owner)
	{
		if (this.owner != null) this.owner.removeValue(owner);
	}
	
	public void clearOwner()
	{
		if (owner != null) owner.removeAllValues();
	}

	public String[] getSeeAlso()
	{
		if (seeAlso == null) return new String[0];
		return seeAlso.getValues();
	}
	
	public void setSeeAlso(String[] seeAlso)
	{
		if (this.seeAlso == null) this.seeAlso = new LdapMultiStringAttribute("seeAlso", seeAlso);
		this.seeAlso.setValues(seeAlso);
	}

	public void addSeeAlso(String seeAlso)
	{
		if (this.seeAlso == null) this.seeAlso = new LdapMultiStringAttribute("seeAlso", new String[] { seeAlso });
		this.seeAlso.addValue(seeAlso);
	}

	public void removeSeeAlso(String seeAlso)
	{
		if (this.seeAlso != null) this.seeAlso.removeValue(seeAlso);
	}
	
	public void clearSeeAlso()
	{
		if (seeAlso != null) seeAlso.removeAllValues();
	}

	public String[] getserialNumber()
	{
		if (serialNumber == null) return new String[0];
		return serialNumber.getValues();
	}

	public void setSerialNumber(String[] serialNumber)
	{
		if (this.serialNumber == null) this.serialNumber = new LdapMultiStringAttribute("serialNumber", serialNumber);
		this.serialNumber.setValues(serialNumber);
	}

	public void addSerialNumber(String serialNumber)
	{
		if (this.serialNumber == null)
			this.serialNumber = new LdapMultiStringAttribute("serialNumber", new String[] { serialNumber });
		this.serialNumber.addValue(serialNumber);
	}

	public void removeSerialNumber(String serialNumber)
	{
		if (this.serialNumber != null) this.serialNumber.removeValue(serialNumber);
	}
	
	public void clearSerialNumber()
	{
		if (serialNumber != null) serialNumber.removeAllValues();
	}
	
	@Override
	public BasicAttributes getLdapAttributes()
	{
		// The superclass attributes are the base, and this class's values are added on top.
		BasicAttributes attributes = super.getLdapAttributes();

		// cn is put directly rather than through setAttribute, so the naming attribute is expected
		// to be present at this point.
		attributes.put(cn);
		// put replaces any attribute already held under the same id, so the superclass's object
		// classes are not merged here as they are in GroupOfNames.
		attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
		// The optional attributes go through the shared setAttribute helper, which can receive
		// fields that are still null.
		setAttribute(attributes, description);
		setAttribute(attributes, l);
		setAttribute(attributes, o);
		setAttribute(attributes, ou);
		setAttribute(attributes, owner);
		setAttribute(attributes, seeAlso);
		setAttribute(attributes, serialNumber);

		return attributes;
	}
}
