/*
 * Holds one spiritConfiguration directory entry as a set of typed LDAP attribute wrappers and
 * converts it both ways between JNDI Attributes and Java values. Reading goes through the
 * Attributes constructor into init, which picks each attribute out of the entry and, when binary
 * data is present, parses it into a Configuration that gets this entry's instance name, ID and DN.
 * Writing goes through getLdapAttributes, which first serialises the current Configuration back
 * into the binary attribute and then collects every wrapper under the fixed object classes. The
 * string-based constructors instead build a new entry in memory from names, and createDN derives
 * the DN from the instance name and a parent DN.
 */
package com.lanbelor.configuration;

import com.lanbelor.configuration.base.configurator.DefaultConfigurator;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.objectclass.LdapBaseObject;
import com.lanbelor.ldap.objectclass.attributes.LdapMultiStringAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleBinaryAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleBooleanAttribute;
import com.lanbelor.ldap.objectclass.attributes.LdapSingleStringAttribute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Class to manage a <b>spiritConfiguration</b> Object from the ldap.
 * @see com.lanbelor.ldap.objectclass.LdapBaseObject
 */
public class ConfigurationData extends LdapBaseObject {
    
	private static final long serialVersionUID = -3452432855163777254L;
	
    /**
     * Each attribute field stays null until init finds it in an entry or a setter first creates
     * it; getters turn null into "", an empty array or false.
     */
    private LdapSingleStringAttribute spiritConfigurationObject = null;

    private LdapSingleStringAttribute spiritConfigurationInstance = null;

    private LdapSingleStringAttribute spiritConfigurationInstanceID = null;

    /**
     * Raw XML bytes of the configuration; they are brought in line with the configuration field
     * only when getLdapAttributes runs setConfiguration.
     */
    private LdapSingleBinaryAttribute spiritConfigurationData = null;
    
    /**
     * Multi-valued; setHostMember ignores null or empty arrays, so clearHostMember is the way to
     * empty it.
     */
    private LdapMultiStringAttribute spiritHostMember = null;
    
    private LdapSingleStringAttribute spiritActorDomainID = null;

    /**
     * Read and written as a boolean attribute; when it is absent, isSpiritServerProcesse reads
     * false.
     */
    private LdapSingleBooleanAttribute spiritServerProcess = null;
    
    private LdapSingleStringAttribute spiritReloadImplementation = null;
    
    private LdapSingleStringAttribute spiritStatusImplementation = null;
    
    /**
     * Stored under the LDAP name iheActorID, both in init and in the setter, and the type field
     * likewise under iheActorType.
     */
    private LdapSingleStringAttribute spiritIHEActorID = null;
    
    private LdapSingleStringAttribute spiritIHEActorType = null;
    
    private LdapMultiStringAttribute description = null;

    /**
     * Parsed form of spiritConfigurationData; it is this object, not the byte attribute, that
     * getLdapAttributes serialises and writes out.
     */
    private Configuration configuration = null;

    /**
     * Written as the objectclass attribute on every getLdapAttributes call.
     */
    private String[] objectClass = {"spiritConfiguration", "top"};

    /**
     * Naming attribute that createDN puts in front of the instance name.
     */
    public static final String RDN = "spiritConfigurationInstance";
    
    /**
     * Only stored and returned; no other method in this class reads it.
     */
    private LdapConfiguration ldap_configuration = null;
    
    /**
     * Free-form type string; this class never compares it with the TYPE_ constants.
     */
    private String configuration_type = null;
    
    /**
     * Public values for the configuration type, not referenced elsewhere in this class.
     */
    public static final String TYPE_SERVER = "server";
    
    public static final String TYPE_CLIENT = "client";
    
    public static final String TYPE_MODULE = "module";
    
    /**
     * Set to the instance name by the main constructor when no prefix is passed.
     */
    private String inheritPrefix = null;

    /**
     * Held for callers through getDefaultConfigurator; this class never calls it.
     */
    private DefaultConfigurator defaultConfigurator = null;
    
    /**
     * Delegates with no inherit prefix and no default configurator, so the prefix becomes the
     * instance name.
     */
    public ConfigurationData(String objectName, String instanceName, String id)
    {
    	this(objectName, instanceName, null, id);
    }
    
