package com.lanbelor.ldap.objectclass;

import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * <h2>Encapsulation of Generic Objects for hosting LDAP Attributes and Auxiliary Object(s)</h2>
 * Calling getLdapAttributes() on this object yields its assigned attributes AND the 
 * attributes from all auxiliary objects assigned to it. 
 * <p>
 * @see Auxiliary
 */
public class Structural extends LdapBaseObject
{
	private static final long serialVersionUID = 6208368340003758081L;

	private List<Auxiliary> auxiliaryObjects = new ArrayList<>();
	
	/**
	 * <h3>Constructor</h3>
	 */
	public Structural()
	{
		super();
	}
	
	/**
	 * <h3>Constructor</h3>
	 * @param rdn String RDN object name with object class set.
	 * @param entry Attributes object to use in constructing this structural object.
	 */
	public Structural( String rdn, Attributes entry )
	{
		super(rdn, entry);
	}
	
	/**
	 * <h3>Add Auxiliary Object</h3>
	 * Will add every attribute from this auxiliary object to this object's attributes when calling getLdapAttributes().
	 * @param object Auxiliary object to add attributes from
	 */
	public void addAuxiliaryObject( Auxiliary object )
	{
		auxiliaryObjects.add(object);
	}
	
	/**
	 * <h3>Remove Auxiliary Object</h3>
	 * Will remove this auxiliary object's attributes from being added to this object's attributes when calling getLdapAttributes().
	 * @param object Auxiliary object to remove attributes from
	 */
	public void removeAuxiliaryObject( Auxiliary object )
	{
		auxiliaryObjects.remove(object);
	}
	
	/**
	 * <h3>Remove All Auxiliary Objects</h3>
	 * Will clear the auxiliary objects from this object. They will no longer contribute to this object's attributes when calling getLdapAttributes().
	 */
	public void clearAuxiliaryObject()
	{
		auxiliaryObjects.clear();
	}
	
	/**
	 * <h3>Get Attributes</h3>
	 * Will contain all auxiliary object attributes if any have been added.
	 * @see #addAuxiliaryObject(Auxiliary)
	 * @return BasicAttributes object containing this object's attributes and all assigned auxiliary objects attributes.
	 * @see com.lanbelor.ldap.objectclass.LdapBaseObject#getLdapAttributes()
	 */
	@Override
	public BasicAttributes getLdapAttributes()
	{
		// The base attributes are the object to which auxiliary values get merged, so every value
		// added below lands in it directly.
		BasicAttributes attributes = super.getLdapAttributes();
		
		if(auxiliaryObjects.size()!=0)
		{
			for(Auxiliary auxiliaryObject : auxiliaryObjects)
			{
				// Auxiliaries are merged in the order they were added; a value already present
				// under the same ID is not added again, because a BasicAttribute keeps its values
				// distinct.
				BasicAttributes auxiliaryAttributes = auxiliaryObject.getLdapAttributes();
				
				NamingEnumeration<Attribute> ne = auxiliaryAttributes.getAll();
				
				while(ne.hasMoreElements())
				{
					Attribute attribute = ne.nextElement();
					
					if(attribute!=null)
					{
						NamingEnumeration<?> value_ne = null;
						
						try
						{
							// A failure reading the values is swallowed, so that attribute
							// contributes nothing and the merge goes on.
							value_ne = attribute.getAll();
						}
						catch(Exception e){}
						
						if(value_ne!=null)
						{
							while(value_ne.hasMoreElements())
							{
								// The first value of an ID absent from the base creates the
								// attribute; later values are added to it, so a shared ID becomes
								// one multi-valued attribute.
								if(attributes.get(attribute.getID())==null) attributes.put(attribute.getID(), value_ne.nextElement());
								else attributes.get(attribute.getID()).add(value_ne.nextElement());
							}
						}
					}
				}
			}
		}
		
		return(attributes);
	}
}
