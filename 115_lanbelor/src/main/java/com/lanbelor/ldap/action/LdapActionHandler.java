/*
 * Carries out LDAP reads and writes for the application over a configured LdapConnection, wrapping
 * each directory operation in a small PrivilegedExceptionAction object. Every action runs through
 * doBooleanAction, doAttributesAction or the main getLdapEntries overload. These run the action
 * directly when the configuration has no Subject and otherwise under Subject.doAsPrivileged,
 * turning any exception into a NamingException. Adds, modifies and getLdapEntry read back
 * operational attributes such as modifyTimestamp and merge them into the returned Attributes,
 * which modifyLdapEntry can later use for an optimistic concurrency check. Callers normally get a
 * context from openConnection, pass it to the other methods and release it with closeConnection,
 * while a few methods open and close their own context.
 */
package com.lanbelor.ldap.action;

import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.control.password.PasswordPolicyControl;
import com.lanbelor.ldap.connection.module.DigestMD5LdapConnection;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.connection.module.SimpleLdapConnection;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.objectclass.LdapBaseObject;

import java.io.IOException;
import java.io.Serializable;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.security.auth.Subject;

public class LdapActionHandler implements Serializable {
	private static final long serialVersionUID = 7552262434238612433L;

	/**
	 * Source of configuration, Subject and organisation root for every action; it can be swapped
	 * at runtime through changeLdapConnection.
	 */
	private LdapConnection connection;
	/**
	 * Context created by openConnection and closed by closeConnection; the other methods use the
	 * context passed to them instead.
	 */
	private LdapContext dctx;

	/**
	 * Takes the shared connection held by the LdapConnectionClient singleton.
	 */
	public LdapActionHandler() {
		this.connection = LdapConnectionClient.getInstance().getLdapConnection();
	}

	/**
	 * A null argument falls back to the same shared connection the no-argument constructor uses.
	 */
	public LdapActionHandler(LdapConnection connection) {
		if (connection == null) {
			this.connection = LdapConnectionClient.getInstance().getLdapConnection();
		} else {
			this.connection = connection;
		}
	}

	public void changeLdapConnection(LdapConnection connection){
		this.connection = connection;
	}

	/**
	 * The password policy control is passed both as a connection control and as the request
	 * control for later operations on the returned context, which is also kept in dctx for
	 * closeConnection.
	 */
	public LdapContext openConnection() throws NamingException, IOException  {
		dctx = connection.connect(new Control[] { new PasswordPolicyControl() });
		dctx.setRequestControls(new Control[] { new PasswordPolicyControl() });

		return dctx;
	}

	/**
	 * Closes only the context kept by openConnection, so openConnection must have been called
	 * first.
	 */
	public void closeConnection() throws NamingException {
		dctx.close();
	}
	
	public LdapConnection getLdapConnection(){
		return connection;
	}

	/**
	 * Searches one level below the organisation root for the organizational unit and creates it
	 * there when nothing is found; with several matches, whichever key Hashtable enumeration
	 * yields first is returned.
	 */
	protected String getTianiSpiritRootDN(LdapContext dctx) throws NamingException, IOException {
		Hashtable<String, Attributes> result = getLdapEntries(dctx, getOrganizationRoot(), "(&(objectclass=organizationalUnit)(ou=Tiani-Spirit))", SearchControls.ONELEVEL_SCOPE, null);

		if (result == null || result.size() == 0) {
			return createTianiSpiritRoot(dctx, getOrganizationRoot());
		}

		return (String) result.keys().nextElement();
	}

	/**
	 * Builds the organizational unit with fixed object classes, business category, contact and
	 * location attributes, adds it under parent_dn and returns the DN it was added at.
	 */
	private String createTianiSpiritRoot(LdapContext dctx, String parent_dn) throws NamingException, IOException {
		BasicAttribute objectclass = new BasicAttribute("objectclass");
		objectclass.add("organizationalUnit");
		objectclass.add("top");

		BasicAttributes data_root = new BasicAttributes();
		data_root.put(objectclass);
		data_root.put(new BasicAttribute("ou", "Tiani-Spirit" ));
		data_root.put(new BasicAttribute("businessCategory","Healthcare provider"));

		BasicAttribute telephone = new BasicAttribute("telephoneNumber");
		telephone.add("+00 0 000 00 00 11");
		telephone.add("+00 0 000 00 00 13");
		data_root.put(telephone);
		data_root.put(new BasicAttribute("facsimileTelephoneNumber", "+00 0 000 00 00 99"));
		data_root.put(new BasicAttribute("street", "Example Street 1"));
		data_root.put(new BasicAttribute("postalCode", "0000"));
		data_root.put(new BasicAttribute("l", "Vienna"));
		data_root.put(new BasicAttribute("st", "Austria"));

		addLdapEntry(dctx, "ou=" + "Tiani-Spirit" + "," + parent_dn, data_root);

		return "ou=" + "Tiani-Spirit" + "," + parent_dn;
	}

