/*
 * Reads typed settings from a DOM configuration tree held in node, so setNode must run before any
 * lookup. A lookup takes a path of names: the first picks top-level configurationNode elements,
 * which are also reached through inherit elements and through configuration elements that carry a
 * dn, and the rest descend through nested configurationNode elements and may end at an entry.
 * Inside, the element whose key attribute equals the requested key is found, skipping entries
 * marked isRemoved="true" where the scan applies. Its trimmed value attribute, or value2 for a
 * range end, is then converted by the typed getters, and lookups that cannot resolve throw
 * ConfigurationException.
 */
package com.lanbelor.configuration.access;

import com.lanbelor.configuration.dataobjects.ConfigElement;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.dataobjects.ConfigNode;
import com.lanbelor.configuration.exception.ConfigurationException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigAccess extends ConfigBaseAccess
{
  /**
   * Root that every search starts from.
   */
  private Node node = null;
  
  public void setNode( Node node )
  {
    this.node = node;
  }
  
  public Node getNode()
  {
    return node;
  }

  //Get a Config Node from Reference
  public ConfigNode getConfigNode(String[] parents) 
                    throws ConfigurationException
  {
    // A one-name path must resolve or this throws; longer paths try each top-level match in turn,
    // return the first whose second level exists, and give null when none does. Paths deeper than
    // two names go through iterateFollowingNodes, so the result may wrap an entry element rather
    // than a configurationNode.
    if ( parents.length == 1 )
    {
      Node n = searchSingleNode(getNode(), "configurationNode", "name", parents[0] );
      if ( n == null ) 
        throw new ConfigurationException( parents[0]+" not available" );
      
      return new ConfigNode(n);
    }
    else
    {
      Node[] nodes = searchMultiNode(getNode(), "configurationNode", "name", parents[0] );
      for ( int i = 0; i < nodes.length; i++ ) 
      {
        Node n = searchSingleNode(nodes[i], "configurationNode", "name", parents[1] );
        if ( n != null && parents.length > 2 )
        {
          Node last_parent = iterateFollowingNodes( n, parents, null );
          return new ConfigNode( last_parent );
        }
        else 
        if ( n != null )
          return new ConfigNode( n );
      }
    }
    
    return null;
  }
  
  //Get an Entry Node from Reference
  public ConfigEntry getConfigEntryContainingConfigElementWithKey( String[] parents, String key ) 
                     throws ConfigurationException
  {
    // Wraps the parent of the matched key element, which is the entry itself when the key element
    // sits directly inside it.
    return new ConfigEntry( getConfigElementNodeContainingKey(parents, key).getParentNode() );
  }
  
  //Get Entry Nodes from Reference
  public ConfigEntry[] getConfigEntriesContainingConfigElementWithKey( String[] parents, String key ) 
                     throws ConfigurationException
  {
    // Unlike the single form, this can yield an empty array when no entry under the resolved node
    // holds the key.
    Node[] n = getConfigEntryNodesContainingConfigElementWithKey(parents, key);
    return getConfigEntries(n);
  }
  
  public ConfigElement getConfigElementContainingKey( String[] parents, String key ) 
                       throws ConfigurationException
  {
    return new ConfigElement( getConfigElementNodeContainingKey(parents,key) );
  }
  
  /**
   * Wraps each node's parent, so the nodes are expected to be key elements inside entries.
   */
  private ConfigEntry[] getConfigEntries( Node[] nodes )
  {
    ConfigEntry[] e = new ConfigEntry[nodes.length]; 
    for ( int i = 0; i < nodes.length; i++ ) 
      e[i] = new ConfigEntry(nodes[i].getParentNode()); 
    
    return e;
  }

  public String getStringValue( String[] parents, String key ) 
                throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    return getValue( element );
  }
  
  public String[] getStringMultiValue( String[] parents, String key ) 
                  throws ConfigurationException
  {
    Node node = getConfigElementNodeContainingKey( parents, key );
    // A list or multiTextField element keeps its values in its child elements; any other kind
    // yields one value per entry that holds the key, in document order.
    if ( node.getNodeName().equals("list") || node.getNodeName().equals("multiTextField")  ) 
    {
      return getMultiValues( node );
    }
    else
    {
      Node[] nodes = getConfigEntryNodesContainingConfigElementWithKey( parents, key );
      return getStringValues( nodes );
    }
  }
  
  /**
   * Reads the value attribute of each direct child element; text and comment nodes are ignored.
   */
  private String[] getMultiValues( Node node )
  {
    List values = new ArrayList();
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE ) 
        values.add( getValue( (Element) child ) );
    }
    
    return (String[]) values.toArray( new String[0] );
  }
  
  private String[] getStringValues( Node[] nodes )
  {
    String[] s = new String[nodes.length]; 
    for ( int i = 0; i < nodes.length; i++ ) 
      s[i] = getValue( (Element) nodes[i] );
    
    return s;
  }
  
  public byte[] getBinaryValue( String[] parents, String key ) 
                throws ConfigurationException
  {
    Node n = getConfigElementNodeContainingKey( parents, key );
    return getBinaryValue( n );
  }
  
  private byte[] getBinaryValue( Node node )
  {
    String base64 = null;
    // When several child elements exist, the last one's value wins; with none, the result is null.
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE ) 
      {
        base64 = getValue( (Element) child );
      }
    }
    
    if ( base64 != null )
    {
      return Base64.decodeBase64( base64 ); 
    }
    
    return null;
  }
  
  /**
   * Without child nodes the element's own value is parsed; new Boolean gives true only for "true"
   * in any letter case, so an empty value reads false.
   */
  public boolean getBooleanValue( String[] parents, String key ) 
                 throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    // Any child node, even whitespace text, leads into the relation check, which falls back to the
    // element's own value when no relation element exists.
    if ( element.hasChildNodes() )
    {
      // getElementsByTagName searches all descendants, and only the first relation found is used.
      NodeList list = element.getElementsByTagName( "relation" );
      if ( list == null || list.getLength() == 0 )
        return new Boolean( getValue( element ) );
  
      Element extend = (Element)list.item(0);
      // from holds a slash-separated path for a second lookup with key_; missing attributes read
      // as empty strings.
      String[] parents_ = extend.getAttribute("from").split("/");
      String key_ = extend.getAttribute("key");
      String type = extend.getAttribute("type");
      String link = extend.getAttribute("link");
      String invers = extend.getAttribute("invers");
      
      boolean relatedBoolean = false;
      // A checkBox relation reads another boolean recursively; a list relation is true when that
      // list's values include this element's key; any other type leaves it false.
      if ( type.equals("checkBox") )
        relatedBoolean = getBooleanValue( parents_, key_ );
      else if ( type.equals("list") ) 
      {
        String[] selectedValues = getStringMultiValue( parents_, key_ );
        for ( int i = 0; i < selectedValues.length; i++ )
          if ( selectedValues[i].equals(key) )
            relatedBoolean = true;
      }
      
      // Only the exact text "true" inverts the related result.
      if ( invers.equals("true") ) 
        relatedBoolean = !relatedBoolean;
      
      // Example: own value "true" with a related false gives false for link "and" and true for
      // link "or"; any other link returns the related value alone.
      if ( link.equals("or") ) 
        return new Boolean( getValue( element ) ) || relatedBoolean;
      else
      if ( link.equals("and") )
        return new Boolean( getValue( element ) ) && relatedBoolean;
      else
        return relatedBoolean;
    }
    
    return new Boolean( getValue( element ) );
  }
  
  public int getIntValue( String[] parents, String key ) 
             throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    String value = getValue( element );
    
    // A blank or missing value gives -1, so a stored -1 reads the same as a blank; " 42 " is
    // trimmed to 42, and non-numeric text throws NumberFormatException.
    if ( value != null && value.trim().length() != 0 )
      return new Integer( value );
    else
      return -1;
  }
  
  public long getLongValue( String[] parents, String key ) 
              throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    String value = getValue( element );
    
    // Same blank-to-minus-one rule as getIntValue.
    if ( value != null && value.trim().length() != 0 )
      return new Long( value );
    else
      return -1;
  }
  
  public float getFloatValue( String[] parents, String key ) 
               throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    String value = getValue( element );
    
    if ( value != null && value.trim().length() != 0 )
      return new Float( value );
    else
      return -1;
  }
  
  public double getDoubleValue( String[] parents, String key ) 
                throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    String value = getValue( element );
    
    if ( value != null && value.trim().length() != 0 )
      return new Double( value );
    else
      return -1;
  }
  
  public Calendar[] getDateRangeValue( String[] parents, String key ) 
                    throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    return buildDateRange( element );  
  }
  
  /**
   * Both ends come from the same element: value holds the start and value2 the end, each written
   * as year-month-day.
   */
  private Calendar[] buildDateRange( Element element )
  {
    Calendar[] calendar = new Calendar[2]; 
    
    int[] d1 = parseDate( getValue( element ) );
    int[] d2 = parseDate( getValue( element, "value2" ) );
    
    // Calendars start from the current moment, so hour, minute, second and millisecond of both
    // ends keep the time of the call.
    calendar[0] = getDateCalendar( d1 );
    calendar[1] = getDateCalendar( d2 );
    
    return calendar;
  }
  
  public Calendar[] getTimeRangeValue( String[] parents, String key ) 
                    throws ConfigurationException
  {
    Element element = getConfigElementNodeContainingKey( parents, key );
    return buildTimeRange( element );  
  }
  
  private Calendar[] buildTimeRange( Element element )
  {
    Calendar[] calendar = new Calendar[2]; 
    
    int[] t1 = parseTime( getValue( element ) );
    int[] t2 = parseTime( getValue( element, "value2" ) );
    
    // Passing null makes a new calendar, so the date parts of both ends are the day of the call.
    calendar[0] = getTimeCalendar( t1, null );
    calendar[1] = getTimeCalendar( t2, null );
    
    return calendar;
  }
  
  public Calendar[] getDateTimeRangeValue( String[] parents, String key ) 
                    throws ConfigurationException
  {
    Element date_time_element = getConfigElementNodeContainingKey( parents, key );
    return buildDateTimeRange( date_time_element );
  }
  
  private Calendar[] buildDateTimeRange( Element element )
  {
    Calendar[] calendar = new Calendar[2];
    
    String date_time_from = getValue( element );
    String date_time_to = getValue( element, "value2" );

    // Each value is split at 'T'; the date part sets the day, then the time part is written into
    // the same calendar, leaving only milliseconds from the current moment.
    int[] d1 = parseDate( getDateFromDateTime(date_time_from) );
    int[] d2 = parseDate( getDateFromDateTime(date_time_to) );
    
    int[] t1 = parseTime( getTimeFromDateTime(date_time_from) );
    int[] t2 = parseTime( getTimeFromDateTime(date_time_to) );
    
    calendar[0] = getDateCalendar( d1 );
    calendar[1] = getDateCalendar( d2 );
    
    // The return value is ignored because the time fields are set on calendar[0] and calendar[1]
    // in place.
    getTimeCalendar( t1, calendar[0] );
    getTimeCalendar( t2, calendar[1] );
    
    return calendar;
  }

  /**
   * Resolves path and key to the key element or throws; synchronized so concurrent calls on one
   * instance run one at a time. A one-name path searches the entries directly under that node.
   */
  private synchronized Element getConfigElementNodeContainingKey( String[] parents, String key ) 
                               throws ConfigurationException
  {
    if ( parents.length == 1 )
    {
      Node n = searchSingleNode(getNode(), "configurationNode", "name", parents[0] );
      if ( n == null ) 
        throw new ConfigurationException( getRelation(parents, key)+" not available" );
      
      return searchConfigElementNodeContainingKey( n, key );
    }
    else
    {
      // Several top-level nodes may share the name parents[0]; each is tried in document order,
      // and the first that yields the key wins.
      Node[] nodes = searchMultiNode(getNode(), "configurationNode", "name", parents[0] );
      for ( int i = 0; i < nodes.length; i++ ) 
      {
        Element n = searchSingleNode(nodes[i], "configurationNode", "name", parents[1] );
        if ( n != null && parents.length > 2 )
        {
          Node last_parent = iterateFollowingNodes( n, parents, key );
          // An entry at the end of the path is searched directly, without the isRemoved check; a
          // configurationNode has its live entries searched, and a miss there moves on to the next
          // candidate instead of throwing. A missing level inside iterateFollowingNodes still
          // throws at once.
          if ( last_parent.getNodeName().equals("entry") )
          {
            n = searchSingleNode(last_parent, null, "key", key);
          }
          else
          {
            try
            {
              n = searchConfigElementNodeContainingKey( last_parent, key );
            }
            catch ( ConfigurationException e )
            {
              n = null;
            }
          }
          
          if ( n != null ) 
            return n;
        } 
        else
        if ( n != null )
          return searchConfigElementNodeContainingKey( n, key );
        else
        { 
          // With no second-level configurationNode, parents[1] may name an entry directly under
          // the candidate. For a two-name path that does resolve to a configurationNode, a missing
          // key throws instead of trying further candidates.
          Node entry = searchSingleNode(nodes[i], "entry", "name", parents[1] );
          if ( entry != null )
          {
            n = searchSingleNode(entry, null, "key", key);
            if ( n != null ) 
              return n;
          }
        }
      }
    }
    
    // Reached when no candidate produced the key; the message shows the path as getRelation
    // formats it.
    throw new ConfigurationException( getRelation(parents, key)+" not available" );
  }
  
  /**
   * Walks parents[2] to parents[length-2] as nested configurationNode elements under parent_node,
   * then looks up the last name as a configurationNode and, failing that, as an entry. For
   * {"a","b","c","d"} it searches c inside b, then d inside c; for three names the loop does not
   * run. Any missing level throws, and key is used only in the message.
   */
  protected Node iterateFollowingNodes( Node parent_node, String[] parents, String key )
            throws ConfigurationException
  {
    Node parent = parent_node;
    for ( int i = 2; i < parents.length-1; i++ )
    {
      if ( parent == null ) 
        throw new ConfigurationException( getRelation(parents, key)+" not available" );
      
      parent = searchSingleNode(parent, "configurationNode", "name", parents[i] );
    }

    if ( parent == null ) 
      throw new ConfigurationException( getRelation(parents, key)+" not available" );
    
    Node last_parent = searchSingleNode(parent, "configurationNode", "name", parents[parents.length-1] );
    if ( last_parent == null )
    {
      last_parent = searchSingleNode(parent, "entry", "name", parents[parents.length-1] );
      if ( last_parent == null ) 
        throw new ConfigurationException( getRelation(parents, key)+" not available" );  
    }
    
    return last_parent;
  }
  
  /**
   * Builds the path for messages, e.g. {"a","b"} with key "k" gives "a/b@k"; a null key leaves out
   * the @ part.
   */
  private String getRelation( String[] parents, String key )
  {
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < parents.length-1; i++ )
    {
      buffer.append( parents[i] );
      buffer.append( "/" );
    }
    buffer.append( parents[parents.length-1] );
    
    if ( key != null )
    {
      buffer.append( "@" );
      buffer.append( key );
    }
    
    return buffer.toString();
  }
  
  /**
   * Returns the first match found depth-first in document order via searchNode, or null; only
   * element children are considered.
   */
  protected Element searchSingleNode(Node node, String node_name, String attribute, String value)
  {
    Element found = null;
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE ) 
      {
        found = (Element) searchNode( node_name, attribute, value, found, child ) ;
        if ( found != null ) 
          return found;
      }
    }
    
    return found;
  }
  
  /**
   * Collects at most one match per direct element child, so later matches nested in the same child
   * are not returned.
   */
  protected Node[] searchMultiNode( Node node, String node_name, String attribute, String value)
  {
    List nodes = new ArrayList();
    
    Node found = null;
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE ) 
      {
        found = searchNode( node_name, attribute, value, null, child ) ;
        if ( found != null ) 
          nodes.add(found);
      }
    }
    
    return (Node[]) nodes.toArray( new Node[0] );
  }
  
  /**
   * Decides for one child whether it matches, whether to descend into it, or whether to stop on
   * that branch. found is always null on entry from both callers.
   */
  private Node searchNode( String node_name, String attribute, String value, Node found, Node child )
  {
    // With no element name, any element carrying the attribute is a candidate; one with a
    // different value is not descended into, while one lacking the attribute is searched inside.
    if ( node_name == null )
    {
      Node n = child.getAttributes().getNamedItem(attribute);
      if ( n != null )
      {
        if ( n.getNodeValue().equals(value) )
        {  
          found = child;  
        }
      } 
      else
      {
        found = searchSingleNode(child, node_name, attribute, value);
      }
    }
    else
    if ( child.getNodeName().equals(node_name) )
    {
      // A named element without the attribute, or with another value, is searched inside, so
      // nested elements of the same name can still match.
      if ( child.getAttributes().getNamedItem(attribute) == null )
      {
        found = searchSingleNode(child, node_name, attribute, value);
      }
      else
      if ( child.getAttributes().getNamedItem(attribute).getNodeValue().equals(value) )
      {  
        found = child;   
      } 
      else 
      {
        found = searchSingleNode(child, node_name, attribute, value);
      }
    }
    else
    if ( child.getNodeName().equals("inherit") )
    {
      // inherit elements are passed through; configuration elements are entered only when they
      // carry a dn attribute, and any other element stops the search on that branch.
      found = searchSingleNode(child, node_name, attribute, value);
    }
    else
    if ( child.getNodeName().equals("configuration") )
    {
      if ( child.getAttributes().getNamedItem("dn") != null )
      {
        found = searchSingleNode(child, node_name, attribute, value);  
      }
    }
    
    return found;
  }
  
  /**
   * Scans direct children only: creation elements and entries marked isRemoved="true" are skipped,
   * other element kinds are ignored, and in each live entry the first descendant whose key
   * attribute equals key is returned. Throws when no entry holds it.
   */
  private Element searchConfigElementNodeContainingKey(Node node, String key) 
                  throws ConfigurationException
  {
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE )
      {
        if ( child.getNodeName().equals("creation") ) 
        {
          // nop
        } 
        else
        if ( child.getNodeName().equals("entry") ) 
        {
          Node removed = child.getAttributes().getNamedItem("isRemoved");
          if ( removed == null || !removed.getNodeValue().equals("true") )
          {
            // The null name lets the key element sit at any depth below the entry, as long as the
            // elements in between lack a key attribute.
            Node n = searchSingleNode(child, null, "key", key);
            if ( n != null ) 
              return (Element)n;
          }
        }
      }
    }
    
    throw new ConfigurationException( "element with key "+key+" not available" );
  }
  
  /**
   * Mirrors getConfigElementNodeContainingKey but returns every match; an entry at the end of the
   * path widens the search to all entries of its parent. The first candidate with a second-level
   * match decides the result, even an empty one, and there is no fallback to an entry named by
   * parents[1].
   */
  private Node[] getConfigEntryNodesContainingConfigElementWithKey( String[] parents, String key )
                 throws ConfigurationException
  {
    if ( parents.length == 1 )
    {
      Node n = searchSingleNode(getNode(), "configurationNode", "name", parents[0] );
      if ( n == null ) 
        throw new ConfigurationException( getRelation(parents, key)+" not available" );
      
      return searchConfigElementNodesContainigKey( n, key );
    }
    else
    {
      Node[] nodes = searchMultiNode(getNode(), "configurationNode", "name", parents[0] );
      for ( int i = 0; i < nodes.length; i++ ) 
      {
        Node n = searchSingleNode(nodes[i], "configurationNode", "name", parents[1] );
        if ( n != null && parents.length > 2 )
        {
          Node last_parent = iterateFollowingNodes( n, parents, key );
          if ( last_parent.getNodeName().equals("entry") )
          {
            return searchConfigElementNodesContainigKey(last_parent.getParentNode(), key);
          }
          else
          {
            return searchConfigElementNodesContainigKey(last_parent, key);
          }
        } 
        else
        if ( n != null )
        {
          return searchConfigElementNodesContainigKey(n, key);
        }
      }
    }
    
    throw new ConfigurationException( getRelation(parents, key)+" not available" );
  }
  
  /**
   * Applies the same filtering as the single search but keeps the match from every live entry; a
   * null key collects the entry elements themselves. No match gives an empty array rather than an
   * exception.
   */
  private Node[] searchConfigElementNodesContainigKey(Node node, String key) 
                 throws ConfigurationException
  {
    List list = new ArrayList();
    for ( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) 
    {
      if ( child.getNodeType() == Node.ELEMENT_NODE )
      {
        if ( child.getNodeName().equals("creation") ) 
        {
          // nop
        } 
        else
        if ( child.getNodeName().equals("entry") ) 
        {
          Node removed = child.getAttributes().getNamedItem("isRemoved");
          if ( removed == null || !removed.getNodeValue().equals("true") )
          {
            if ( key == null )
            {
              list.add(child);
            }
            else
            {
              Node n = searchSingleNode(child, null, "key", key);
              if ( n != null ) 
                list.add(n);
            }
          }
        }
      }
    }
    
    return (Node[]) list.toArray( new Node[0] );
  }
  
  private String getValue( Element element )
  {
    return getValue( element, "value" );
  }
  
  /**
   * Trims surrounding whitespace; under the DOM contract a missing attribute gives an empty
   * string, which callers treat as blank.
   */
  private String getValue( Element element, String key )
  {
    String value = element.getAttribute( key );
    
    if ( value != null )
      value = value.trim();
    
    return value;
  }
}
