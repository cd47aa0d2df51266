package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Node;

/**
 * provides non-leaf-configuration nodes
 * 
 */
public class ConfigBaseNode extends ConfigBase
{
	private static final long serialVersionUID = -8402889718066231365L;

	/**
     * <code>true</code> if this configuration is removable
     */
    private boolean removeable = false;
    /**
     * <code>true</code> if this configuration is removed
     */
    private boolean isRemoved = false;
    /**
     * <code>true</code> if this configuration is creatable
     */
    private boolean createable = false;
    /**
     * <code>true</code> if this configuration is created
     */
    private boolean isCreated = false;

    public ConfigBaseNode()
    {

    }
    /**
     * The spellings removeable and createable are checked before removable and creatable. Values
     * are parsed case-insensitively, so anything other than "true" gives false. Absent attributes
     * keep the field defaults of false.
     */
    public ConfigBaseNode(Node node)
    {
        super(node);
        if (node.getAttributes().getNamedItem("removeable")!=null)
        {
            removeable = (new Boolean(node.getAttributes().getNamedItem("removeable").getNodeValue())).booleanValue();
        }
        else if (node.getAttributes().getNamedItem("removable")!=null)
        {
            removeable = (new Boolean(node.getAttributes().getNamedItem("removable").getNodeValue())).booleanValue();
        }

        if (node.getAttributes().getNamedItem("createable")!=null)
        {
            createable = (new Boolean(node.getAttributes().getNamedItem("createable").getNodeValue())).booleanValue();
        }
        else if (node.getAttributes().getNamedItem("creatable")!=null)
        {
            createable = (new Boolean(node.getAttributes().getNamedItem("creatable").getNodeValue())).booleanValue();
        }

        if (node.getAttributes().getNamedItem("isCreated")!=null)
        {
            isCreated = (new Boolean(node.getAttributes().getNamedItem("isCreated").getNodeValue())).booleanValue();
        }

        if (node.getAttributes().getNamedItem("isRemoved")!=null)
        {
            isRemoved = (new Boolean(node.getAttributes().getNamedItem("isRemoved").getNodeValue())).booleanValue();
        }
    }

    /**
     * determines whether this configuration is removable
     * @return <code>true</code> if this configuration is removable
     */
    public boolean isRemoveable()
    {
        return removeable;
    }

    /**
     * determines whether this configuration is removed
     * @return <code>true</code> if this configuration is removed
     */
    public boolean isRemoved()
    {
        return isRemoved;
    }

    /**
     * determines wether this configuration is creatable
     * @return <code>true</code> if this configuration is creatable
     */
    public boolean isCreatable()
    {
        return createable;
    }

    /**
     * determines whether this configuration is created
     * @return <code>true</code> if this configuration is created
     */
    public boolean isCreated()
    {
        return isCreated;
    }
}