	/**
	 * Copying keeps the source; both copy and move overloads default to including the source entry
	 * itself, not only its children.
	 */
	protected void copyEntries(LdapContext dctx, String sourceDN, String targetDN) throws NamingException, IOException {
		copyEntries(dctx, sourceDN, targetDN, false);
	}

	protected void copyEntries(LdapContext dctx, String sourceDN, String targetDN, boolean onlyChildNodes) throws NamingException, IOException {
		move(dctx, sourceDN, targetDN, false, onlyChildNodes);
	}

	/**
	 * Same as copying, followed by deletion of the source entry and its whole subtree.
	 */
	protected void moveEntries(LdapContext dctx, String sourceDN, String targetDN) throws NamingException, IOException {
		moveEntries(dctx, sourceDN, targetDN, false);
	}

	protected void moveEntries(LdapContext dctx, String sourceDN, String targetDN, boolean onlyChildNodes) throws NamingException, IOException {
		move(dctx, sourceDN, targetDN, true, onlyChildNodes);
	}

	/**
	 * Reads the whole source subtree, replays every entry as an add below targetDN in parent-first
	 * order, then deletes the source subtree when isMove is set. Example: source ou=a,dc=ex and
	 * target ou=b,dc=ex put child cn=x at cn=x,ou=a,ou=b,dc=ex, or at cn=x,ou=b,dc=ex with
	 * onlyChildNodes, which skips the source entry itself.
	 */
	private void move(LdapContext dctx, String sourceDN, String targetDN, boolean isMove, boolean onlyChildNodes) throws NamingException, IOException {
		NamingEnumeration<SearchResult> result = null;
		SearchControls ctls = new SearchControls();
		ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		result = dctx.search(sourceDN, "(objectclass=*)", ctls);

		// key is the reversed relative name, so that parents sort before their children
		HashMap<String, SearchResult> map = new HashMap<String, SearchResult>();
		while (result.hasMore()) {
			SearchResult sr = result.next();

			String sort_key = sr.getName();
			char[] chars = sort_key.toCharArray();
			StringBuffer buffer = new StringBuffer();

			// Reversing the characters makes a parent's key a prefix of each child's key, e.g.
			// ou=a and cn=x,ou=a become a=uo and a=uo,x=nc, so the TreeMap below yields the parent
			// first.
			for (int i = chars.length; i > 0; i--) {
				buffer.append(chars[i - 1]);
			}

			map.put(buffer.toString(), sr);
		}
		result.close();

		// The base entry's empty name becomes the empty key and sorts before everything else.
		TreeMap<String, SearchResult> sort = new TreeMap<String, SearchResult>(map);

		for (Iterator<Map.Entry<String, SearchResult>> it = sort.entrySet().iterator(); it.hasNext();) {
			SearchResult sr = (SearchResult) it.next().getValue();

			String rdn = sr.getName();

			// An empty relative name is the search base itself.
			if (rdn.length() == 0) {
				Attributes attributes = sr.getAttributes();
				
				if(onlyChildNodes)
					continue;
				
				// getNodeFromRDN keeps only the first RDN of sourceDN, so the base is recreated as
				// that single RDN under targetDN.
				addLdapEntry(dctx, getNodeFromRDN(sourceDN) + "," + targetDN, attributes);
			} else {
				Attributes attributes = sr.getAttributes();

				if (onlyChildNodes)
					addLdapEntry(dctx, rdn + "," + targetDN, attributes);
				else
					addLdapEntry(dctx, rdn + "," + getNodeFromRDN(sourceDN) + "," + targetDN, attributes);
			}
		}
		
		// Deletion runs only after every add succeeded, because a failing add throws before
		// reaching this point.
		if(isMove)
			removeLdapEntryAndSubtree(dctx, sourceDN);
	}

