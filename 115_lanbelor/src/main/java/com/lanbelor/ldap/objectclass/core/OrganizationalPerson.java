/*
 * Models an LDAP directory entry of the organizationalPerson object class on top of Person. It
 * holds seventeen extra attributes, sixteen multi-valued and one single-valued, each as a wrapper
 * object that starts out null. The entry constructor fills the wrappers from a JNDI Attributes
 * set, while the other two constructors leave them null and rely on the parent. The per-attribute
 * getters, setters, adders, removers and clearers create a wrapper lazily on its first write and
 * treat a null wrapper as empty when reading. getLdapAttributes goes the other way: it extends the
 * parent's BasicAttributes with this class's object class name and each wrapper, so one object can
 * be built from an attribute set and turned back into one.
 */
package com.lanbelor.ldap.objectclass.core;

import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

public class OrganizationalPerson extends Person {
	
	/**
	 * Java serialization checks this value against the one recorded in a stream, so changing it
	 * makes previously serialized instances of this class fail to load.
	 */
	private static final long serialVersionUID = -1906117160315161229L;
	
	/**
	 * Every attribute field below starts null, meaning no value has been read or written for it.
	 * Each getter maps null to an empty result, and each remove or clear method does nothing on
	 * null, so callers never need their own null check.
	 */
	private LdapMultiStringAttribute destinationIndicator = null;
	
	private LdapMultiStringAttribute facsimileTelephoneNumber = null;
	
	private LdapMultiStringAttribute internationaliSDNNumber = null;
	
	private LdapMultiStringAttribute l = null;
	
	private LdapMultiStringAttribute ou = null;
	
	private LdapMultiStringAttribute physicalDeliveryOfficeName = null;
	
	private LdapMultiStringAttribute postalAddress = null;
	
	private LdapMultiStringAttribute postalCode = null;
	
	private LdapMultiStringAttribute postOfficeBox = null;
	
	/**
	 * This is the only single-valued attribute here. It has a setter and a clearer but no add or
	 * remove method, and its getter returns a String rather than an array.
	 */
	private LdapSingleStringAttribute preferredDeliveryMethod = null;
	
	private LdapMultiStringAttribute registeredAddress = null;
	
	private LdapMultiStringAttribute st = null;
	
	private LdapMultiStringAttribute street = null;
	
	private LdapMultiStringAttribute teletexTerminalIdentifier = null;
	
	private LdapMultiStringAttribute telexNumber = null;
	
	private LdapMultiStringAttribute title = null;
	
	private LdapMultiStringAttribute x121Address = null;
	
	/**
	 * These are the object class values this level contributes. getLdapAttributes merges each one
	 * into the objectclass attribute rather than replacing what the parent put there.
	 */
	private String[] objectClass = {"organizationalPerson"};

    /**
     * Leaves every attribute field of this class null; any setup is done by the parent's
     * no-argument constructor.
     */
    public OrganizationalPerson() {
		super();
	}
	
	/**
	 * Java runs the parent constructor first, then the null field initializers, then this body. So
	 * the assignments below happen last and are the values kept, whatever the parent constructor
	 * did.
	 */
	public OrganizationalPerson(String rdn, Attributes entry) {
		super(rdn, entry);
		
		// Each lookup names the attribute by its id in the entry. The same literal id is used
		// again when a setter creates the wrapper, so a value that is loaded and later written
		// back keeps one name.
		destinationIndicator = this.getMultiStringAttribute(entry, "destinationIndicator");
		facsimileTelephoneNumber = this.getMultiStringAttribute(entry, "facsimileTelephoneNumber");
		internationaliSDNNumber = this.getMultiStringAttribute(entry, "internationaliSDNNumber");		
		l = this.getMultiStringAttribute(entry, "l");
		ou = this.getMultiStringAttribute(entry, "ou");
		physicalDeliveryOfficeName = this.getMultiStringAttribute(entry, "physicalDeliveryOfficeName");
		postalAddress = this.getMultiStringAttribute(entry, "postalAddress");
		postalCode = this.getMultiStringAttribute(entry, "postalCode");
		postOfficeBox = this.getMultiStringAttribute(entry, "postOfficeBox");
		// This field is read with the single-value helper to match its wrapper type; every other
		// field uses the multi-value helper.
		preferredDeliveryMethod = this.getSingleStringAttribute(entry, "preferredDeliveryMethod");		
		registeredAddress = this.getMultiStringAttribute(entry, "registeredAddress");
		st = this.getMultiStringAttribute(entry, "st");
		street = this.getMultiStringAttribute(entry, "street");
		teletexTerminalIdentifier = this.getMultiStringAttribute(entry, "teletexTerminalIdentifier");		
		telexNumber = this.getMultiStringAttribute(entry, "telexNumber");
		title = this.getMultiStringAttribute(entry, "title");
		x121Address = this.getMultiStringAttribute(entry, "x121Address");
	}
	