    public ConfigurationData(String objectName, String instanceName, String inheritPrefix, String id)
    {
    	this(objectName, instanceName, inheritPrefix, id, null);
    }
    
    /**
     * Passes a null inherit prefix, so here too the prefix falls back to the instance name.
     */
    public ConfigurationData(String objectName, String instanceName, String id, DefaultConfigurator defaultConfigurator)
    {
    	this(objectName, instanceName, null, id, defaultConfigurator);
    }
    
    /**
     * A null or empty objectName falls back to instanceName; for example ("", "pacs", null, "7")
     * gives object name "pacs", instance "pacs", ID "7" and inherit prefix "pacs". The three
     * wrappers are created here through the setters because the fields start null.
     */
    public ConfigurationData(String objectName, String instanceName, String inheritPrefix, String id, DefaultConfigurator defaultConfigurator)
    {
    	if(objectName == null || objectName.length() == 0)
    	{
    		setObjectName(instanceName);
    	}
    	else
    	{
    		setObjectName(objectName);
    	}
    	setInstanceName(instanceName);
    	setInstanceID(id);
    	if(inheritPrefix != null)
    	{
    		this.inheritPrefix = inheritPrefix;
    	}
    	else
    	{
    		this.inheritPrefix = instanceName;
    	}
    	this.defaultConfigurator = defaultConfigurator;
    }
    
    public String getInheritPrefix()
    {
    	return this.inheritPrefix;
    }
    
    public DefaultConfigurator getDefaultConfigurator()
    {
    	return this.defaultConfigurator;
    }
    
    /**
     * Constructor of the Configuration Object
     * @param rdn
     * @param entry
     */
    public ConfigurationData(String rdn, Attributes entry)throws SAXException, IOException,ParserConfigurationException
    {
        // The base class receives the entry first; init then fills the typed fields from the same
        // entry.
        super(rdn, entry);
        init(entry);
    }
    
    /**
     * init the objects attributes from the given LDAP Attributes
     * @param entry
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public void init(Attributes entry) throws SAXException, IOException,ParserConfigurationException
    {
        // The three naming attributes and the data are assigned below without a presence check,
        // unlike the optional attributes further down.
        super.setAttributes(entry);
        spiritConfigurationInstance = getSingleStringAttribute(entry, "spiritConfigurationInstance");
        spiritConfigurationInstanceID = getSingleStringAttribute(entry, "spiritConfigurationInstanceID");
        spiritConfigurationObject = getSingleStringAttribute(entry, "spiritConfigurationObject");
        spiritConfigurationData = getSingleBinaryAttribute(entry, "spiritConfigurationData");
        // The Configuration is parsed only when binary data exists, and it takes the instance name
        // and ID assigned just above, which is why those lines must run first.
        if(spiritConfigurationData != null)
        {
            configuration = new Configuration(getInstanceName(), null, null, spiritConfigurationData.getByteValue());
            configuration.setInstanceID(getInstanceID());
            configuration.setDN(getDN());
        }
        // Each optional attribute is assigned only when present, so calling init again with an
        // entry that lacks one keeps the earlier value; each lookup runs twice, once for the test
        // and once to assign.
        if(getMultiStringAttribute(entry, "spiritHostMember") != null)
        {
        	spiritHostMember = getMultiStringAttribute(entry, "spiritHostMember");
        }
        if(getSingleStringAttribute(entry, "spiritActorDomainID") != null)
        {
        	spiritActorDomainID = getSingleStringAttribute(entry, "spiritActorDomainID");
        }
        if(getSingleBooleanAttribute(entry, "spiritServerProcess") != null)
        {
        	spiritServerProcess = getSingleBooleanAttribute(entry, "spiritServerProcess");
        }
        if(getSingleStringAttribute(entry, "spiritReloadImplementation") != null)
        {
        	spiritReloadImplementation = getSingleStringAttribute(entry, "spiritReloadImplementation");
        }
        if(getSingleStringAttribute(entry, "spiritStatusImplementation") != null)
        {
        	spiritStatusImplementation = getSingleStringAttribute(entry, "spiritStatusImplementation");
        }
        // The IHE attributes are read under the names iheActorID and iheActorType, the same names
        // the setters create.
        if(getSingleStringAttribute(entry, "iheActorID") != null)
        {
        	spiritIHEActorID = getSingleStringAttribute(entry, "iheActorID");
        }
        if(getSingleStringAttribute(entry, "iheActorType") != null)
        {
        	spiritIHEActorType = getSingleStringAttribute(entry, "iheActorType");
        }
        if(getMultiStringAttribute(entry, "description") != null)
        {
        	description = getMultiStringAttribute(entry, "description");
        }
    }
    
    public void setLdapConfiguration(LdapConfiguration ldap_configuration)
    {
    	this.ldap_configuration = ldap_configuration;
    }
    
    public LdapConfiguration getLdapConfiguration()
    {
    	return this.ldap_configuration;
    }
    
    public void setConfigurationType(String configuration_type)
    {
    	this.configuration_type = configuration_type;
    }
    
    public String getConfigurationType()
    {
    	return this.configuration_type;
    }
    
    /**
     * Creates the Distinguished Name of the object
     * @param parent_dn
     */
    public void createDN(String parent_dn)
    {
        // Example: instance "pacs" and parent "ou=configs" give
        // "spiritConfigurationInstance=pacs,ou=configs".
        this.setDN(RDN + "=" + getInstanceName() + "," + parent_dn);
    }
    
