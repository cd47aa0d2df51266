/*
 * Reads typed configuration values out of a GWT XML DOM built from configurationNode, entry and
 * keyed elements. setNode must run before any lookup: it stores the root and indexes every
 * configurationNode below it by its name attribute. Each getter takes a parents path of
 * configurationNode names. A path of one name resolves through that index or a DOM scan, two names
 * go through searchMultiNode, and longer paths continue in iterateFollowingNodes. Inside the node
 * found, the non-removed entries are searched for the element whose key attribute matches, and its
 * trimmed "value" attribute is parsed into the requested type.
 */
package com.lanbelor.gwt.configuration.client.access;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ConfigAccess extends ConfigBaseAccess
{
    /**
     * Root of every search. The getters cast it to Element, so it must be set through setNode
     * before they run.
     */
    private Node node = null;
	/**
	 * Maps a name attribute to the configurationNode elements carrying it, in document order. Null
	 * until setNode runs; each lookup checks for null and falls back to scanning the DOM.
	 */
	private HashMap<String, List<Node>> configurationNodeCache = null;

    public void setNode(Node node) 
    {
    	this.node = node;
    	this.configurationNodeCache = new HashMap<String, List<Node>>();
    	
        // getElementsByTagName returns descendants at any depth, so nested configurationNodes are
        // indexed by name together with top-level ones.
        NodeList nl = ((Element)node).getElementsByTagName("configurationNode");
        for (int i = 0; i < nl.getLength(); i++) {
			Element configurationNode = (Element)nl.item(i); 
			String name = configurationNode.getAttribute("name");
			// When a name repeats, later nodes are appended. Single-name lookups only use index 0,
			// the first in document order.
			if (this.configurationNodeCache.get(name) == null) {
				List<Node> nodes = new ArrayList<Node>();
				nodes.add(nl.item(i));
				this.configurationNodeCache.put(name, nodes);
			} else {
				List<Node> nodes = this.configurationNodeCache.get(name);
				nodes.add(nl.item(i));
			}
		}
    }

    public Node getNode()
    {
        return node;
    }

    /**
     * Returns null rather than throwing when the first two path levels don't match. For
     * {"a","b","c"}, "b" is found inside "a" and iterateFollowingNodes then resolves "c", which
     * may be a configurationNode or an entry.
     */
    public ConfigNode getConfigNode(String[] parents) throws ConfigurationException
    {
        Node n;
        if (parents.length == 1)
        {
        	if (this.configurationNodeCache != null) {
				List<Node> nodes = this.configurationNodeCache.get(parents[0]);
				// use the first cached configuration node if one was found
				if (nodes != null && nodes.size() != 0) {
					return new ConfigNode(nodes.get(0));
				}
			}	
        	
        	n = searchSingleNode(getNode(), "configurationNode", "name", parents[0]);
            if (n == null) 
                throw new ConfigurationException(parents[0] + " not available");
            return new ConfigNode(n);
        }
        n = searchMultiNode(getNode(), "configurationNode", "name", parents); 
        if (n != null && parents.length > 2)
        {
            // search recursive
            Node last_parent = iterateFollowingNodes(n, parents, null);
            return new ConfigNode(last_parent);
        }
        else if (n != null)
        {
            return new ConfigNode(n);
        }
        return null;
    }
    
    /**
     * The element carrying the key sits directly inside its entry, so getParentNode gives that
     * entry.
     */
    public ConfigEntry getConfigEntryContainingConfigElementWithKey(String[] parents, String key) throws ConfigurationException
    {
        return new ConfigEntry(getConfigElementNodeContainingKey(parents, key).getParentNode());
    }

    public ConfigEntry[] getConfigEntriesContainingConfigElementWithKey(String[] parents, String key) throws ConfigurationException
    {
        Node[] n = getConfigEntryNodesContainingConfigElementWithKey(parents, key);
        return getConfigEntries(n);
    }

    public ConfigElement getConfigElementContainingKey(String[] parents, String key) throws ConfigurationException
    {
        return new ConfigElement(getConfigElementNodeContainingKey(parents, key));
    }

    /**
     * Each node passed in is a keyed element, and its parent entry is what gets wrapped.
     */
    private ConfigEntry[] getConfigEntries(Node[] nodes)
    {
        ConfigEntry[] e = new ConfigEntry[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            e[i] = new ConfigEntry(nodes[i].getParentNode());
        }
        return e;
    }

    public String getStringValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return getValue(element);
    }

    public String[] getStringMultiValue(String[] parents, String key) throws ConfigurationException
    {
        com.google.gwt.xml.client.Node node = getConfigElementNodeContainingKey(parents, key);
        // The resolver throws on most misses. null reaches this line only on the parents == null
        // path, where no element with the key was found.
        if (node == null) return null;

        // For list and multiTextField, the values are the child elements of this one element.
        // Otherwise every entry holding the key gives one value, in entry order.
        if (node.getNodeName().equals("list") || node.getNodeName().equals("multiTextField"))
        {
            return getMultiValues(node);
        } 
        else 
        {
        	Element[] nodes = getConfigEntryNodesContainingConfigElementWithKey(parents, key);
        	return getStringValues(nodes);
		}
    }

	private String[] getStringValues(Element[] nodes) {
		String[] s = new String[nodes.length];
        for (int i = 0; i < nodes.length; i++)
        {
            s[i] = getValue(nodes[i]);
        }
        return s;
	}
    
    private String[] getMultiValues(Node node) {
    	List<String> values = new ArrayList<String>();
        // Only element children count, so whitespace text between them adds no empty values.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
        	if (child.getNodeType() == Node.ELEMENT_NODE) {
        		values.add(getValue((Element) child));
        	}
        }
        return values.toArray(new String[0]);
    }
    
    /**
     * Without children, the own "value" is parsed by Boolean, which yields true only for "true"
     * ignoring case. With children, the first relation element below it decides.
     */
    public boolean getBooleanValue(String[] parents, String key) throws ConfigurationException
    {
    	Element element = getConfigElementNodeContainingKey(parents, key);
    	
    	if (element.hasChildNodes()) {
    		NodeList list = element.getElementsByTagName("relation");
    		
    		// The element has children but none of them is a relation, so only its own value
    		// counts.
    		if (list == null || list.getLength() == 0) {
    			return new Boolean(getValue(element));
    		}
    	
    		Element extend = (Element) list.item(0);
    	
    		// "from" holds a slash-separated parents path, so "a/b" becomes {"a","b"} and is
    		// resolved like any other path.
    		String[] parents_ = extend.getAttribute("from").split("/");
    		String key_ = extend.getAttribute("key");
    		String type = extend.getAttribute("type");
    		String link = extend.getAttribute("link");
        	String invers = extend.getAttribute("invers");
        	boolean relatedBoolean = false;
        	
        	// For checkBox, the related key's boolean is read recursively. For list, the result is
        	// true when any selected value equals this element's own key, not the related key. Any
        	// other type leaves false.
        	if (type.equals("checkBox")) {
        		relatedBoolean = getBooleanValue(parents_, key_);
        	} else if (type.equals("list")) {
        		String[] selectedValues = getStringMultiValue(parents_, key_);
        		for (int i = 0; i < selectedValues.length; i++) {
        			if (selectedValues[i].equals(key))
        				relatedBoolean = true;
        		}
        	}	
        	
        	// invers is applied before the link, so own true, related false, invers "true" and
        	// link "and" gives true && true = true.
        	if (invers != null && invers.equals("true")) {
        		relatedBoolean = !relatedBoolean;
        	}
        	
        	if (link != null && link.equals("or")) {
        		return new Boolean(getValue(element)) || relatedBoolean;
        	} else if (link != null && link.equals("and")) {
        		return new Boolean(getValue(element)) && relatedBoolean;
        	} else {
        		// Without an "or" or "and" link, the own value is ignored and the relation alone
        		// decides.
        		return relatedBoolean;
        	}
    	} else {
    		return new Boolean(getValue(element));
    	}
    }

    public int getIntValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        // A value that is not a number makes the wrapper constructor throw NumberFormatException;
        // the same holds for the long, float and double getters below.
        return new Integer(getValue(element)).intValue();
    }

    public long getLongValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return new Long(getValue(element)).longValue();
    }

    public float getFloatValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return new Float(getValue(element)).floatValue();
    }

    public double getDoubleValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return new Double(getValue(element)).doubleValue();
    }

    public Date[] getDateRangeValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return buildDateRange(element);
    }

    /**
     * "value" holds the start and "value2" the end, each as year-month-day. Both Dates keep the
     * current time of day.
     */
    private Date[] buildDateRange(Element element)
    {
        Date[] calendar = new Date[2];

        int[] d1 = parseDate(getValue(element));
        int[] d2 = parseDate(getValue(element, "value2"));

        calendar[0] = getDateCalendar(d1);
        calendar[1] = getDateCalendar(d2);
        
        return calendar;
    }

    public Date[] getTimeRangeValue(String[] parents, String key) throws ConfigurationException
    {
        Element element = getConfigElementNodeContainingKey(parents, key);
        return buildTimeRange(element);
    }

    /**
     * Both times land on today's date because a fresh Date is passed in as null.
     */
    private Date[] buildTimeRange(Element element)
    {
        Date[] calendar = new Date[2];
        
        int[] t1 = parseTime(getValue(element));
        int[] t2 = parseTime(getValue(element, "value2"));
        
        calendar[0] = getTimeCalendar(t1, null);
        calendar[1] = getTimeCalendar(t2, null);
        
        return calendar;
    }

    public Date[] getDateTimeRangeValue(String[] parents, String key) throws ConfigurationException
    {
        Element date_time_element = getConfigElementNodeContainingKey(parents, key);
        return buildDateTimeRange(date_time_element);
    }

    /**
     * The date part is applied first and the time is then written into that same Date object, so
     * each result carries both parts.
     */
    private Date[] buildDateTimeRange(Element date_time_element)
    {
        Date[] calendar = new Date[2];
        
        String date_time_from = getValue(date_time_element);
        String date_time_to = getValue(date_time_element, "value2");

        int[] d1 = parseDate(getDateFromDateTime(date_time_from));
        int[] d2 = parseDate(getDateFromDateTime(date_time_to));

        int[] t1 = parseTime(getTimeFromDateTime(date_time_from));
        int[] t2 = parseTime(getTimeFromDateTime(date_time_to));

        calendar[0] = getDateCalendar(d1);
        calendar[1] = getDateCalendar(d2);

        calendar[0] = getTimeCalendar(t1, calendar[0]);
        calendar[1] = getTimeCalendar(t2, calendar[1]);
        
        return calendar;
    }
    
    /**
     * Central resolver behind all the getters. A null parents array searches the whole tree for
     * the first element with the key and returns null on a miss. A path of one name uses the first
     * indexed node of that name, or else a DOM scan, and throws when the key is absent.
     */
    private Element getConfigElementNodeContainingKey(String[] parents, String key) throws ConfigurationException
    {
        if(parents==null)
        {
            return searchSingleNode(getNode(), null, "key", key);
        }

        if (parents.length == 1)
        {
        	if (this.configurationNodeCache != null) {
				List<Node> nodes = this.configurationNodeCache.get(parents[0]);
				// use the first cached configuration node if one was found
				if (nodes != null && nodes.size() != 0) {
					return searchConfigElementNodeContainingKey(nodes.get(0), key);
				}
			}
        	
        	Element n = searchSingleNode(getNode(), "configurationNode", "name", parents[0]);
            if (n != null) return searchConfigElementNodeContainingKey(n, key);
            throw new ConfigurationException(getRelation(parents, key) + " not available");
        }

        // For two names, searchMultiNode returns the second-level node directly. For three or
        // more, that node is the starting point of the deeper walk.
        Element n = searchMultiNode(getNode(), "configurationNode", "name", parents);

        if (n != null && parents.length > 2)
        {
            // search recursive
            Node last_parent = iterateFollowingNodes(n, parents, key);

            // When the path ends at an entry, that entry is searched directly for the key. Its
            // isRemoved flag is not checked on this branch.
            if (last_parent.getNodeName().equals("entry"))
            {
                n = searchSingleNode(last_parent, null, "key", key);
            } 
            else 
            {
				n = searchConfigElementNodeContainingKey(last_parent, key);
			}
            
            // A miss here falls through to the exception below, whose message reads like "a/b/c@k
            // not available".
            if (n != null) return n;
        } 
        else if (n != null) 
        {
            return searchConfigElementNodeContainingKey(n, key);
        }

        throw new ConfigurationException(getRelation(parents, key) + " not available");
    }
    
    /**
     * parents[0] and parents[1] are already resolved into parent_node, so the loop handles indices
     * 2 up to length-2. For {"a","b","c","d"}, "c" is found inside "b", then "d" inside "c". With
     * three names the loop never runs.
     */
    protected Node iterateFollowingNodes(Node parent_node, String[] parents, String key) throws ConfigurationException {
    	Node parent = parent_node;
    	
    	for (int i = 2; i < parents.length - 1; i++)
        {
            if (parent == null)
                throw new ConfigurationException(getRelation(parents, key) + " not available");
            parent = searchSingleNode(parent, "configurationNode", "name", parents[i]);
        }
        
        if (parent == null)
            throw new ConfigurationException(getRelation(parents, key) + " not available");
        
        // The last name is tried first as a configurationNode and then as an entry named by its
        // name attribute. Both searches match descendants at any depth, taking the first in
        // document order.
        Node last_parent = searchSingleNode(parent, "configurationNode", "name", parents[parents.length - 1]);
        
        if (last_parent == null)
        {
            last_parent = searchSingleNode(parent, "entry", "name", parents[parents.length - 1]);
            if (last_parent == null)
                throw new ConfigurationException(getRelation(parents, key) + " not available");
        }
        return last_parent;
    }
    
    /**
     * Builds the path text used in error messages: {"a","b","c"} with key "k" gives "a/b/c@k".
     * With a null key the "@" part is left off. An empty parents array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getRelation(String[] parents, String key) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < parents.length - 1; i++)
        {
            buffer.append(parents[i]);
            buffer.append("/");
        }
        buffer.append(parents[parents.length-1]);
        if (key != null)
        {
            buffer.append("@");
            buffer.append(key);
        }			
		return buffer.toString();
	}

	/**
	 * With node_name null, only direct element children are tried, and searchNode descends into
	 * children that lack the attribute, so the first match found depth-first wins. With a
	 * node_name, every descendant with that tag is checked in document order.
	 */
	protected Element searchSingleNode(Node node, String node_name, String attribute, String value)
    {
        if (node_name == null)
        {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if ((child.getNodeType() == Node.ELEMENT_NODE))
                {
                	Element found = searchNode((Element) child, node_name, attribute, value);
                    if (found != null) return found;
                }
            }
        } 
        else 
        {
            NodeList nl = ((Element)node).getElementsByTagName(node_name);
            int length = nl.getLength();
            for (int i = 0; i < length; i++)
            {
                if (((Element)nl.item(i)).getAttribute(attribute).equals(value))
                {
                    return (Element) nl.item(i);
                }
            }
        }
        return null;
    }
    
    /**
     * The index path ignores node and node_name. It tries each node named parents[0] in order and
     * returns the first that contains a configurationNode named parents[1]. If none does, the DOM
     * scan below runs. parents must hold at least two names.
     */
    protected Element searchMultiNode(Node node, String node_name, String attribute, String[] parents) 
    {
    	if (this.configurationNodeCache != null) {
			List<Node> nodes = this.configurationNodeCache.get(parents[0]);
			if (nodes != null) {
				for (Node n : nodes) {
					Element e = searchSingleNode(n, "configurationNode", "name", parents[1]);
					if (e != null) return e;
				}
			}
		}
    	
    	NodeList nl = ((Element)node).getElementsByTagName(node_name);
        int length = nl.getLength();
        for (int i = 0; i < length; i++)
        {
            if (((Element)nl.item(i)).getAttribute(attribute).equals(parents[0]))
            {
                Element n = searchSingleNode(nl.item(i), "configurationNode", "name", parents[1]);
                if (n != null) return n;
            }
        }
        return null;
    }

    private Element searchNode(Element child, String node_name, String attribute, String value) 
    {
        // An element without the attribute is treated as a container and searched. In
        // <entry><group><x key="k"/></group></entry>, group has no key, so x is found. An element
        // whose attribute differs is rejected along with its subtree.
        if (node_name == null)
        {
            String attr = child.getAttribute(attribute);
            if (attr == null || attr.length() == 0)
            {
                return searchSingleNode(child, node_name, attribute, value);
            }
            else if (attr.equals(value))
            {
                return child;
            }
        }
        else 
        {
            // With a tag name, a same-named element that doesn't match is searched further, and
            // inherit elements and configuration elements with a dn attribute are searched through
            // as containers.
            if (child.getNodeName().equals(node_name))
            {
                if (child.getAttribute(attribute).equals(value))
                {
                    return child;
                }
                else 
                {
                    return searchSingleNode(child, node_name, attribute, value);
                }
            }
            if (child.getNodeName().equals("inherit"))
            {
                return searchSingleNode(child, node_name, attribute, value);
            }
            if (child.getNodeName().equals("configuration") && child.getAttributes().getNamedItem("dn")!=null)
            {
                return searchSingleNode(child, node_name, attribute, value);
            }
        }
        return null;
    }

    /**
     * Only direct entry children are searched. creation elements and removed entries are skipped,
     * and the first entry holding the key wins. Unlike the multi-value search, there is no
     * fallback to nested configurationNodes.
     */
    private Element searchConfigElementNodeContainingKey(Node node, String key) throws ConfigurationException
    {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if ((child.getNodeType() == Node.ELEMENT_NODE))
            {
                if (child.getNodeName().equals("creation"))
                {
                    continue;
                }
                if (child.getNodeName().equals("entry"))
                {
                	String removed = ((Element)child).getAttribute("isRemoved");
                	if (removed == null || !removed.equals("true"))
                	{
	                    Element n = searchSingleNode(child, null, "key", key);
	                    if (n != null) return n;
                	}
                }
            }
        }
        throw new ConfigurationException("element with key " + key + " not available");
    }

    /**
     * Mirrors getConfigElementNodeContainingKey but collects matches from every entry instead of
     * stopping at the first.
     */
    private Element[] getConfigEntryNodesContainingConfigElementWithKey(String[] parents, String key) throws ConfigurationException
    {
        Element n;

        if (parents == null)
        {
            return searchConfigElementNodesContainigKey(getNode(), key);
        }

        if (parents.length == 1)
        {
        	if (this.configurationNodeCache != null) {
				List<Node> nodes = this.configurationNodeCache.get(parents[0]);
				// use the first cached configuration node if one was found
				if (nodes != null && nodes.size() != 0) {
					return searchConfigElementNodesContainigKey(nodes.get(0), key);
				}
			}
        	
        	n = searchSingleNode(getNode(), "configurationNode", "name", parents[0]);
            if (n != null) 
                return searchConfigElementNodesContainigKey(n, key);
            throw new ConfigurationException(getRelation(parents, key) + " not available");
        }

        n = searchMultiNode(getNode(), "configurationNode", "name", parents);

        if (n != null && parents.length > 2)
        {
            // search recursive
        	Node last_parent = iterateFollowingNodes(n, parents, key);

            if (last_parent.getNodeName().equals("entry"))
            {
                // When the path ends at an entry, the search starts from its parent, so that
                // entry's sibling entries are collected as well.
                return searchConfigElementNodesContainigKey(last_parent.getParentNode(), key);
            } 
            else 
            {
                return searchConfigElementNodesContainigKey(last_parent, key);
            }
        } 
        else if (n!=null)  
        {
            return searchConfigElementNodesContainigKey(n, key);
        }

        throw new ConfigurationException(getRelation(parents, key) + " not available");
    }

    /**
     * Falls back to the first nested configurationNode only when this node holds no entries of its
     * own. A null key collects the entries themselves, and an empty array means no entries
     * matched.
     */
    private Element[] searchConfigElementNodesContainigKey(Node node, String key) throws ConfigurationException
    {
        List<Element> list = new ArrayList<Element>();
        Node nested = null;
        boolean hasEntries = false;

        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if ((child.getNodeType() == Node.ELEMENT_NODE))
            {
                if (child.getNodeName().equals("configurationNode"))
                {
                    if (nested == null) nested = child;
                    continue;
                }
                if (child.getNodeName().equals("creation"))
                {
                    continue;
                }
                if (child.getNodeName().equals("entry"))
                {
                    // Set before the removal check, so a node holding only removed entries returns
                    // an empty array and does not fall back to its nested configurationNode.
                    hasEntries = true;
                	String removed = ((Element)child).getAttribute("isRemoved");
                	if (removed == null || !removed.equals("true"))
                	{
	                    if (key == null)
	                    {
	                        list.add((Element)child);
	                    } 
	                    else 
	                    {
	                        Element n = searchSingleNode(child, null, "key", key);
	                        if (n != null) list.add(n);
	                    }
                	}
                }
            }
        }
        if (!hasEntries && nested != null)
        {
            // Only the first nested configurationNode is tried; later siblings are never searched.
            return searchConfigElementNodesContainigKey(nested, key);
        }
        return list.toArray(new Element[0]);
    }

    private String getValue(Element element)
    {
        return getValue(element, "value");
    }
    
    private String getValue(Element element, String key)
    {
        // A present value has its surrounding whitespace trimmed, so " 42 " parses as 42 in the
        // numeric getters.
        String value = element.getAttribute(key);
        if (value != null)
        {
            value = value.trim();
        }
        return value;
    }
}