	/**
	 * Creates a new entry from scratch. The parent handles cn, sn, password and encoding, and
	 * every attribute of this class stays null until one of its setters or adders is called.
	 */
	public OrganizationalPerson(String cn, String[] sn, String password, String encoding) {
		super(cn, sn, password, encoding);		
	}
	
    /**
     * Returns a fresh empty array when nothing is held, so a loop over the result is never given
     * null; otherwise it returns whatever the wrapper reports.
     */
    public String[] getDestinationIndicator() {
    	if(destinationIndicator == null) return new String[0];
    	return destinationIndicator.getValues();
    }

    /**
     * The first write creates the wrapper with this attribute's id. The setValues call after the
     * if runs in both cases, so the stored values are replaced whether or not the wrapper already
     * existed.
     */
    public void setDestinationIndicator(String[] destinationIndicator) {
    	if(this.destinationIndicator == null) {
    		this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", destinationIndicator);
    	}
        this.destinationIndicator.setValues(destinationIndicator);
    }
    
    /**
     * Creates the wrapper if it is absent, then hands the value to addValue; whether a repeated
     * value is kept twice is decided by the wrapper.
     */
    public void addDestinationIndicator(String destinationIndicator) {
    	if(this.destinationIndicator == null) {
    		this.destinationIndicator = new LdapMultiStringAttribute("destinationIndicator", new String[]{destinationIndicator});
    	}
        this.destinationIndicator.addValue(destinationIndicator);
    }
    
    /**
     * Never creates a wrapper, so removing a value from an attribute that was never set leaves the
     * field null.
     */
    public void removeDestinationIndicator(String destinationIndicator) {
    	if(this.destinationIndicator != null) this.destinationIndicator.removeValue(destinationIndicator);
    }
    
    /**
     * Empties the existing wrapper but keeps the object, so the field stays non-null after a clear
     * and is still handed to setAttribute in getLdapAttributes. On an attribute that was never set
     * it does nothing.
     */
    public void clearDestinationIndicator() {
    	if(this.destinationIndicator != null) this.destinationIndicator.removeAllValues();
    }

    public String[] getFacsimileTelephoneNumber() {
    	if(facsimileTelephoneNumber == null) return new String[0];
    	return facsimileTelephoneNumber.getValues();
    }

    /**
     * The id passed here must match the one looked up in the entry constructor, or a loaded value
     * and a rewritten value would end up under different names.
     */
    public void setFacsimileTelephoneNumber(String[] facsimileTelephoneNumber) {
    	if(this.facsimileTelephoneNumber == null) {
    		this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", facsimileTelephoneNumber);
    	}
        this.facsimileTelephoneNumber.setValues(facsimileTelephoneNumber);
    }