	public String getRootDN() {
		return connection.getLdapConfiguration().getRootDN();
	}

	public String getBaseDN() {
		return connection.getLdapConfiguration().getBaseDN();
	}

	public String getOrganizationRoot() {
		return connection.getOrganizationRoot();
	}

	/**
	 * Delegated to the connection object, so every handler holding that same object sees the
	 * change.
	 */
	public void setOrganizationRoot(String organisation_dn) {
		connection.setOrganizationRoot(organisation_dn);
	}

	/**
	 * Reads the namingContexts attribute returned by GetBaseDN and collects each of its values as
	 * a string.
	 */
	public String[] getBaseDNs(LdapContext dctx) throws NamingException {
		GetBaseDN action = new GetBaseDN(dctx);
		Attributes attributes = doAttributesAction(action);
		
		Enumeration<?> e = attributes.get("namingContexts").getAll();
		List<String> list = new ArrayList<String>();
		while (e.hasMoreElements()) {
			list.add((String) e.nextElement());
		}

		return (String[]) list.toArray(new String [0]);
	}
	
	/**
	 * Searches the whole subtree under the connection's actual base DN and returns the first key
	 * of the result, or null when nothing matches.
	 */
	protected String getDNForObjectclass(LdapContext dctx, String objectclass) throws NamingException {
		Hashtable<String, Attributes> result = getLdapEntries(dctx, "(objectclass=" + objectclass + ")");

		if (result == null || result.size() == 0)
			return null;

		return (String) result.keys().nextElement();
	}

	/**
	 * attribute_value is used as the search filter; the result is true when the subtree search
	 * under base_dn finds at least one entry.
	 */
	protected boolean isAttributeEntryExisting(LdapContext dctx, String base_dn, String attribute_value) throws NamingException {
		Hashtable<String, Attributes> exist = getLdapEntries(dctx, base_dn, attribute_value);
		
		if (exist == null)
			return false;
		
		if (exist.size() == 0)
			return false;
		
		return true;
	}
	
	/**
	 * Any failure of the lookup, including the NamingException getLdapEntry throws for a missing
	 * entry, is reported as false.
	 */
	protected boolean isEntryExisting(LdapContext dctx, LdapBaseObject ldap_object) {
		Attributes exist = null;

		try {
			exist = getLdapEntry(dctx, ldap_object.getDN());
		} catch (Exception e) {
			return false;
		}

		if (exist == null)
			return false;
		
		if (exist.size() == 0)
			return false;
		
		return true;
	}

	/**
	 * The overloads fill in defaults: the connection's actual base DN, subtree scope and null
	 * return attributes, which mergeReturnAttributes expands.
	 */
	public Hashtable<String, Attributes> getLdapEntries(LdapContext dctx, String attribute_value) throws NamingException {
		return getLdapEntries(dctx, connection.getActualBaseDN(), attribute_value);
	}

	public Hashtable<String, Attributes> getLdapEntries(LdapContext dctx, String search_base, String attribute_value) throws NamingException {
		return getLdapEntries(dctx, search_base, attribute_value, SearchControls.SUBTREE_SCOPE, null);
	}

	public Hashtable<String, Attributes> getLdapEntries(LdapContext dctx, String search_base, String attribute_value,
			int search_scope) throws NamingException {
		return getLdapEntries(dctx, search_base, attribute_value, search_scope, null);
	}

	public Hashtable<String, Attributes> getLdapEntries(LdapContext dctx, String search_base, String attribute_value,
			String[] return_attributes) throws NamingException {
		return getLdapEntries(dctx, search_base, attribute_value, SearchControls.SUBTREE_SCOPE, return_attributes);
	}