    /**
     * Get the Instance Name
     * @return the Instance Name.
     */
    public String getInstanceName()
    {
        // Unlike the other getters there is no null fallback; it relies on
        // spiritConfigurationInstance having been set by a constructor or by init.
        return spiritConfigurationInstance.getValue();
    }

    /**
     * Set the Instance Name
     * @param instance_name The Instance Name.
     */
    public void setInstanceName(String instance_name)
    {
        // Single-valued setters follow one pattern: create the wrapper on first use, otherwise
        // replace its value in place.
        if(spiritConfigurationInstance == null)
        {
            spiritConfigurationInstance = new LdapSingleStringAttribute("spiritConfigurationInstance", instance_name);
        }
        else
        {
            spiritConfigurationInstance.setValue(instance_name);
        }
    }
    
    /**
     * Get the Instance ID
     * @return the Instance ID.
     */
    public String getInstanceID()
    {
        if(spiritConfigurationInstanceID == null)
        {
            return "";
        }
        else
        {
            return spiritConfigurationInstanceID.getValue();
        }
    }

    /**
     * Set the Instance ID
     * @param spiritConfigurationInstanceID The Instance ID.
     */
    public void setInstanceID(String spiritConfigurationInstanceID)
    {
        if(this.spiritConfigurationInstanceID == null)
        {
            this.spiritConfigurationInstanceID = new LdapSingleStringAttribute("spiritConfigurationInstanceID", spiritConfigurationInstanceID);
        }
        else
        {
            this.spiritConfigurationInstanceID.setValue(spiritConfigurationInstanceID);
        }
    }

    /**
     * clear the Instance ID. All values will be removed.
     */
    public void clearInstanceID()
    {
        // Clear methods keep the wrapper and only remove its values, so a later setter reuses it
        // through setValue.
        if(spiritConfigurationInstanceID == null)
        {
            return;        
        }
        spiritConfigurationInstanceID.removeAllValues();
    }
    
    /**
     * Get the Object Name
     * @return the Object Name.
     */
    public String getObjectName()
    {
        if(spiritConfigurationObject == null)
        {
            return "";
        }
        else
        {
            return spiritConfigurationObject.getValue();
        }
    }

    /**
     * Set the Object Name
     * @param spiritConfigurationObject The Object Name.
     */
    public void setObjectName(String spiritConfigurationObject)
    {
        if(this.spiritConfigurationObject == null)
        {
            this.spiritConfigurationObject = new LdapSingleStringAttribute("spiritConfigurationObject", spiritConfigurationObject);
        }
        else
        {
            this.spiritConfigurationObject.setValue(spiritConfigurationObject);
        }
    }

