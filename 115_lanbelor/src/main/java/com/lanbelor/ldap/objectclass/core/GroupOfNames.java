/*
 * Maps a groupOfNames directory entry to a Java object and back, and exposes its member list
 * through HasMember. Entries read from the directory fill the fields via the (rdn, Attributes)
 * constructor. Callers then edit values with the set, add, remove and clear methods, which create
 * the LdapMultiStringAttribute on their first write. getLdapAttributes merges the object classes
 * into what Structural returns and adds cn, member and the optional attributes. createDN needs at
 * least one cn value and uses the first one.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.interfaces.HasMember;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.ldap.Rdn;

public class GroupOfNames extends Structural implements HasMember
{
	private static final long serialVersionUID = -8211671888134346523L;
	
	/**
	 * Fields stay null until they are loaded or first written, and every getter except getCN maps
	 * null to an empty array.
	 */
	private LdapMultiStringAttribute cn = null;
	private LdapMultiStringAttribute member = null;
	private LdapMultiStringAttribute businessCategory = null;
	private LdapMultiStringAttribute description = null;
	private LdapMultiStringAttribute o = null;
	private LdapMultiStringAttribute ou = null;
	private LdapMultiStringAttribute owner = null;
	private LdapMultiStringAttribute seeAlso = null;
	
	/**
	 * Merged into the objectclass attribute by getLdapAttributes rather than replacing it.
	 */
	private String[] objectClass = { "groupOfNames", "top" };
	
	public static final String RDN = "cn";
	
	public GroupOfNames()
	{
		
	}
	
	/**
	 * Convenience constructor for a new group. The DN still has to come from createDN or setDN.
	 */
	public GroupOfNames(String[] cn, String[] member)
	{
		setCN(cn);
		setMember(member);
	}
	
	/**
	 * Structural's constructor runs first with the same arguments, then cn, member and the
	 * optional attributes are read from the entry by name.
	 */
	public GroupOfNames(String rdn, Attributes entry)
	{
		super(rdn, entry);
		
		cn = getMultiStringAttribute(entry, "cn");
		member = getMultiStringAttribute(entry, "member"); 
		businessCategory = getMultiStringAttribute(entry, "businessCategory");
		seeAlso = getMultiStringAttribute(entry, "seeAlso"); 
		owner = getMultiStringAttribute(entry, "owner"); 
		ou = getMultiStringAttribute(entry, "ou"); 
		o = getMultiStringAttribute(entry, "o"); 
		description = getMultiStringAttribute(entry, "description"); 
	}
	
	/**
	 * Создание DN самостоятельно 
	 * В объектном классе GroupOfNames параметр RDN = "cn"
	 * поэтому rdn группы - это первое значение из параметра cn
	 * 
	 * @param parent_dn - DN родительского объекта  
	 */
	@Override
	public void createDN(String parent_dn)
	{
		// getCN()[0] fails if cn is null or empty. With cn ["admins"] and parent
		// "ou=groups,dc=example,dc=org", the DN is "cn=admins,ou=groups,dc=example,dc=org".
		String cn = getCN()[0];
		// The DN special characters are escaped, for example "Ops,EU" becomes "Ops\,EU", so
		// the comma is not read as an RDN separator.
		cn = Rdn.escapeValue(cn);

		
		setDN("cn=" + cn + "," + parent_dn);
	}
	
	public String[] getCN()
	{
		// Unlike the other getters, this one has no null check, so the group must have a cn before
		// it is called.
		return cn.getValues();
	}
	
	public void setCN(String cn[])
	{
		// The attribute is created on the first call, and later calls only replace its values.
		if (this.cn == null) this.cn = new LdapMultiStringAttribute("cn", cn);
		this.cn.setValues(cn);
	}
	
	public void addCN(String cn)
	{
		if (this.cn == null) this.cn = new LdapMultiStringAttribute("cn", new String[] { cn });
		this.cn.addValue(cn);
	}
	
	public void removeCN(String cn)
	{
		if (this.cn != null) this.cn.removeValue(cn);
	}
	
	@Override
	public String[] getMember()
	{
		// Returns an empty array rather than null when no member attribute was loaded or set.
		if (member == null) return new String[0];
		return member.getValues();
	}

	@Override
	public void setMember(String[] member)
	{
		// Created lazily like the other attributes, and later calls reuse the same object.
		if (this.member == null) this.member = new LdapMultiStringAttribute("member", member);
		this.member.setValues(member);
	}

	@Override
	public void addMember(String member)
	{
		if (this.member == null) this.member = new LdapMultiStringAttribute("member", new String[] { member });
		this.member.addValue(member);
	}

	@Override
	public void removeMember(String member)
	{
		// A no-op when the member attribute was never created.
		if (this.member != null) this.member.removeValue(member);
	}
	
	@Override
	public void clearMember()
	{
		// Keeps the attribute object but empties it, and getLdapAttributes still puts it.
		if (member != null) member.removeAllValues();
	}

	public String[] getBusinessCategory()
	{
		if (businessCategory == null) return new String[0];
		return businessCategory.getValues();
	}

	public void setBusinessCategory(String[] businessCategory)
	{
		// Same lazy creation as the other setters, so the first call both builds the attribute and
		// sets its values.
		if (this.businessCategory == null) this.businessCategory = new LdapMultiStringAttribute("businessCategory", businessCategory);
		this.businessCategory.setValues(businessCategory);
	}

	public void addBusinessCategory(String businessCategory)
	{
		if (this.businessCategory == null) this.businessCategory = new LdapMultiStringAttribute("businessCategory", new String[] { businessCategory });
		this.businessCategory.addValue(businessCategory);
	}
	
	public void removeBusinessCategory(String businessCategory)
	{
		if (this.businessCategory != null) this.businessCategory.removeValue(businessCategory);
	}
	
	public void clearBusinessCategory()
	{
		if (businessCategory != null) businessCategory.removeAllValues();
	}
	
	public String[] getDescription()
	{
		if (description == null) return new String[0];
		return description.getValues();
	}

	public void setDescription(String[] description)
	{
		if (this.description == null) this.description = new LdapMultiStringAttribute("description", description);
		this.description.setValues(description);
	}

	public void addDescription(String description)
	{
		if (this.description == null) this.description = new LdapMultiStringAttribute("description", new String[] { description });
		this.description.addValue(description);
	}

	public void removeDescription(String description)
	{
		if (this.description != null) this.description.removeValue(description);
	}
	
	public void clearDescription()
	{
		if (description != null) description.removeAllValues();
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
	
	@Override
	public BasicAttributes getLdapAttributes ()
	{
		// The superclass attributes are the base, and the object classes are merged into them
		// below.
		BasicAttributes attributes = super.getLdapAttributes(); 
		
		// If the superclass supplied no objectclass attribute, both classes are added as one new
		// attribute.
		if (attributes.get("objectclass") == null)
			attributes.put (new LdapMultiStringAttribute ("objectclass", objectClass));
	    else
	    {
	    	// Otherwise each class is added only when missing, so existing classes are kept. For
	    	// an existing ["top"], "groupOfNames" is added and "top" is skipped, leaving both.
	    	for (int i = 0; i < objectClass.length; ++ i)
	    	{
  	    		if (!attributes.get("objectclass").contains(objectClass[i]))
  	    			attributes.get("objectclass").add(objectClass[i]);
  	    	}
	    }

		// cn and member are put directly and replace any attribute with the same id, while the
		// optional attributes go through setAttribute.
		attributes.put (cn);
		attributes.put(member);
		setAttribute(attributes, businessCategory);
		setAttribute(attributes, description);
		setAttribute(attributes, o);
		setAttribute(attributes, ou);
		setAttribute(attributes, owner);
		setAttribute(attributes, seeAlso);

		return attributes;
	}

}