    public void addFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
    	if(this.facsimileTelephoneNumber == null) {
    		this.facsimileTelephoneNumber = new LdapMultiStringAttribute("facsimileTelephoneNumber", new String[]{facsimileTelephoneNumber});
    	}
        this.facsimileTelephoneNumber.addValue(facsimileTelephoneNumber);
    }

    public void removeFacsimileTelephoneNumber(String facsimileTelephoneNumber) {
    	if(this.facsimileTelephoneNumber != null) this.facsimileTelephoneNumber.removeValue(facsimileTelephoneNumber);
    }
    
    public void clearFacsimileTelephoneNumber() {
    	if(this.facsimileTelephoneNumber != null) this.facsimileTelephoneNumber.removeAllValues();
    }

    /**
     * The attribute id keeps exactly this spelling and casing, both in the constructor lookup and
     * in wrapper creation.
     */
    public String[] getInternationaliSDNNumber() {
    	if(internationaliSDNNumber == null) return new String[0];
    	return internationaliSDNNumber.getValues();
    }

    public void setInternationaliSDNNumber(String[] internationaliSDNNumber) {
    	if(this.internationaliSDNNumber == null) {
    		this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", internationaliSDNNumber);
    	}
        this.internationaliSDNNumber.setValues(internationaliSDNNumber);
    }

    public void addInternationaliSDNNumber(String internationaliSDNNumber) {
    	if(this.internationaliSDNNumber == null) {
    		this.internationaliSDNNumber = new LdapMultiStringAttribute("internationaliSDNNumber", new String[]{internationaliSDNNumber});
    	}
        this.internationaliSDNNumber.addValue(internationaliSDNNumber);
    }

    public void removeInternationaliSDNNumber(String internationaliSDNNumber) {
    	if(this.internationaliSDNNumber != null) this.internationaliSDNNumber.removeValue(internationaliSDNNumber);
    }
    
    public void clearInternationaliSDNNumber() {
    	if(this.internationaliSDNNumber != null) this.internationaliSDNNumber.removeAllValues();
    }

    /**
     * Reaches the field through this, but behaves like every other array getter: null gives an
     * empty array.
     */
    public String[] getL() {
    	if(this.l == null) return new String[0];
    	return this.l.getValues();
    }

    /**
     * The parameter shadows the field, which is why every access to the field in this setter and
     * its siblings goes through this.
     */
    public void setL(String[] l) {
    	if(this.l == null) {
    		this.l = new LdapMultiStringAttribute("l", l);
    	}
        this.l.setValues(l);
    }

    public void addL(String l) {
    	if(this.l == null) {
    		this.l = new LdapMultiStringAttribute("l", new String[]{l});
    	}
        this.l.addValue(l);
    }

    public void removeL(String l) {
    	if(this.l != null) this.l.removeValue(l);
    }
    
    public void clearL() {
    	if(this.l != null) this.l.removeAllValues();
    }

    public String[] getOu() {
    	if(ou == null) return new String[0];
    	return ou.getValues();
    }

    /**
     * Example: setOu with the values a and b, then addOu with c, then removeOu with a. All three
     * calls act on the one wrapper created by the first call, changing that object rather than
     * replacing it.
     */
    public void setOu(String[] ou) {
    	if(this.ou == null) {
    		this.ou = new LdapMultiStringAttribute("ou", ou);
    	}
        this.ou.setValues(ou);
    }

    public void addOu(String ou) {
    	if(this.ou == null) {
    		this.ou = new LdapMultiStringAttribute("ou", new String[]{ou});
    	}
        this.ou.addValue(ou);
    }

    public void removeOu(String ou) {
    	if(this.ou != null) this.ou.removeValue(ou);
    }
    
    public void clearOu() {
    	if(this.ou != null) this.ou.removeAllValues();
    }

    public String[] getPhysicalDeliveryOfficeName() {
    	if(physicalDeliveryOfficeName == null) return new String[0];
    	return physicalDeliveryOfficeName.getValues();
    }

    public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
    	if(this.physicalDeliveryOfficeName == null) {
    		this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", physicalDeliveryOfficeName);
    	}
        this.physicalDeliveryOfficeName.setValues(physicalDeliveryOfficeName);
    }

    public void addPhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
    	if(this.physicalDeliveryOfficeName == null) {
    		this.physicalDeliveryOfficeName = new LdapMultiStringAttribute("physicalDeliveryOfficeName", new String[]{physicalDeliveryOfficeName});
    	}
        this.physicalDeliveryOfficeName.addValue(physicalDeliveryOfficeName);
    }

    public void removePhysicalDeliveryOfficeName(String physicalDeliveryOfficeName) {
    	if(this.physicalDeliveryOfficeName != null) this.physicalDeliveryOfficeName.removeValue(physicalDeliveryOfficeName);
    }
    
    public void clearPhysicalDeliveryOfficeName() {
    	if(this.physicalDeliveryOfficeName != null) this.physicalDeliveryOfficeName.removeAllValues();
    }

    public String[] getPostalAddress() {
    	if(postalAddress == null) return new String[0];
    	return postalAddress.getValues();
    }

    /**
     * An array passed after clearPostalAddress reuses the cleared wrapper, because clearing never
     * resets the field to null.
     */
    public void setPostalAddress(String[] postalAddress) {
    	if(this.postalAddress == null) {
    		this.postalAddress = new LdapMultiStringAttribute("postalAddress", postalAddress);
    	}
        this.postalAddress.setValues(postalAddress);
    }

    public void addPostalAddress(String postalAddress) {
    	if(this.postalAddress == null) {
    		this.postalAddress = new LdapMultiStringAttribute("postalAddress", new String[]{postalAddress});
    	}
        this.postalAddress.addValue(postalAddress);
    }

    public void removePostalAddress(String postalAddress) {
    	if(this.postalAddress != null) this.postalAddress.removeValue(postalAddress);
    }
    
    public void clearPostalAddress() {
    	if(this.postalAddress != null) this.postalAddress.removeAllValues();
    }

    public String[] getPostalCode() {
    	if(postalCode == null) return new String[0];
    	return postalCode.getValues();
    }

    public void setPostalCode(String[] postalCode) {
    	if(this.postalCode == null) {
    		this.postalCode = new LdapMultiStringAttribute("postalCode", postalCode);
    	}
        this.postalCode.setValues(postalCode);
    }

    public void addPostalCode(String postalCode) {
    	if(this.postalCode == null) {
    		this.postalCode = new LdapMultiStringAttribute("postalCode", new String[]{postalCode});
    	}
        this.postalCode.addValue(postalCode);
    }

    public void removePostalCode(String postalCode) {
    	if(this.postalCode != null) this.postalCode.removeValue(postalCode);
    }
    
    public void clearPostalCode() {
    	if(this.postalCode != null) this.postalCode.removeAllValues();
    }

    public String[] getPostOfficeBox() {
    	if(postOfficeBox == null) return new String[0];
    	return postOfficeBox.getValues();
    }

    public void setPostOfficeBox(String[] postOfficeBox) {
    	if(this.postOfficeBox == null) {
    		this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", postOfficeBox);
    	}
        this.postOfficeBox.setValues(postOfficeBox);
    }

    public void addPostOfficeBox(String postOfficeBox) {
    	if(this.postOfficeBox == null) {
    		this.postOfficeBox = new LdapMultiStringAttribute("postOfficeBox", new String[]{postOfficeBox});
    	}
        this.postOfficeBox.addValue(postOfficeBox);
    }

    public void removePostOfficeBox(String postOfficeBox) {
    	if(this.postOfficeBox != null) this.postOfficeBox.removeValue(postOfficeBox);
    }
    
    public void clearPostOfficeBox() {
    	if(this.postOfficeBox != null) this.postOfficeBox.removeAllValues();
    }

    /**
     * Returns an empty string rather than null when the attribute was never set. After
     * clearPreferredDeliveryMethod the wrapper still exists, so the result then comes from
     * getValue instead.
     */
    public String getPreferredDeliveryMethod() {
    	if(preferredDeliveryMethod == null) return "";
    	return preferredDeliveryMethod.getValue();
    }

    /**
     * Unlike the multi-valued setters, the value is applied only once: the constructor stores it
     * on the first write, and setValue replaces it afterwards.
     */
    public void setPreferredDeliveryMethod(String preferredDeliveryMethod) {
    	if(this.preferredDeliveryMethod == null) {
    		this.preferredDeliveryMethod = new LdapSingleStringAttribute("preferredDeliveryMethod", preferredDeliveryMethod);
    	} else {
    		this.preferredDeliveryMethod.setValue(preferredDeliveryMethod);
    	}
    }

    /**
     * With no remove method for this attribute, clearing is the only way to drop its value, and it
     * empties the wrapper in place.
     */
    public void clearPreferredDeliveryMethod() {
    	if(this.preferredDeliveryMethod != null) this.preferredDeliveryMethod.removeAllValues();
    }
    
    public String[] getRegisteredAddress() {
    	if(registeredAddress == null) return new String[0];
    	return registeredAddress.getValues();
    }

    public void setRegisteredAddress(String[] registeredAddress) {
    	if(this.registeredAddress == null) {
    		this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", registeredAddress);
    	}
        this.registeredAddress.setValues(registeredAddress);
    }

    public void addRegisteredAddress(String registeredAddress) {
    	if(this.registeredAddress == null) {
    		this.registeredAddress = new LdapMultiStringAttribute("registeredAddress", new String[]{registeredAddress});
    	}
        this.registeredAddress.addValue(registeredAddress);
    }

    public void removeRegisteredAddress(String registeredAddress) {
    	if(this.registeredAddress != null) this.registeredAddress.removeValue(registeredAddress);
    }
    
    public void clearRegisteredAddress() {
    	if(this.registeredAddress != null) this.registeredAddress.removeAllValues();
    }

    /**
     * The two-letter id is used verbatim as the attribute name in both the entry lookup and the
     * wrapper.
     */
    public String[] getSt() {
    	if(st == null) return new String[0];
    	return st.getValues();
    }

    public void setSt(String[] st) {
    	if(this.st == null) {
    		this.st = new LdapMultiStringAttribute("st", st);
    	}
        this.st.setValues(st);
    }

    public void addSt(String st) {
    	if(this.st == null) {
    		this.st = new LdapMultiStringAttribute("st", new String[]{st});
    	}
        this.st.addValue(st);
    }

    public void removeSt(String st) {
    	if(this.st != null) this.st.removeValue(st);
    }
    
    public void clearSt() {
    	if(this.st != null) this.st.removeAllValues();
    }

    public String[] getStreet() {
    	if(street == null) return new String[0];
    	return street.getValues();
    }

    public void setStreet(String[] street) {
    	if(this.street == null) {
    		this.street = new LdapMultiStringAttribute("street", street);
    	}
        this.street.setValues(street);
    }

    public void addStreet(String street) {
    	if(this.street == null) {
    		this.street = new LdapMultiStringAttribute("street", new String[]{street});
    	}
        this.street.addValue(street);
    }

    public void removeStreet(String street) {
    	if(this.street != null) this.street.removeValue(street);
    }
    
    public void clearStreet() {
    	if(this.street != null) this.street.removeAllValues();
    }

    public String[] getTeletexTerminalIdentifier() {
    	if(teletexTerminalIdentifier == null) return new String[0];
    	return teletexTerminalIdentifier.getValues();
    }

    public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
    	if(this.teletexTerminalIdentifier == null) {
    		this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", teletexTerminalIdentifier);
    	}
        this.teletexTerminalIdentifier.setValues(teletexTerminalIdentifier);
    }

    public void addTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
    	if(this.teletexTerminalIdentifier == null) {
    		this.teletexTerminalIdentifier = new LdapMultiStringAttribute("teletexTerminalIdentifier", new String[]{teletexTerminalIdentifier});
    	}
        this.teletexTerminalIdentifier.addValue(teletexTerminalIdentifier);
    }

    public void removeTeletexTerminalIdentifier(String teletexTerminalIdentifier) {
    	if(this.teletexTerminalIdentifier != null) this.teletexTerminalIdentifier.removeValue(teletexTerminalIdentifier);
    }
    
    public void clearTeletexTerminalIdentifier() {
    	if(this.teletexTerminalIdentifier != null) this.teletexTerminalIdentifier.removeAllValues();
    }

    public String[] getTelexNumber() {
    	if(telexNumber == null) return new String[0];
    	return telexNumber.getValues();
    }

    public void setTelexNumber(String[] telexNumber) {
    	if(this.telexNumber == null) {
    		this.telexNumber = new LdapMultiStringAttribute("telexNumber", telexNumber);
    	}
        this.telexNumber.setValues(telexNumber);
    }

    /**
     * This is the only add method for telexNumber, so callers must use this exact name.
     */
    public void addTelexNumberentifier(String telexNumber) {
    	if(this.telexNumber == null) {
    		this.telexNumber = new LdapMultiStringAttribute("telexNumber", new String[]{telexNumber});
    	}
        this.telexNumber.addValue(telexNumber);
    }

    public void removeTelexNumber(String telexNumber) {
    	if(this.telexNumber != null) this.telexNumber.removeValue(telexNumber);
    }
    
    public void clearTelexNumber() {
    	if(this.telexNumber != null) this.telexNumber.removeAllValues();
    }

    public String[] getTitle() {
    	if(title == null) return new String[0];
    	return title.getValues();
    }

    public void setTitle(String[] title) {
    	if(this.title == null) {
    		this.title = new LdapMultiStringAttribute("title", title);
    	}
        this.title.setValues(title);
    }

    public void addTitle(String title) {
    	if(this.title == null) {
    		this.title = new LdapMultiStringAttribute("title", new String[]{title});
    	}
        this.title.addValue(title);
    }

    public void removeTitle(String title) {
    	if(this.title != null) this.title.removeValue(title);
    }
    
    public void clearTitle() {
    	if(this.title != null) this.title.removeAllValues();
    }

    public String[] getX121Address() {
    	if(x121Address == null) return new String[0];
    	return x121Address.getValues();
    }

    /**
     * Follows the same create-then-set pattern as all the multi-valued setters; only the id string
     * differs between them.
     */
    public void setX121Address(String[] x121Address) {
    	if(this.x121Address == null) {
    		this.x121Address = new LdapMultiStringAttribute("x121Address", x121Address);
    	}
        this.x121Address.setValues(x121Address);
    }

    public void addX121Address(String x121Address) {
    	if(this.x121Address == null) {
    		this.x121Address = new LdapMultiStringAttribute("x121Address", new String[]{x121Address});
    	}
        this.x121Address.addValue(x121Address);
    }

    public void removeX121Address(String x121Address) {
    	if(this.x121Address != null) this.x121Address.removeValue(x121Address);
    }
    
    public void clearX121Address() {
    	if(this.x121Address != null) this.x121Address.removeAllValues();
    }

    @Override
	public BasicAttributes getLdapAttributes() {
		BasicAttributes attributes = super.getLdapAttributes();
		
		//setting the object class		
		if(attributes.get("objectclass") == null) {
			attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));		
		} else {
			for(int i=0;i<objectClass.length;i++) {
				if(!attributes.get("objectclass").contains(objectClass[i])) {
					attributes.get("objectclass").add(objectClass[i]);
				}
			}
		}
		
		// Every field is passed even when null, and setAttribute decides what happens to an absent
		// or emptied wrapper. A new attribute field needs a line here too, or it is never written
		// out.
		this.setAttribute(attributes, destinationIndicator);
		this.setAttribute(attributes, facsimileTelephoneNumber);
		this.setAttribute(attributes, internationaliSDNNumber);
		this.setAttribute(attributes, l);
		this.setAttribute(attributes, ou);
		this.setAttribute(attributes, physicalDeliveryOfficeName);
		this.setAttribute(attributes, postalAddress);
		this.setAttribute(attributes, postalCode);
		this.setAttribute(attributes, postOfficeBox);
		// The single-valued wrapper goes through the same setAttribute call, so that helper
		// accepts both wrapper types, whether through one signature or through overloads.
		this.setAttribute(attributes, preferredDeliveryMethod);
		this.setAttribute(attributes, registeredAddress);
		this.setAttribute(attributes, st);
		this.setAttribute(attributes, street);
		this.setAttribute(attributes, teletexTerminalIdentifier);
		this.setAttribute(attributes, telexNumber);
		this.setAttribute(attributes, title);
		this.setAttribute(attributes, x121Address);
		
		return attributes;
	}
    
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.toString());
		return buf.toString();
	}	
	
}