    /**
     * clear the Object Name Value. All values will be removed.
     */
    public void clearObjectName()
    {
        if(spiritConfigurationObject == null)
        {
            return;
        }
        spiritConfigurationObject.removeAllValues();
    }
    
    /**
     * Get the Configuration
     * @return the Configuration.
     */
    public Configuration getSpiritConfigurationData()
    {
        // Returns the parsed object, not the stored bytes; changes made to it reach the attributes
        // at the next getLdapAttributes call.
        return this.configuration;
    }

    /**
     * Set the Configuration
     * @param spiritConfigurationData the Configuration
     */
    public void setSpiritConfigurationData(Configuration spiritConfigurationData)
    {
        // A replacement object is serialised into the byte attribute at the next getLdapAttributes
        // call.
        this.configuration = spiritConfigurationData;
    }

    /**
     * clear the Configuration
     */
    public void clearSpiritConfigurationData()
    {
        // This clears the stored bytes and drops the Configuration object, so the next
        // getLdapAttributes call does not rewrite the bytes.
        this.configuration = null;
        if(spiritConfigurationData == null)
        {
            return;
        }
        spiritConfigurationData.removeAllValues();
    }
    
    /**
     * Get the Host Members
     * @return the Host Members
     */
    public String[] getHostMember()
    {
        if(spiritHostMember == null)
        {
            // A fresh empty array, never null, when the attribute was never set.
            return new String[0];
        }
        else
        {
            return spiritHostMember.getValues();
        }
    }

    /**
     * Set the Host Members
     * @param spiritHostMember The Host Members
     */
    public void setHostMember(String[] spiritHostMember)
    {
        // A null or empty array is ignored rather than clearing the existing members.
        if(spiritHostMember == null || spiritHostMember.length == 0)
        {
            return;
        }
        if(this.spiritHostMember == null)
        {
            this.spiritHostMember = new LdapMultiStringAttribute("spiritHostMember", spiritHostMember);
        }
        else
        {
            this.spiritHostMember.setValues(spiritHostMember);
        }
    }

    /**
     * add a single Host Member
     * @param spiritHostMember Host Member
     */
    public void addHostMember(String spiritHostMember)
    {
        if(this.spiritHostMember == null)
        {
            // The first member creates the multi-valued wrapper from a one-element array.
            this.spiritHostMember = new LdapMultiStringAttribute("spiritHostMember", new String[]{spiritHostMember});
        }
        else
        {
            this.spiritHostMember.addValue(spiritHostMember);
        }
    }

    /**
     * remove a single Host Member
     * @param spiritHostMember Host Member
     */
    public void removeHostMember(String spiritHostMember)
    {
        if(this.spiritHostMember == null)
        {
            return;
        }
        this.spiritHostMember.removeValue(spiritHostMember);
    }

    /**
     * clear all Host Members
     */
    public void clearHostMember()
    {
        if(spiritHostMember == null)
        {
            return;
        }
        spiritHostMember.removeAllValues();
    }

    /**
     * Get the Actor Domain ID
     * @return the Actor Domain ID
     */
    public String getSpiritActorDomainID()
    {
        if(spiritActorDomainID == null)
        {
            return "";
        }
        else
        {
            return spiritActorDomainID.getValue();
        }
    }

    /**
     * Set the Actor Domain IDs
     * @param spiritActorDomainID The Actor Domain ID
     */
    public void setSpiritActorDomainID(String spiritActorDomainID)
    {
        if(this.spiritActorDomainID == null)
        {
            this.spiritActorDomainID = new LdapSingleStringAttribute("spiritActorDomainID", spiritActorDomainID);
        }
        else
        {
            this.spiritActorDomainID.setValue(spiritActorDomainID);
        }
    }

    /**
     * clear all Actor Domain IDs
     */
    public void clearSpiritActorDomainID()
    {
        if(spiritActorDomainID == null)
        {
            return;
        }
        spiritActorDomainID.removeAllValues();
    }

    /**
     * Get the Server Process value
     * @return the Server Process value
     */
    public boolean isSpiritServerProcesse()
    {
        // A missing attribute reads as false.
        if(spiritServerProcess == null)
        {
            return false;
        }
        return spiritServerProcess.getBooleanValue();
    }