	/**
	 * Runs the search directly without a configured Subject, else as that Subject with a null
	 * access control context. Any exception is printed and rethrown as a NamingException carrying
	 * only its message, and a null result becomes an empty table.
	 */
	public Hashtable<String, Attributes> getLdapEntries(LdapContext dctx, String search_base, String attribute_value,
			int search_scope, String[] return_attributes) throws NamingException {
		GetEntriesAction action = new GetEntriesAction(dctx, search_base, attribute_value, search_scope,
				mergeReturnAttributes(return_attributes));
		Object o = null;

		try {
			if (connection.getLdapConfiguration().getSubject() == null) {
				o = action.run();
			}else{
				o = Subject.doAsPrivileged(connection.getLdapConfiguration().getSubject(), action, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NamingException(e.getMessage());
		}

		if (o == null)
			return new Hashtable<String, Attributes>();

		return (Hashtable<String, Attributes>) o;
	}

	/**
	 * LDAP returns operational attributes only when named, so the optional names are appended in
	 * both branches. Null or empty input gives the four optional names plus * for all user
	 * attributes; [cn] gives cn followed by the four names, with no * and no duplicate removal.
	 */
	private String[] mergeReturnAttributes(String[] return_attributes) {
		if (return_attributes == null || return_attributes.length == 0) {
			List<String> attributes = new ArrayList<String>();

			/** return attributes per default **/
			for (int i = 0; i < OptionalReturnAttributes.getOptionalAttributes().length; i++) {
				attributes.add(OptionalReturnAttributes.getOptionalAttributes()[i]);
			}
			attributes.add("*");

			return attributes.toArray(new String[] {});
		}

		List<String> attributes = new ArrayList<String>();

		for (int i = 0; i < return_attributes.length; i++) {
			attributes.add(return_attributes[i]);
		}

		for (int i = 0; i < OptionalReturnAttributes.getOptionalAttributes().length; i++) {
			attributes.add(OptionalReturnAttributes.getOptionalAttributes()[i]);
		}

		return attributes.toArray(new String[] {});
	}

	/**
	 * The same action runs twice: the first lookup must find the entry, the second, switched by
	 * returnOptionalAttributes, fetches the optional attributes, which are merged into the first
	 * result when present.
	 */
	public Attributes getLdapEntry(LdapContext dctx, String dn) throws NamingException {
		GetEntryAction action = new GetEntryAction(dctx, dn);
		Attributes a = doAttributesAction(action);

		if(a == null)
			throw new NamingException("Entry " + dn + " not found on ldap");
		
		action.returnOptionalAttributes(true);
		Attributes ao = doAttributesAction(action);

		if(ao != null)
			putOptionalToBasicAttributes(a, ao);

		return a;
	}

	/**
	 * Throws when the add reports false; otherwise merges what GetModificationAction reads for the
	 * new entry into the caller's attrs object and returns that same object.
	 */
	public Attributes addLdapEntry(LdapContext dctx, String rdn, Attributes attrs) throws NamingException {		
		AddEntryAction action = new AddEntryAction(dctx, rdn, attrs);
		Boolean b = doBooleanAction(action);

		if (!b) {
			throw new NamingException("Can not add entry " + rdn);
		}
		
		GetModificationAction action2 = new GetModificationAction(dctx, rdn);
		Attributes modification = doAttributesAction(action2);
		
		putOptionalToBasicAttributes(attrs, modification);
		
		return attrs;
	}

	/**
	 * When check_concurrency is set, the stored modifyTimestamp must first match the one in
	 * attributes. Each remaining attribute becomes a REPLACE item, leaving out entryCSN,
	 * modifiersName and modifyTimestamp so those read-back values are not written back.
	 */
	public Attributes modifyLdapEntry(LdapContext dctx, String rdn, Attributes attributes, boolean check_concurrency)
			throws NamingException, IOException, ConcurrentModificationException {
		if (check_concurrency)
			checkConcurrency(dctx, rdn, attributes);

		List<ModificationItem> list = new ArrayList<ModificationItem>();
		for (Enumeration<?> en = attributes.getAll(); en.hasMoreElements();) {
			Attribute attribute = (Attribute) en.nextElement();
			if (attribute.getID().equals("entryCSN") || attribute.getID().equals("modifiersName")
					|| attribute.getID().equals("modifyTimestamp"))
				continue;

			list.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attribute));
		}

		return modifyLdapEntry(dctx, rdn, (ModificationItem[]) list.toArray(new ModificationItem[] {}));
	}

	/**
	 * Returns only the modified attributes plus those read back by GetModificationAction, not the
	 * full entry.
	 */
	protected Attributes modifyLdapEntry(LdapContext dctx, String rdn, ModificationItem[] mods) throws NamingException,
			IOException {
		ModifyEntryAction action = new ModifyEntryAction(dctx, rdn, mods);
		Boolean b = doBooleanAction(action);

		if (!b) {
			throw new NamingException("Can not modify entry " + rdn);
		}

		Attributes attrs = new BasicAttributes();
		for (int i = 0; i < mods.length; i++) {
			attrs.put(mods[i].getAttribute());
		}
		
		GetModificationAction action2 = new GetModificationAction(dctx, rdn);
		Attributes modification = doAttributesAction(action2);
		
		putOptionalToBasicAttributes(attrs, modification);
		
		return attrs;
	}

	/**
	 * Opens a context without request controls for this one removal and closes it in finally, also
	 * when removal throws.
	 */
	public boolean removeLdapEntry(String rdn) throws NamingException, IOException {
		LdapContext dctx = null;

		try {
			dctx = connection.connect(null);
			return removeLdapEntry(dctx, rdn);
		} finally {
			if (dctx != null)
				dctx.close();
		}
	}

	public boolean removeLdapEntry(LdapContext dctx, String rdn) throws NamingException, IOException {
		RemoveEntryAction action = new RemoveEntryAction(dctx, rdn);
		return doBooleanAction(action);
	}

	/**
	 * move relies on this to delete the source after copying.
	 */
	public boolean removeLdapEntryAndSubtree(LdapContext dctx, String rdn) throws NamingException, IOException {
		RemoveEntryAndSubtreeAction action = new RemoveEntryAndSubtreeAction(dctx, rdn);
		return doBooleanAction(action);
	}

	public boolean removeSubtreeUnderLdapEntry(LdapContext dctx, String rdn) throws NamingException, IOException {
		RemoveSubtreeFromEntryAction action = new RemoveSubtreeFromEntryAction(dctx, rdn);
		return doBooleanAction(action);
	}

	/**
	 * Connection or close failures are printed and yield false; the context is closed in every
	 * case.
	 */
	public boolean fetchObjectClass(String object_class) {
		LdapContext dctx = null;

		try {
			dctx = connection.connect(null);
			return fetchObjectClass(dctx, object_class);
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (dctx != null) {
				try {
					dctx.close();
				} catch (NamingException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public boolean fetchObjectClass(LdapContext dctx, String object_class) throws NamingException {
		return true;
	}

	/**
	 * Without a Subject the action runs directly, otherwise through doAsPrivileged; any exception
	 * is rewrapped as a NamingException with its message.
	 */
	private Boolean doBooleanAction(PrivilegedExceptionAction<Boolean> action) throws NamingException {
		Boolean b = null;

		try {
			if (connection.getLdapConfiguration().getSubject() == null) {
				b = action.run();
			}else{
				b = Subject.doAsPrivileged(connection.getLdapConfiguration().getSubject(), action, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NamingException(e.getMessage());
		}

		return b;
	}

	/**
	 * Same dispatch as doBooleanAction; a null result is passed through for the caller to check.
	 */
	private Attributes doAttributesAction(PrivilegedExceptionAction<Attributes> action) throws NamingException {
		Attributes modification = null;
		
		try {
			if (connection.getLdapConfiguration().getSubject() == null) {
				modification = action.run();
			}else{
				modification = Subject.doAsPrivileged(connection.getLdapConfiguration().getSubject(), action, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new NamingException(e.getMessage());
		}
		
		return modification;
	}
	
	/**
	 * Attributes.put replaces an attribute with the same ID, so read-back values override those
	 * already in basic; null entries are skipped.
	 */
	private void putOptionalToBasicAttributes(Attributes basic, Attributes optional){
		Enumeration<?> en = optional.getAll();
		
		while (en.hasMoreElements()) {
			Attribute a = (Attribute) en.nextElement();
			
			if(a == null)
				continue;
			
			basic.put(a);
		}
	}

	/**
	 * Compares against a fresh read of the entry. The check passes when either side lacks
	 * modifyTimestamp or both attributes are equal; otherwise the thrown exception carries the
	 * currently stored attributes.
	 */
	private void checkConcurrency(LdapContext dctx, String rdn, Attributes new_attributes)
			throws ConcurrentModificationException, NamingException {
		Attributes actual_ldap_attributes = getLdapEntry(dctx, rdn);

		if (actual_ldap_attributes.get("modifyTimestamp") == null || new_attributes.get("modifyTimestamp") == null)
			return;

		if (actual_ldap_attributes.get("modifyTimestamp").equals(new_attributes.get("modifyTimestamp")))
			return;

		ConcurrentModificationException exception = new ConcurrentModificationException(
				"In the meantime this object was modified by an other user !");
		exception.setAttributes(actual_ldap_attributes);
		throw exception;
	}

	/**
	 * Drops the first RDN: cn=x,ou=a,dc=ex gives ou=a,dc=ex, and a name without a comma gives
	 * null.
	 */
	public String getParentFromRDN(String rdn) {
		int index = rdn.indexOf(",");

		if (index == -1)
			return null;

		return rdn.substring(index + 1, rdn.length());
	}

	/**
	 * Rebuilds the first RDN from the split on =: ou=a,dc=ex splits into ou, a,dc and ex, and
	 * cutting a,dc at its last comma gives ou=a. Input with fewer than two parts gives null.
	 */
	public String getNodeFromRDN(String rdn) {
		String[] rdnSplit = rdn.split("=");
		
		if(rdnSplit == null || rdnSplit.length == 0 || rdnSplit.length < 2)
			return null;
		
		String key = rdnSplit[0];
		String value = rdnSplit[1].substring(0, rdnSplit[1].lastIndexOf(","));
		
		return key + "=" + value;
	}

	/**
	 * Value after the first =: cn=John gives John, and a node with no = gives null.
	 */
	public String getNameFromNode(String cn) {
		int index = cn.indexOf("=");

		if (index == -1)
			return null;

		return cn.substring(index + 1, cn.length());
	}

	/**
	 * Takes the text after the first o=; without one, the text after the first = found 13
	 * characters past the marker, or after the name's first =. It is cut at the next comma and
	 * escaped \2C becomes a comma, so cn=u,o=A\2C B,dc=ex gives A, B.
	 */
	public String getOrganisationNameFromRDN(String rdn) {
		int index = rdn.indexOf("o=");
		String organisation = null;

		if (index == -1) {
			if(rdn.toUpperCase().indexOf("IHE-ITI-PWP") != -1){
				String organisation_dn = rdn.substring(rdn.toUpperCase().indexOf("IHE-ITI-PWP") + 13 , rdn.length());
				organisation = organisation_dn.substring(organisation_dn.indexOf("=") + 1, organisation_dn.length());
			}else{
				organisation = rdn.substring(rdn.indexOf("=") + 1, rdn.length());
			}
		}else{
			organisation = rdn.substring(index + 2, rdn.length());
		}

		String dn = organisation.substring(0, organisation.indexOf(","));

		dn = dn.replaceAll("\\\\2C", ",");
		dn = dn.replaceAll("\\\\2c", ",");

		return dn;
	}
	
	/**
	 * Returns the suffix from the first o=, else the text 13 characters past the marker, else the
	 * whole input: cn=u,o=A,dc=ex gives o=A,dc=ex.
	 */
	public String getOrganisationDNFromRDN(String rdn){
		int index = rdn.indexOf("o=");

		if (index == -1) {
			int marker = rdn.toUpperCase().indexOf("IHE-ITI-PWP");
			if (marker == -1)
				return rdn;
			return rdn.substring((marker + 13) , rdn.length());
		}
		
		return rdn.substring(index , rdn.length());
	}
	
	/**
	 * Copies this handler's Subject into the given configuration, which is modified, and builds a
	 * DIGEST-MD5 connection only for digest-md5. Null, anonym, simple and any other value get a
	 * simple connection, whose organisation root is the configuration's base DN.
	 */
	protected LdapConnection getRemoteLdapConnection(LdapConfiguration ldap_configuration) {
		LdapConnection ldap_connection = null;
		
		ldap_configuration.setSubject(getLdapConnection().getLdapConfiguration().getSubject());

		if (ldap_configuration.getAuthenticationMethod() == null) {
			ldap_connection = new SimpleLdapConnection(ldap_configuration);
		}else if (ldap_configuration.getAuthenticationMethod().equals("anonym") || ldap_configuration.getAuthenticationMethod().equals("simple")) {
			ldap_connection = new SimpleLdapConnection(ldap_configuration);
		} else if (ldap_configuration.getAuthenticationMethod().equals("digest-md5")) {
			ldap_connection = new DigestMD5LdapConnection(ldap_configuration);
		} else {
			ldap_connection = new SimpleLdapConnection(ldap_configuration);
		}
		ldap_connection.setOrganizationRoot(ldap_configuration.getBaseDN());
		
		return ldap_connection;
	}
}