    /**
     * Set the Server Process Value
     * @param spiritServerProcess The Server Process Value
     */
    public void setSpiritServerProcesse(boolean spiritServerProcess)
    {
        if(this.spiritServerProcess == null)
        {
            this.spiritServerProcess = new LdapSingleBooleanAttribute("spiritServerProcess", spiritServerProcess);
        }
        else
        {
            this.spiritServerProcess.setValue(spiritServerProcess);
        }
    }

    /**
     * Remove the Server Process Value
     */
    public void removeSpiritServerProcess()
    {
        if(this.spiritServerProcess == null)
        {
            return;
        }
        this.spiritServerProcess.removeAllValues();
    }
    
    /**
     * Get the Reload Implementation
     * @return the Reload Implementation
     */
    public String getSpiritReloadImplementation()
    {
        if(spiritReloadImplementation == null)
        {
            return "";
        }
        else
        {
            return spiritReloadImplementation.getValue();
        }
    }

    /**
     * Set the Reload Implementation
     * @param spiritReloadImplementation the Reload Implementation
     */
    public void setSpiritReloadImplementation(String spiritReloadImplementation)
    {
        // Null or empty values are ignored, unlike setSpiritStatusImplementation, which stores
        // whatever it is given.
        if(spiritReloadImplementation == null || spiritReloadImplementation.length() == 0)
        {
            return;
        }
        if(this.spiritReloadImplementation == null)
        {
            this.spiritReloadImplementation = new LdapSingleStringAttribute("spiritReloadImplementation", spiritReloadImplementation);
        }
        else
        {
            this.spiritReloadImplementation.setValue(spiritReloadImplementation);
        }
    }

    /**
     * Clear the Reload Implementation
     */
    public void clearSpiritReloadImplementation()
    {
        if(spiritReloadImplementation == null)
        {
            return;
            
        }
        spiritReloadImplementation.removeAllValues();
    }
    
    /**
     * Get the Status Implementation
     * @return the Status Implementation
     */
    public String getSpiritStatusImplementation()
    {
        if(spiritStatusImplementation == null)
        {
            return "";
        }
        else
        {
            return spiritStatusImplementation.getValue();
        }
    }

    /**
     * Set the Status Implementation
     * @param spiritStatusImplementation the Status Implementation
     */
    public void setSpiritStatusImplementation(String spiritStatusImplementation)
    {
        if(this.spiritStatusImplementation == null)
        {
            this.spiritStatusImplementation = new LdapSingleStringAttribute("spiritStatusImplementation", spiritStatusImplementation);
        }
        else
        {
            this.spiritStatusImplementation.setValue(spiritStatusImplementation);
        }
    }

    /**
     * Clear the Status Implementation
     */
    public void clearSpiritStatusImplementation()
    {
        if(spiritStatusImplementation == null)
        {
            return;
            
        }
        spiritStatusImplementation.removeAllValues();
    }
    
    /**
     * Get the IHE Actor ID
     * @return the IHE Actor ID
     */
    public String getSpiritIHEActorID()
    {
        if(spiritIHEActorID == null)
        {
            return "";
        }
        else
        {
            return spiritIHEActorID.getValue();
        }
    }

    /**
     * Set IHE Actor ID
     * @param iheActorID the IHE Actor ID
     */
    public void setSpiritIHEActorID(String iheActorID)
    {
        if(spiritIHEActorID == null)
        {
            // The wrapper is created under iheActorID, matching the name init reads.
            spiritIHEActorID = new LdapSingleStringAttribute("iheActorID",iheActorID);
        }
        else
        {
        	spiritIHEActorID.setValue(iheActorID);
        }
    }

    /**
     * Clear the IHE Actor ID
     */
    public void clearSpiritIHEActorID()
    {
        if(spiritIHEActorID == null)
        {
            return;
            
        }
        spiritIHEActorID.removeAllValues();
    }
    
    /**
     * Get the IHE Actor Type
     * @return the IHE Actor Type
     */
    public String getSpiritIHEActorType()
    {
        if(spiritIHEActorType == null)
        {
            return "";
        }
        else
        {
            return spiritIHEActorType.getValue();
        }
    }

    /**
     * Set IHE Actor Type
     * @param iheActorType the IHE Actor Type
     */
    public void setSpiritIHEActorType(String iheActorType)
    {
        if(spiritIHEActorType == null)
        {
            spiritIHEActorType = new LdapSingleStringAttribute("iheActorType", iheActorType);
        }
        else
        {
            spiritIHEActorType.setValue(iheActorType);
        }
    }

    /**
     * Clear the IHE Actor Type
     */
    public void clearSpiritIHEActorType()
    {
        if(spiritIHEActorType == null)
        {
            return;
            
        }
        spiritIHEActorType.removeAllValues();
    }

    /**
     * Get the Descriptions
     * @return the Descriptions
     */
    public String[] getDescription()
    {
        if(description == null)
        {
            return new String[0];
        }
        else
        {
            return description.getValues();
        }
    }

    /**
     * Set the Descriptions
     * @param description The Descriptions
     */
    public void setDescription(String[] description)
    {
        // No null or empty check here, unlike setHostMember, so the array goes straight to the
        // wrapper.
        if(this.description == null)
        {
            this.description = new LdapMultiStringAttribute("description", description);
        }
        else
        {
            this.description.setValues(description);
        }
    }

    /**
     * add a single Description
     * @param description
     */
    public void addDescription(String description)
    {
        if(this.description == null)
        {
            this.description = new LdapMultiStringAttribute("description", new String[]{description});
        }
        else
        {
            this.description.addValue(description);
        }
    }

    /**
     * remove a single Description
     * @param description
     */
    public void removeDescription(String description)
    {
        if(this.description == null)
        {
            return;
        }
        this.description.removeValue(description);
    }

    /**
     * clear all Descriptions
     */
    public void clearDescription()
    {
        if(description == null)
        {
            return;
        }
        description.removeAllValues();
    }
    
    /**
     * return the LDAP Attributes from the object.
     * @see com.lanbelor.ldap.objectclass.LdapBaseObject#getLdapAttributes()
     */
    @Override
    public BasicAttributes getLdapAttributes()
    {
        // The Configuration is serialised first so the binary attribute put below holds its
        // current state rather than the bytes loaded by init.
        setConfiguration();
        BasicAttributes attributes = super.getLdapAttributes();
        // objectclass is built fresh on each call from the two fixed classes.
        attributes.put(new LdapMultiStringAttribute("objectclass", objectClass));
        // The instance attribute is put directly; the rest go through the inherited setAttribute
        // helper.
        attributes.put(spiritConfigurationInstance);
        setAttribute(attributes, spiritConfigurationObject);
        setAttribute(attributes, spiritConfigurationInstanceID);
        setAttribute(attributes, spiritConfigurationData);
        setAttribute(attributes, spiritHostMember);
        setAttribute(attributes, spiritActorDomainID);
        setAttribute(attributes, spiritServerProcess);
        setAttribute(attributes, spiritReloadImplementation);
        setAttribute(attributes, spiritStatusImplementation);
        setAttribute(attributes, spiritIHEActorID);
        setAttribute(attributes, spiritIHEActorType);
        setAttribute(attributes, description);
        return attributes;
    }
    
    /**
     * Serializes the configuration as XML into the binary data attribute.
     */
    private void setConfiguration()
    {
        // With no parsed Configuration the existing byte attribute, if any, is left as it is;
        // clearSpiritConfigurationData depends on this.
        if(configuration == null)
        {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // Closing a ByteArrayOutputStream has no effect, and toByteArray still works after it.
            configuration.writeXML(baos);
            baos.close();
        }
        catch (IOException e)
        {
            // An IOException is only printed; the method carries on and stores whatever the stream
            // holds.
            e.printStackTrace();
        }
        byte[] data = baos.toByteArray();
        // The wrapper is created when the entry had no data, as after a string constructor;
        // otherwise its value is replaced.
        if(spiritConfigurationData == null)
        {
            spiritConfigurationData = new LdapSingleBinaryAttribute("spiritConfigurationData", data);
        }
        else
        {
            spiritConfigurationData.setValue(data);
        }
    }
}
