/*
 * Manages directory entries for users, organizer organizations, events and role groups over JNDI,
 * using the connection and entry helpers inherited from LdapActionHandler. Each public operation
 * opens its own LdapContext, runs one add, search, modify or delete, and closes the context in a
 * finally block, so calls share no connection state. Searches go through getEntries, which
 * combines an object class and a filter fragment into one query under a path relative to the base
 * DN. It then maps each hit to a typed object through an LdapObjectCreator. Updates go through
 * modifyEntry, which filters an object's attributes by exclude and include sets before sending
 * them; membership, password, photo and test kit changes are narrow calls into it.
 */
package com.lanbelor.ldap.user.covidstayfree;

import com.lanbelor.generalpurpose.stl.Log4jUtils;
import com.lanbelor.ldap.action.LdapActionHandler;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.ldap.objectclass.LdapBaseObject;
import com.lanbelor.ldap.objectclass.Structural;
import com.lanbelor.ldap.objectclass.core.GroupOfNames;
import com.lanbelor.ldap.objectclass.core.OrganizationalUnit;
import com.lanbelor.ldap.objectclass.interfaces.HasMember;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeKeycloakUser;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerEvent;
import com.lanbelor.ldap.user.covidstayfree.objectclass.CovidStayFreeOrganizerOrganization;
import com.lanbelor.ldap.user.exception.DuplicateUserUIDException;
import com.lanbelor.ldap.user.exception.WrongPasswordException;
import com.lanbelor.ldap.user.exception.WrongUserException;
import com.lanbelor.ldap.user.keycloak.SHA512;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The static DN constants are relative paths. Add methods append the base DN through
 * createDnFromBaseDn, and getEntries appends it to whatever search path it is given.
 */
public class CovidStayFreeLdapUserManager extends LdapActionHandler {

	private static final long serialVersionUID = -61850084236211461L;

	private static final Logger logger = LogManager.getLogger(CovidStayFreeLdapUserManager.class.getName());

	/**
	 * These object class names restrict searches to one entry type; role groups use the standard
	 * groupOfNames class.
	 */
	public static String OBJECT_CLASS_USER = "covidStayFreeKeycloakUser";
	public static String OBJECT_CLASS_ORGANIZER = "covidStayFreeOrganizerOrganization";
	public static String OBJECT_CLASS_EVENT = "covidStayFreeOrganizerEvent";
	public static String OBJECT_CLASS_GROUP = "groupOfNames";

	/**
	 * Relative tree: the organisation root splits into o=Organizer and o=Patient, each with
	 * ou=users and ou=roles; only the organizer side also has ou=organizations and ou=events. None
	 * of these constants contain the base DN.
	 */
	public static String DN_ROOT = "ou=organisation,ou=covidstayfree";
	public static String DN_ORGANIZER_ROOT = "o=Organizer," + DN_ROOT;
	public static String DN_ORGANIZER_ROLE = "ou=roles," + DN_ORGANIZER_ROOT;
	public static String DN_ORGANIZER_ORGANIZATION = "ou=organizations," + DN_ORGANIZER_ROOT;
	/**
	 * The %s placeholder is filled by createOrganizerDn through String.format with the
	 * organization's unique identifier.
	 */
	public static String DN_ORGANIZER_ORGANIZATION_ORGANIZER = "uniqueIdentifier=%s,"+ DN_ORGANIZER_ORGANIZATION;
	public static String DN_ORGANIZER_USER = "ou=users," + DN_ORGANIZER_ROOT;
	public static String DN_ORGANIZER_EVENT = "ou=events," + DN_ORGANIZER_ROOT;

	public static String DN_PATIENT_ROOT = "o=Patient," + DN_ROOT;
	public static String DN_PATIENT_USER = "ou=users," + DN_PATIENT_ROOT;
	public static String DN_PATIENT_ROLE = "ou=roles," + DN_PATIENT_ROOT;

	public static String ORGANIZER_ROLE_NAME_ADMIN = "OrganizerAdministrator";
	public static String ORGANIZER_ROLE_NAME_USER = "OrganizerUser";
	public static String PATIENT_ROLE_NAME_PATIENT = "Patient";

	/**
	 * This is the generalized time pattern. The static block pins it to UTC, so the Z part always
	 * prints +0000; updateUserPhoto uses it for jpegPhotoDate.
	 */
	public static SimpleDateFormat DATE_FORMAT_GENERALIZED_TIME = new SimpleDateFormat("yyyyMMddHHmmssZ");
	public static SimpleDateFormat DATE_FORMAT_GENERALIZED_DATE;
	/**
	 * This is a date-only pattern with no time zone set, so it formats in the JVM default zone.
	 */
	public static SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyyMMdd");

	static {
		DATE_FORMAT_GENERALIZED_TIME.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Each factory below is handed to getEntry or getEntries and wraps a search hit's relative
	 * name and attributes into the matching domain type.
	 */
	private static LdapObjectCreator<GroupOfNames> LDAP_OBJECT_CREATOR_GROUP_OF_NAMES = new LdapObjectCreator<GroupOfNames>() {

        @Override
        public GroupOfNames create(String rdn, Attributes entry) {
            return new GroupOfNames(rdn, entry);
        }
    };

    private static LdapObjectCreator<CovidStayFreeOrganizerOrganization> LDAP_OBJECT_CREATOR_ORGANIZER = new LdapObjectCreator<CovidStayFreeOrganizerOrganization>() {
		@Override
		public CovidStayFreeOrganizerOrganization create(String rdn, Attributes entry) {
			return new CovidStayFreeOrganizerOrganization(rdn, entry);
		}
	};

	private static LdapObjectCreator<CovidStayFreeOrganizerEvent> LDAP_OBJECT_CREATOR_EVENT = new LdapObjectCreator<CovidStayFreeOrganizerEvent>() {
		@Override
		public CovidStayFreeOrganizerEvent create(String rdn, Attributes entry) {
			return new CovidStayFreeOrganizerEvent(rdn, entry);
		}
	};

	private static LdapObjectCreator<CovidStayFreeKeycloakUser> LDAP_OBJECT_CREATOR_USER = new LdapObjectCreator<CovidStayFreeKeycloakUser>() {

		@Override
		public CovidStayFreeKeycloakUser create(String rdn, Attributes entry) {
			return new CovidStayFreeKeycloakUser(rdn, entry);
		}
	};

    /**
     * Used by getEntryForDn, where the entry type is not known in advance, so only the generic
     * Structural wrapper is built.
     */
    private static LdapObjectCreator<Structural> LDAP_OBJECT_CREATOR_STRUCTURAL = new LdapObjectCreator<Structural>() {

        @Override
        public Structural create(String rdn, Attributes entry) {
            return new Structural(rdn, entry);
        }
    };

	/**
	 * Manual check: configures Log4j from log4j.xml in the working directory, looks up one
	 * organizer by unique identifier, and prints it, plus its isEventBound flag when one is found.
	 */
	public static void main(String[] args) throws Exception {
		// Test
		Log4jUtils.configureFile(new File("log4j.xml"));

		CovidStayFreeLdapUserManager manager = new CovidStayFreeLdapUserManager();

		// Testet mit einer Organization:
		String organizerId = "aeed471e-612b-4f1a-96d0-5634fedb1582";

    	CovidStayFreeOrganizerOrganization organizerFromLdap =	manager.getOrganizerForUniqueIdentifier(organizerId);
     	System.out.println("Before:");
    	System.out.println(organizerFromLdap);
    	if(organizerFromLdap != null) {
    		System.out.println("getter: "+organizerFromLdap.isEventBound());
    	}
	}


	/**
	 * Builds an SSHA512 value from 8 fresh random salt bytes per call and the password taken as
	 * UTF-8. The SHA512.doSha512 result is Base64-encoded behind the {SSHA512} prefix. Because the
	 * salt is random, encoding the same password twice gives different strings, so a check must go
	 * through passwordMatch, which recovers the salt from the stored value.
	 */
	private static String encodePassword(final String pwd) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt = new byte[8];
		random.nextBytes(salt);

		// hash with salt
		final SHA512 sha = new SHA512();
		return "{SSHA512}" + Base64.getEncoder().encodeToString(sha.doSha512(pwd.getBytes("UTF-8"), salt));
	}

	/**
	 * Adds an organizational unit below the given parent DN, which is used as passed and not
	 * extended by the base DN. A DN already set on the object wins; otherwise the first OU value
	 * becomes the RDN, so getOU() must hold at least one value. The attributes returned by
	 * addLdapEntry are stored back through setModification.
	 */
	public void addOrganizationalUnit(OrganizationalUnit organizationalUnit, String dn) throws NamingException, IOException {
		LdapContext dctx = null;

		try {
            dctx = openConnection();

            if(organizationalUnit.getDN() == null) {
            	organizationalUnit.setDN("ou="+organizationalUnit.getOU()[0]+ "," + dn);
            }

            final Attributes modification = addLdapEntry(dctx, organizationalUnit.getDN(), organizationalUnit.getLdapAttributes());
            organizationalUnit.setModification(modification);
        } finally {
        	if (dctx != null) {
				dctx.close();
			}
        }
	}

	/**
	 * Replaces the plain password on the caller's user object with its SSHA512 encoding before
	 * writing, so the object holds the hash afterwards. Only the first password value is encoded
	 * and any further values are dropped. A null or empty password array fails with
	 * NamingException before any connection is opened.
	 */
	public CovidStayFreeKeycloakUser addEntryUser(final CovidStayFreeKeycloakUser user, final String dn) throws NamingException,
            DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		// Get password from user and encode password to SHA512
		String[] userPassword = user.getUserPassword();

		if(userPassword == null || userPassword.length == 0){
			throw new NamingException("Given user to add has no password!");
		}

		// Set userPassword to user object
		final String encodedPassword = encodePassword(userPassword[0]);
		user.setUserPassword(new String[] { encodedPassword }, null);

		return addEntry(user, dn);
	}

    /**
     * Patient users go under ou=users of the Patient branch and organizer users under the
     * Organizer branch; both paths are completed with the base DN.
     */
    public CovidStayFreeKeycloakUser addUserPatient(final CovidStayFreeKeycloakUser user) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException {
    	return addEntryUser(user, createDnFromBaseDn(DN_PATIENT_USER));
    }

    public CovidStayFreeKeycloakUser addUserOrganizer(final CovidStayFreeKeycloakUser user) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException {
        return addEntryUser(user, createDnFromBaseDn(DN_ORGANIZER_USER));
    }

    public boolean removeUser(CovidStayFreeKeycloakUser user) throws NamingException, IOException {
        return removeEntry(user.getDN());
    }

    /**
     * Deletes by the object's DN, so the object must already carry one; the string overload
     * rejects a null or empty DN.
     */
    public boolean removeEntry(Structural ldapObject) throws NamingException, IOException {
        return removeEntry(ldapObject.getDN());
    }

    /**
     * Rejects a null or empty DN with NamingException before connecting. Otherwise it opens a
     * context only for this deletion and returns the inherited helper's result.
     */
    public boolean removeEntry(String dn) throws NamingException, IOException {
    	if(dn != null && !dn.isEmpty()) {
            LdapContext dctx = null;

            try {
                dctx = openConnection();

                return removeEntry(dctx, dn);
            } finally {
        		if(dctx != null) {
        			dctx.close();
        		}
        	}
    	} else {
    		throw new NamingException("DN of entry to remove is empty or null");
    	}
	}

    /**
     * Delegates to the inherited removeLdapEntryAndSubtree on the context that is already open;
     * the caller owns dctx and closes it.
     */
    private boolean removeEntry(LdapContext dctx, String dn) throws NamingException, IOException {

    	final boolean removed = removeLdapEntryAndSubtree(dctx, dn);

    	return removed;
	}

    /**
     * Defaults the object class to covidStayFreeKeycloakUser. With filter (uniqueIdentifier=u1)
     * the query becomes (&(objectClass=covidStayFreeKeycloakUser)(uniqueIdentifier=u1)). Returns
     * null when nothing matches and throws when more than one entry does.
     */
    public CovidStayFreeKeycloakUser getUserFor(String dnSearch, String filter) throws Exception {
        return getUserFor(dnSearch, OBJECT_CLASS_USER, filter);
    }

    public CovidStayFreeKeycloakUser getUserFor(String dnSearch, String objectClass, String filter) throws Exception {
        return getEntry(dnSearch, objectClass, filter, LDAP_OBJECT_CREATOR_USER);
    }

	/**
	 * List variant: every match is returned, and an empty list when there is none.
	 */
	public List<CovidStayFreeKeycloakUser> getUsersFor(String dnSearch, String filter) throws WrongUserException, NamingException, IOException {
        return getUsersFor(dnSearch, OBJECT_CLASS_USER, filter);
    }

	public List<CovidStayFreeKeycloakUser> getUsersFor(final String dnSearch, final String objectClass, final String filter) throws WrongUserException, NamingException, IOException {
        return getEntries(dnSearch, objectClass, filter, LDAP_OBJECT_CREATOR_USER);
    }

    public CovidStayFreeKeycloakUser getUserForUniqueIdentifier(String dnSearch, String value) throws Exception {
    	return getUserFor(dnSearch, createFilterString("uniqueIdentifier", value));
	}

    /**
     * Searches from DN_ROOT, so both the Organizer and Patient branches are covered; a match in
     * each branch makes getEntry throw.
     */
    public CovidStayFreeKeycloakUser getUserForUniqueIdentifier(String value) throws Exception {
        return getUserFor(DN_ROOT, createFilterString("uniqueIdentifier", value));
    }

    public CovidStayFreeKeycloakUser getUserForEmail(String dnSearch, String value) throws Exception {
    	return getUserFor(dnSearch, createFilterString("mail", value));
	}

    /**
     * Matches on the username attribute, with the value escaped by createFilterString.
     */
    public CovidStayFreeKeycloakUser getUserForUserName(String dnSearch, String value) throws Exception {
		return getUserFor(dnSearch, createFilterString("username", value));
	}

	/**
	 * The two fragments are placed side by side and getEntries ANDs them with the object class,
	 * e.g. (&(objectClass=covidStayFreeKeycloakUser)(uniqueIdentifier=u1)(memberOf=<orgDn>)). The
	 * user must therefore have the identifier and list the given organization DN in memberOf.
	 */
	public CovidStayFreeKeycloakUser getUserForUniqueIdentifierAndOrganization(String dnSearch, String uniqueIdentifier, String dnOrganization) throws Exception {
        return getUserFor(dnSearch, createFilterString("uniqueIdentifier", uniqueIdentifier) + createFilterString("memberOf", dnOrganization));
    }

	public CovidStayFreeKeycloakUser getUserForTestKitId(String dnSearch, String value) throws Exception {
		return getUserFor(dnSearch, createFilterString("testKitId", value));
	}

    /**
     * Returns an empty list without searching when no identifiers are given. Several identifiers
     * are OR-ed, so ids a and b give (|(uniqueIdentifier=a)(uniqueIdentifier=b)) followed by the
     * memberOf fragment, which getEntries ANDs with the object class: any listed user who is also
     * in the organization.
     */
    public List<CovidStayFreeKeycloakUser> getUsersForUniqueIdentifierAndOrganization(String dnSearch, List<String> uniqueIdentifiers, String dnOrganization) throws Exception {
		if(uniqueIdentifiers == null || uniqueIdentifiers.isEmpty()) {
			return new ArrayList<>(0);
		}
		return getUsersFor(dnSearch, createFilterString("uniqueIdentifier", uniqueIdentifiers, "|") + createFilterString("memberOf", dnOrganization));
	}

    public List<CovidStayFreeKeycloakUser> getUsersOrganizerForUniqueIdentifierAndOrganization(List<String> uniqueIdentifiers, String dnOrganization) throws Exception {
		return getUsersForUniqueIdentifierAndOrganization(DN_ORGANIZER_USER, uniqueIdentifiers, dnOrganization);
	}

    /**
     * Takes a complete filter fragment that is inserted as given; only the value-based lookups
     * below escape their input through createFilterString.
     */
    public CovidStayFreeKeycloakUser getUserPatientFor(String filter) throws Exception {
        return getUserFor(DN_PATIENT_USER, filter);
    }

	public CovidStayFreeKeycloakUser getUserPatientForUniqueIdentifier(final String value) throws Exception {
        return getUserForUniqueIdentifier(DN_PATIENT_USER, value);
    }

	public CovidStayFreeKeycloakUser getUserPatientForUsername(final String value) throws Exception {
        return getUserForUserName(DN_PATIENT_USER, value);
    }

	public CovidStayFreeKeycloakUser getUserPatientForEmail(final String value) throws Exception {
        return getUserForEmail(DN_PATIENT_USER, value);
    }

	public CovidStayFreeKeycloakUser getUserPatientForTestKitId(String value) throws Exception {
		return getUserForTestKitId(DN_PATIENT_USER, value);
	}

    /**
     * Same as the patient variant, but the search is limited to ou=users of the Organizer branch.
     */
    public CovidStayFreeKeycloakUser getUserOrganizerFor(final String filter) throws Exception {
        return getUserFor(DN_ORGANIZER_USER, filter);
    }

    public CovidStayFreeKeycloakUser getUserOrganizerForUniqueIdentifier(final String value) throws Exception {
    	return getUserForUniqueIdentifier(DN_ORGANIZER_USER, value);
	}

    public CovidStayFreeKeycloakUser getUserOrganizerForUsername(final String value) throws Exception {
    	return getUserForUserName(DN_ORGANIZER_USER, value);
	}

    public CovidStayFreeKeycloakUser getUserOrganizerForEmail(final String value) throws Exception {
    	return getUserForEmail(DN_ORGANIZER_USER, value);
    }

    public CovidStayFreeKeycloakUser getUserOrganizerForUniqueIdentifierAndOrganizer(String uniqueIdentifier, String dnOrganizer) throws Exception {
    	return getUserForUniqueIdentifierAndOrganization(DN_ORGANIZER_USER, uniqueIdentifier, dnOrganizer);
    }

    /**
     * Takes the membership DN from the organizer object, which must not be null.
     */
    public CovidStayFreeKeycloakUser getUserOrganizerForUniqueIdentifierAndOrganizer(String uniqueIdentifier, CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return getUserForUniqueIdentifierAndOrganization(DN_ORGANIZER_USER, uniqueIdentifier, organizer.getDN());
    }

    /**
     * Returns organizer users whose memberOf holds the organization's DN; patient users are never
     * searched here.
     */
    public List<CovidStayFreeKeycloakUser> getUsersForOrganizer(final String dnOrganizer) throws WrongUserException, NamingException, IOException {
    	return getUsersFor(DN_ORGANIZER_USER, createFilterString("memberOf", dnOrganizer));
    }

    public List<CovidStayFreeKeycloakUser> getUsersForOrganizer(final CovidStayFreeOrganizerOrganization organizer) throws WrongUserException, NamingException, IOException {
    	return getUsersForOrganizer(organizer.getDN());
    }

    /**
     * Same memberOf lookup, with an event DN, because users added to an event become member values
     * on the event entry.
     */
    public List<CovidStayFreeKeycloakUser> getUsersForEvent(String dnEvent) throws WrongUserException, NamingException, IOException {
    	return getUsersFor(DN_ORGANIZER_USER, createFilterString("memberOf", dnEvent));
    }

    public List<CovidStayFreeKeycloakUser> getUsersForEvent(final CovidStayFreeOrganizerEvent event) throws WrongUserException, NamingException, IOException {
    	return getUsersForEvent(event.getDN());
    }

    protected String createOrganizerUserDn(String organizer){
    	return String.format(DN_ORGANIZER_USER, organizer);
    }

    /**
     * Fills the %s of DN_ORGANIZER_ORGANIZATION_ORGANIZER. For id abc the result is
     * uniqueIdentifier=abc,ou=organizations,o=Organizer,ou=organisation,ou=covidstayfree, still
     * without the base DN.
     */
    protected String createOrganizerDn(String organizer){
    	return String.format(DN_ORGANIZER_ORGANIZATION_ORGANIZER, organizer);
    }

	/**
	 * Follows the addEntry flow without debug logging. A DN already set on the organizer is kept;
	 * otherwise createDN derives it from dn, which is used as passed. The returned object is the
	 * one passed in, now carrying the attributes the directory returned.
	 */
	public CovidStayFreeOrganizerOrganization addOrganizer(final CovidStayFreeOrganizerOrganization organizer, final String dn) throws NamingException,
            DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
        LdapContext dctx = null;

        try {
            dctx = openConnection();

            if(organizer.getDN() == null) {
            	organizer.createDN(dn);
            }

            final Attributes modification = addLdapEntry(dctx, organizer.getDN(), organizer.getLdapAttributes());
            organizer.setModification(modification);

            return organizer;
        } finally {
        	if (dctx != null) {
				dctx.close();
			}
        }
	}

	/**
	 * Places the organization under ou=organizations of the Organizer branch, completed with the
	 * base DN.
	 */
	public CovidStayFreeOrganizerOrganization addOrganizer(CovidStayFreeOrganizerOrganization organizer) throws NamingException,
			DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

		final CovidStayFreeOrganizerOrganization organizationAdded = addEntry(organizer, createDnFromBaseDn(DN_ORGANIZER_ORGANIZATION));

		return organizationAdded;
	}

	/**
	 * Falls back to the connection's actual base DN only when baseDn is null; an empty string is
	 * returned unchanged.
	 */
	protected String getBaseDnToUse(String baseDn){
		String baseDnToUse = baseDn;
    	if(baseDnToUse == null) {
    		baseDnToUse = getLdapConnection().getActualBaseDN();
    	}

    	return baseDnToUse;
    }


    /**
     * Appends the inherited base DN after a comma, turning a relative constant such as
     * DN_PATIENT_USER into the full parent DN that add methods need.
     */
    protected String createDnFromBaseDn(String dn){
		return dn + "," + getBaseDN();
	}

	/**
	 * Adds the event with no organization, so whatever owner the event already has stays as it is.
	 */
	public CovidStayFreeOrganizerEvent addEvent(final CovidStayFreeOrganizerEvent event) throws NamingException,
	            DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {

		return addEvent(event, null);
	}

    /**
     * Sets the owner to the organization's DN only when the event has none yet; an owner that is
     * already set is kept. The event is stored under ou=events of the Organizer branch.
     */
    public CovidStayFreeOrganizerEvent addEvent(final CovidStayFreeOrganizerEvent event, final CovidStayFreeOrganizerOrganization organization) throws NamingException,
            DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
    	if(organization != null && (event.getOwner() == null || event.getOwner().isEmpty())) {
    		event.setOwner(organization.getDN());
    	}

        return addEntry(event, createDnFromBaseDn(DN_ORGANIZER_EVENT));
    }

    /**
     * Produces the same AND shape that getEntries builds inline, e.g. class groupOfNames with
     * filter (name=Patient) gives (&(objectClass=groupOfNames)(name=Patient)). The filter must
     * already be one or more parenthesised fragments.
     */
    protected String createLdapQueryString(final String objectClass, final String filter){
		return "(&(objectClass=" + objectClass +")" + filter + ")";
	}

    /**
     * Only the value is escaped, not the attribute name. For value a*b the result is (mail=a\2ab),
     * so the star is matched literally instead of acting as a wildcard.
     */
    protected String createFilterString(final String atrribute, final String value){
		return "(" + atrribute + "=" + escapeFilterValue(value) + ")";
	}

    // Escapes the characters with special meaning in LDAP search filters (RFC 4515)
    private String escapeFilterValue(final String value){
    	// Null is returned as is. Every other character is copied unless it is one of the five
    	// specials, so (x) becomes \28x\29. A backslash in the input becomes \5c and is not read
    	// again as the start of an escape.
    	if(value == null) {
    		return null;
    	}

    	StringBuilder escaped = new StringBuilder(value.length());
    	for(char current: value.toCharArray()) {
    		switch(current) {
    			case '\\':
    				escaped.append("\\5c");
    				break;
    			case '*':
    				escaped.append("\\2a");
    				break;
    			case '(':
    				escaped.append("\\28");
    				break;
    			case ')':
    				escaped.append("\\29");
    				break;
    			case '\0':
    				escaped.append("\\00");
    				break;
    			default:
    				escaped.append(current);
    		}
    	}

    	return escaped.toString();
    }

    /**
     * Returns null for a null or empty list. One value gives a plain fragment with no operator.
     * Two or more are wrapped as (op...) only when booleanOperator is given, e.g. | with a and b
     * gives (|(attr=a)(attr=b)); several values with a null operator give null.
     */
    protected String createFilterString(String atrribute, List<String> values, String booleanOperator){
    	String filter = null;

    	if(values != null && !values.isEmpty()){
	    	if(values.size() == 1) {
	    		filter = createFilterString(atrribute, values.get(0));
	    	} else if(booleanOperator != null) {
	    		filter = "";
	    		// Each fragment is escaped by the single-value overload and appended in list
	    		// order.
	    		for(String currentValue: values) {
	    			filter += createFilterString(atrribute, currentValue);
	    		}

	    		filter = "("+booleanOperator+filter+")";
	    	}
    	}

    	return filter;
	}

	/**
	 * Common add path. It keeps a DN already set, otherwise createDN derives one from the parent
	 * dn; it then writes getLdapAttributes through addLdapEntry and stores the returned attributes
	 * on the object. The context is closed even when the add throws.
	 */
	protected <T extends Structural> T addEntry(final T ldapObject, final String dn) throws NamingException,
            DuplicateUserUIDException, NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
        LdapContext dctx = null;

        try {
            dctx = openConnection();

            if(ldapObject.getDN() == null) {
            	ldapObject.createDN(dn);
            }

            logger.debug("Add entry:");
            logger.debug(ldapObject);

            final Attributes modification = addLdapEntry(dctx, ldapObject.getDN(), ldapObject.getLdapAttributes());
            ldapObject.setModification(modification);

            return ldapObject;

        } finally {
        	if (dctx != null) {
				dctx.close();
			}
        }
	}

    /**
     * Role groups are created under the roles container of their branch, completed with the base
     * DN.
     */
    protected GroupOfNames addRolePatient(final GroupOfNames role) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException {
    	return addRole(role, createDnFromBaseDn(DN_PATIENT_ROLE));
    }

    protected GroupOfNames addRoleOrganizer(final GroupOfNames role) throws NoSuchAlgorithmException,
            UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException {
    	return addRole(role, createDnFromBaseDn(DN_ORGANIZER_ROLE));
    }

    /**
     * Mutates the passed role before writing it under dn, which callers supply already completed
     * with the base DN.
     */
    protected GroupOfNames addRole(GroupOfNames role, final String dn) throws NoSuchAlgorithmException,
	            UnsupportedEncodingException, NamingException, DuplicateUserUIDException, IOException {
        // Group of Names object class needs to have an entry in member attribute
        // Therefore, add dummy entry to member attribute
	    if(role.getMember() == null || role.getMember().length == 0) {
	    	role.addMember("cn=dummyMemberToBeNotEmpty");
	    }

		return addEntry(role, dn);
	}

    /**
     * Central update path. It builds one ModificationItem for each attribute in attributesToModify
     * that survives filtering, sends them all in one modifyLdapEntry call on a fresh context, and
     * stores the returned attributes on the object. Exclusion is tested before inclusion, so a
     * name in both sets is dropped. A null or blank DN fails with IllegalArgumentException before
     * any connection is opened.
     */
    public <T extends Structural> T modifyEntry(T ldapObjectToModify, BasicAttributes attributesToModify, final int modificationOperation, HashSet<String> attributesToExclude,
            HashSet<String> attributesToInclude) throws NamingException, IOException, ConcurrentModificationException, WrongUserException {
    	String dnOfObjectToModify = ldapObjectToModify.getDN();

    	logger.debug("dnOfObjectToModify: " + dnOfObjectToModify);

    	if(dnOfObjectToModify == null || dnOfObjectToModify.trim().isEmpty()) {
    		throw new IllegalArgumentException("Object to modify does not have a DN!");
    	}

    	// The three operational attributes are always excluded. When the caller passes null, a new
    	// set is created; otherwise the caller's set is extended in place.
    	attributesToExclude = addValuesToSet(attributesToExclude, "entryCSN", "modifiersName", "modifyTimestamp");

    	if(logger.isDebugEnabled()) {
    		if(attributesToExclude != null) {
    			logger.debug("attributesToExclude.size(): " + attributesToExclude.size());
    		} else {
    			logger.debug("attributesToExclude.size(): null");
    		}

    		if(attributesToInclude != null) {
    			logger.debug("attributesToInclude.size(): " + attributesToInclude.size());
    		} else {
    			logger.debug("attributesToInclude.size(): null");
    		}
    	}

        LdapContext dctx = null;

        try {
            List<ModificationItem> list = new ArrayList<>();

            Attribute attribute = null;
            Enumeration<? extends Attribute> en = attributesToModify.getAll();

            while (en.hasMoreElements()) {
                attribute = (Attribute) en.nextElement();

                logger.debug("Attribute to modify: " +attribute.getID());

                // If attribute to modify is in exclude list -> exclude it!
                if(attributesToExclude != null && !attributesToExclude.isEmpty() && attributesToExclude.contains(attribute.getID())) {
                	logger.debug("Found in ExludeList -> exclude it!");
                	continue;
                }

                // With a non-empty include set, only the listed attributes are sent and all others
                // are skipped. Without one, every attribute that is not excluded is sent.
                if(attributesToInclude != null && !attributesToInclude.isEmpty()) {
                	// If attribute to modify is not in include list -> exclude it!
                	if(attributesToInclude.contains(attribute.getID())) {
                		logger.debug("Found in IncludeList -> include it!");

                		//when ModificationOperation==DEL_ATTRIBUTE --> Do not send Attribute data --> Therefor use new BasicAttribute with only ID! Without atrribute data!
                        list.add(new ModificationItem(modificationOperation, modificationOperation == DirContext.REMOVE_ATTRIBUTE ? new BasicAttribute(attribute.getID()) : attribute));
                	} else {
                		logger.debug("Not found in IncludeList -> exclude it!");
                	}
                	// Skips the general add below, so an included attribute is not listed twice.
                	continue;
                }

                logger.debug("Add");
                // Without an include set, REMOVE_ATTRIBUTE sends the attribute together with its
                // values, so only those values are deleted; modifyMemberOfGroup relies on this to
                // drop single members.
                list.add(new ModificationItem(modificationOperation, attribute));
            }

            if (logger.isDebugEnabled()) {
                logger.debug("ModificationItems:");
                for (ModificationItem current : list) {
                	logger.debug("AttributeName: " + current.getAttribute().getID());
            		if (current.getAttribute().size() > 0) {
                        logger.debug("AttributeValue: " + current.getAttribute().get());
                        logger.debug("AttributeValueClass: " + current.getAttribute().get().getClass().getName());
                    }

                    logger.debug("ModificationOperation: " + current.getModificationOp());
                }
            }

            logger.debug("Start to modify");

            // The context is opened only after filtering and logging, so no connection is held
            // while the item list is built.
            dctx = openConnection();

            // All items go to the directory in a single request, in the enumeration order of
            // attributesToModify.
            final Attributes modification = modifyLdapEntry(dctx, dnOfObjectToModify, (ModificationItem[]) list.toArray(new ModificationItem[0]));

            if (logger.isDebugEnabled()) {
            	Enumeraton : {
            		Enumeration<? extends Attribute> enumeraton = modification.getAll();

                    while (enumeraton.hasMoreElements()) {
                        attribute = enumeraton.nextElement();

                        logger.debug("Id: " + attribute.getID());

                        if (attribute.size() > 0) {
                            logger.debug("Value: " + attribute.get());
                        }
                    }

            	}

            }

            // setModification receives what modifyLdapEntry returned; the debug block above lists
            // those IDs and first values.
            ldapObjectToModify.setModification(modification);

            return ldapObjectToModify;
        } finally {
        	if (dctx != null) {
				dctx.close();
			}
        }
	}

	/**
	 * Wraps the single DN in a fixed-size list; the group changes only through its member
	 * attribute.
	 */
	protected <T extends Structural & HasMember> T addMemberToGroup(String dnOfMember, final T group) throws Exception {
		return addMemberToGroup(Arrays.asList(dnOfMember), group);
    }

    /**
     * ADD_ATTRIBUTE appends the DNs to the existing member values.
     */
    protected <T extends Structural & HasMember> T addMemberToGroup(List<String> dnOfMember, final T group) throws Exception {
    	return modifyMemberOfGroup(dnOfMember, group, DirContext.ADD_ATTRIBUTE);
    }

    protected <T extends Structural & HasMember> T replaceMemberForGroup(String dnOfMember, final T group) throws Exception {
    	return replaceMemberForGroup(Arrays.asList(dnOfMember), group);
    }

    /**
     * REPLACE_ATTRIBUTE sets member to exactly the given DNs, dropping all earlier members.
     */
    protected <T extends Structural & HasMember> T replaceMemberForGroup(List<String> dnOfMember, final T group) throws Exception {
    	return modifyMemberOfGroup(dnOfMember, group, DirContext.REPLACE_ATTRIBUTE);
    }


    protected <T extends Structural & HasMember> T removeMemberFromGroup(String dnOfMember, final T group) throws Exception {
		return removeMemberFromGroup(Arrays.asList(dnOfMember), group);
    }

    /**
     * REMOVE_ATTRIBUTE with values deletes only the given DNs and leaves other members in place.
     */
    protected <T extends Structural & HasMember> T removeMemberFromGroup(List<String> dnOfMember, final T group) throws Exception {
    	return modifyMemberOfGroup(dnOfMember, group, DirContext.REMOVE_ATTRIBUTE);
    }

    /**
     * The single-DN form rejects a null or empty DN with a plain Exception before building its
     * one-element list.
     */
    protected <T extends Structural & HasMember> T modifyMemberOfGroup(String dnOfMember, final T group, final int modificationOperation) throws Exception {
    	if(dnOfMember != null && !dnOfMember.isEmpty()) {
    		List<String> dnOfMembers = new ArrayList<>(1);
    		dnOfMembers.add(dnOfMember);

    		return modifyMemberOfGroup(dnOfMembers, group, modificationOperation);
		} else {
			throw new Exception("Given DN to modify members of Group is NULL or EMPTY!");
		}
    }

    /**
     * Collects every DN as a value of one member attribute, so one request covers them all; a null
     * or empty list throws. No exclude or include set is passed, so only the three operational
     * attributes are filtered and member always goes through.
     */
    protected <T extends Structural & HasMember> T modifyMemberOfGroup(List<String> dnOfMembers, final T group, final int modificationOperation) throws Exception {
    	if(dnOfMembers != null && !dnOfMembers.isEmpty()) {
    		Attribute memberToModify = new BasicAttribute("member");

    		for(String currentMemberToAdd:dnOfMembers) {
    			memberToModify.add(currentMemberToAdd);
    		}

    		BasicAttributes attributesToModify = new BasicAttributes();
    		attributesToModify.put(memberToModify);

    		return modifyEntry(group, attributesToModify, modificationOperation, null, null);

		} else {
			throw new Exception("Given DNs to modify members of Group is NULL or EMPTY!");
		}
    }

    public GroupOfNames addUserToRole(final CovidStayFreeKeycloakUser user, final GroupOfNames role) throws Exception {
    	return addMemberToGroup(user.getDN(), role);
    }

    public GroupOfNames removeUserFromRole(final CovidStayFreeKeycloakUser user, final GroupOfNames role) throws Exception {
    	return removeMemberFromGroup(user.getDN(), role);
    }

    public CovidStayFreeOrganizerEvent addUserToEvent(final CovidStayFreeKeycloakUser user, final CovidStayFreeOrganizerEvent event) throws Exception {
    	return addMemberToGroup(user.getDN(), event);
    }

    /**
     * The DNs come from createDnListFromLdapObjects, which returns null for a null or empty list;
     * modifyMemberOfGroup then throws.
     */
    public CovidStayFreeOrganizerEvent addUserToEvent(final List<CovidStayFreeKeycloakUser> users, final CovidStayFreeOrganizerEvent event) throws Exception {
    	return addMemberToGroup(createDnListFromLdapObjects(users), event);
    }

    /**
     * Replaces the event's whole member list with exactly these users' DNs.
     */
    public CovidStayFreeOrganizerEvent replaceUsersForEvent(final List<CovidStayFreeKeycloakUser> users, final CovidStayFreeOrganizerEvent event) throws Exception {
    	return replaceMemberForGroup(createDnListFromLdapObjects(users), event);
    }

    public CovidStayFreeOrganizerEvent removeUserFromEvent(final CovidStayFreeKeycloakUser user, final CovidStayFreeOrganizerEvent event) throws Exception {
    	return removeMemberFromGroup(user.getDN(), event);
    }

    /**
     * Single-result wrapper over getEntries. It returns null when nothing is found and the entry
     * when exactly one is; two or more raise a plain Exception. The empty list created first is
     * replaced by the search result straight away.
     */
    public <T extends Structural> T getEntry(String dn, String objectClass, String filter, LdapObjectCreator<T> ldapObjectCreator) throws Exception {
    	List<T> foundEntriesToReturn = new ArrayList<>(0);

    	foundEntriesToReturn = getEntries(dn, objectClass, filter, ldapObjectCreator);

		if(foundEntriesToReturn != null && !foundEntriesToReturn.isEmpty()) {
			if(foundEntriesToReturn.size() > 1) {
				throw new Exception("Multiple entries have been found!");
			} else {
				return foundEntriesToReturn.get(0);
			}
		}

		return null;
    }

    /**
     * Builds the query from objectClass and filter, then searches below dn plus the base DN, so dn
     * must be relative. Results arrive in a Hashtable keyed by relative name, and its enumeration
     * order is not defined, so the order of the returned list is arbitrary.
     */
    public <T extends Structural> List<T> getEntries(String dn, String objectClass, String filter, LdapObjectCreator<T> ldapObjectCreator) throws WrongUserException, NamingException, IOException {
    	List<T> foundEntriesToReturn = new ArrayList<>(0);

    	final String queryString;

    	// Cases: a class alone gives (objectClass=X); a class and a filter give
    	// (&(objectClass=X)filter); no class with a filter skips to the else branch and uses the
    	// filter as is; neither returns an empty list without searching.
    	if(objectClass != null && !objectClass.isEmpty() || filter == null || filter.isEmpty()){
			if(objectClass != null && !objectClass.isEmpty() && (filter == null || filter.isEmpty())) {
				queryString = "(objectClass=" + objectClass + ")";
			} else if(objectClass != null && !objectClass.isEmpty() && (filter != null && !filter.isEmpty())){
				queryString = "(&(objectClass=" + objectClass +")" + filter + ")";
			} else {
				return foundEntriesToReturn;
			}
		} else {
			queryString = filter;
		}

    	logger.debug("queryString: " + queryString);
    	logger.debug("searchDn: " + dn + "," + getBaseDN());

        LdapContext dctx = null;

        try {
            dctx = openConnection();

            Hashtable<String, Attributes> foundEntries = getLdapEntries(dctx, dn + "," + getBaseDN(), queryString);

            // A null or empty search result returns the empty list early, inside the try, so the
            // context is still closed.
            if(foundEntries == null || foundEntries.size() == 0) {
            	return foundEntriesToReturn;
            }

            Enumeration<String> enumeraton = foundEntries.keys();

            while (enumeraton.hasMoreElements()) {
                String rdn = enumeraton.nextElement();

                Attributes attrs = foundEntries.get(rdn);

                // Debug only: logs each attribute ID together with the Java class of every one of
                // its values.
                if (logger.isDebugEnabled()) {
                	{
                		NamingEnumeration<Attribute> ne = (NamingEnumeration<Attribute>) attrs.getAll();

                		while (ne.hasMoreElements()) {
                			Attribute attribute = (Attribute) ne.nextElement();

                			if (attribute != null) {
                				NamingEnumeration<?> value_ne = null;

                				try {
                					value_ne = attribute.getAll();
                				} catch (Exception e) {

                				}

                				if (value_ne != null) {
                					while (value_ne.hasMoreElements()) {
                						logger.debug(attribute.getID() + ": " + value_ne.nextElement().getClass() + "\n");
                					}
                				}
                			}

                		}
                	}

                }

                // The creator maps the relative name and attributes to the caller's type; no type
                // check happens here, so the query alone decides what comes back.
                T createdObject = ldapObjectCreator.create(rdn, attrs);
                foundEntriesToReturn.add(createdObject);
            }

        	return foundEntriesToReturn;
        } finally {
        	if (dctx != null) {
				dctx.close();
			}
        }
    }

    /**
     * Looks up a groupOfNames by its name attribute below dn, which is relative to the base DN;
     * more than one match throws.
     */
    public GroupOfNames getRoleForName(String dn, String name) throws Exception {
    	return getEntry(dn, OBJECT_CLASS_GROUP, createFilterString("name", name), LDAP_OBJECT_CREATOR_GROUP_OF_NAMES);
	}

    public GroupOfNames getRolePatientForName(String name) throws Exception {
		return getEntry(DN_PATIENT_ROLE, OBJECT_CLASS_GROUP, createFilterString("name", name), LDAP_OBJECT_CREATOR_GROUP_OF_NAMES);
	}

    /**
     * A null filter with an object class lists every groupOfNames in the Patient roles container.
     */
    public List<GroupOfNames> getRolesPatient() throws Exception {
		return getEntries(DN_PATIENT_ROLE, OBJECT_CLASS_GROUP, null, LDAP_OBJECT_CREATOR_GROUP_OF_NAMES);
	}

    public GroupOfNames getRoleOrganizerForName(String name) throws Exception {
		return getEntry(DN_ORGANIZER_ROLE, OBJECT_CLASS_GROUP, createFilterString("name", name), LDAP_OBJECT_CREATOR_GROUP_OF_NAMES);
	}

    public List<GroupOfNames> getRolesOrganizer() throws Exception {
		return getEntries(DN_ORGANIZER_ROLE, OBJECT_CLASS_GROUP, null, LDAP_OBJECT_CREATOR_GROUP_OF_NAMES);
	}

    /**
     * Membership is stored as member values on the organization entry. Users and events are both
     * added this way, and the organizer lookups query the memberOf side.
     */
    public CovidStayFreeOrganizerOrganization addUserToOrganizer(final CovidStayFreeKeycloakUser user, final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return addMemberToGroup(user.getDN(), organizer);
    }

    protected CovidStayFreeOrganizerOrganization removeUserFromOrganizer(final CovidStayFreeKeycloakUser user, final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return removeMemberFromGroup(user.getDN(), organizer);
    }

    public CovidStayFreeOrganizerOrganization addEventToOrganizer(final CovidStayFreeOrganizerEvent event, final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return addMemberToGroup(event.getDN(), organizer);
    }

    public CovidStayFreeOrganizerOrganization addEventToOrganizer(final String dnEvent, final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return addMemberToGroup(dnEvent, organizer);
    }

    protected CovidStayFreeOrganizerOrganization removeEventFromOrganizer(final CovidStayFreeOrganizerEvent event, final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return removeMemberFromGroup(event.getDN(), organizer);
    }

	/**
	 * Organizations are searched only under ou=organizations of the Organizer branch, and at most
	 * one may match.
	 */
	public CovidStayFreeOrganizerOrganization getOrganizerFor(final String filter) throws Exception {
    	return getEntry(DN_ORGANIZER_ORGANIZATION, OBJECT_CLASS_ORGANIZER, filter, LDAP_OBJECT_CREATOR_ORGANIZER);
    }

	public CovidStayFreeOrganizerOrganization getOrganizerForUniqueIdentifier(final String uniqueIdentifier) throws Exception {
		return getOrganizerFor(createFilterString("uniqueIdentifier", uniqueIdentifier));
    }

	/**
	 * Returns every event under ou=events that matches the filter, ANDed with the event object
	 * class.
	 */
	public List<CovidStayFreeOrganizerEvent> getEventsFor(final String filter) throws Exception {
    	return getEntries(DN_ORGANIZER_EVENT, OBJECT_CLASS_EVENT, filter, LDAP_OBJECT_CREATOR_EVENT);
    }

    public List<CovidStayFreeOrganizerEvent> getEventsForOrganizer(final CovidStayFreeOrganizerOrganization organizer) throws Exception {
    	return getEventsForOrganizer(organizer.getDN());
    }

	public List<CovidStayFreeOrganizerEvent> getEventsForOrganizer(final String dnOrganizer) throws Exception {
		return getEventsFor((createFilterString("memberOf", dnOrganizer)));
    }

    public List<CovidStayFreeOrganizerEvent> getEventsForUser(final CovidStayFreeKeycloakUser user) throws Exception {
    	return getEventsForUser(user.getDN());
    }

	/**
	 * Finds events whose member attribute holds the user's DN, which are the values written by
	 * addUserToEvent.
	 */
	public List<CovidStayFreeOrganizerEvent> getEventsForUser(String dnUser) throws Exception {
		return getEventsFor(createFilterString("member", dnUser));
    }

    public List<CovidStayFreeOrganizerEvent> getEventsForUserAndOrganizer(final CovidStayFreeKeycloakUser user, final CovidStayFreeOrganizerOrganization organization) throws Exception {
    	return getEventsForUserAndOrganizer(user.getDN(), organization.getDN());
    }

    /**
     * ANDs both conditions: events that list the user as a member and also carry the
     * organization's DN in memberOf.
     */
    public List<CovidStayFreeOrganizerEvent> getEventsForUserAndOrganizer(String dnUser, String dnOrganization) throws Exception {
		return getEventsFor(createFilterString("member", dnUser) + createFilterString("memberOf", dnOrganization));
    }

    public CovidStayFreeOrganizerEvent getEventFor(final String filter) throws Exception {
    	return getEntry(DN_ORGANIZER_EVENT, OBJECT_CLASS_EVENT, filter, LDAP_OBJECT_CREATOR_EVENT);
    }

    public CovidStayFreeOrganizerEvent getEventForUniqueIdentifier(final String uniqueIdentifier) throws Exception {
    	return getEventFor(createFilterString("uniqueIdentifier", uniqueIdentifier));
    }

    /**
     * The identifier and organization fragments are ANDed, so an event with the right identifier
     * in another organization returns null.
     */
    public CovidStayFreeOrganizerEvent getEventForUniqueIdentifierAndOrganization(final String uniqueIdentifier, String dnOrganization) throws Exception {
    	return getEventFor(createFilterString("uniqueIdentifier", uniqueIdentifier) + createFilterString("memberOf", dnOrganization));
    }

    public boolean removeEvent(final CovidStayFreeOrganizerEvent event) throws NamingException, IOException {
    	return removeEntry(event.getDN());
    }

	public void updateEvent(final CovidStayFreeOrganizerEvent event) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
		updateEvent(event, null, null);
	}

    /**
     * The caller's exclude set, if any, is extended in place. This keeps membership under the
     * group methods and stops the identifier from being replaced. All other event attributes are
     * sent with REPLACE_ATTRIBUTE, and the event object itself receives the returned modification.
     */
    public void updateEvent(final CovidStayFreeOrganizerEvent event, HashSet<String> attributesToExclude,
            HashSet<String> attributesToInclude) throws NamingException, IOException, ConcurrentModificationException, WrongUserException {
    	// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
    	attributesToExclude = addValuesToSet(attributesToExclude, "memberOf", "member", "uniqueMember",
				"uniqueIdentifier");

    	modifyEntry(event, event.getLdapAttributes(), DirContext.REPLACE_ATTRIBUTE, attributesToExclude, attributesToInclude);
    }

	public CovidStayFreeKeycloakUser updateUser(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
			ConcurrentModificationException, WrongUserException {
		return updateUser(user, null, null);
	}

    /**
     * Uses the larger default user set, so a general update never writes password, photo,
     * membership or identifier; each has its own narrow method below.
     */
    public CovidStayFreeKeycloakUser updateUser(final CovidStayFreeKeycloakUser user, HashSet<String> attributesToExclude,
            HashSet<String> attributesToInclude) throws NamingException, IOException, ConcurrentModificationException, WrongUserException {

    	// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
    	attributesToExclude = addValuesToSet(attributesToExclude, createDefaultUserAttributeExcludes());

    	return modifyEntry(user, user.getLdapAttributes(), DirContext.REPLACE_ATTRIBUTE, attributesToExclude, attributesToInclude);
    }

	public CovidStayFreeOrganizerOrganization updateOrganizer(final CovidStayFreeOrganizerOrganization organizer) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
		return updateOrganizer(organizer, null, null);
	}

    /**
     * Organizer updates exclude membership and the identifier, so members change only through
     * addMemberToGroup and its relatives.
     */
    public CovidStayFreeOrganizerOrganization updateOrganizer(final CovidStayFreeOrganizerOrganization organizer, HashSet<String> attributesToExclude,
            HashSet<String> attributesToInclude) throws NamingException, IOException, ConcurrentModificationException, WrongUserException {

    	// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
    	attributesToExclude = addValuesToSet(attributesToExclude, createDefaultOrganizerAttributeExcludes());

    	return modifyEntry(organizer, organizer.getLdapAttributes(), DirContext.REPLACE_ATTRIBUTE, attributesToExclude, attributesToInclude);
    }

    /**
     * Passes no object class, so getEntries uses the filter alone, (distinguishedName=<dn>) with
     * the dn escaped, searched from DN_ROOT. Any entry type can match and is returned as a plain
     * Structural.
     */
    public Structural getEntryForDn(final String dn) throws Exception {
        return getEntry(DN_ROOT, null, createFilterString("distinguishedName", dn), LDAP_OBJECT_CREATOR_STRUCTURAL);
    }

	/**
	 * Adds the values to set in place and returns it. A null set is created only when there is
	 * something to add, so with no values a null set stays null. Duplicates collapse as in any
	 * HashSet.
	 */
	protected <T> HashSet<T> addValuesToSet(HashSet<T> set, T...values){
		if(values != null && values.length > 0) {
			logger.debug("addValuesToSet-hasvalues");
			if(set == null) {
				logger.debug("addValuesToSet-noSetGiven --> create");
				set = new HashSet<T>(values.length);
			}
			for(T current: values) {
				logger.debug("addValuesToSet-addValue: " + current);
				set.add(current);
			}
		}

		logger.debug("addValuesToSet-return: " + set);
		return set;
	}

	/**
	 * A null set becomes a copy of setToAdd, so later changes to the result do not reach setToAdd;
	 * otherwise setToAdd is merged into set in place.
	 */
	protected <T> HashSet<T> addValuesToSet(HashSet<T> set, HashSet<T> setToAdd){
		if(setToAdd != null && !setToAdd.isEmpty()) {
			logger.debug("addValuesToSet-hasvalues");
			if(set == null) {
				logger.debug("addValuesToSet-noSetGiven --> create");
				set = new HashSet<T>(setToAdd);
			} else {
				set.addAll(setToAdd);
			}
		}

		logger.debug("addValuesToSet-return: " + set);
		return set;
	}

	/**
	 * Returns null rather than an empty list for null or empty input; otherwise one DN per object,
	 * in list order.
	 */
	protected <T extends LdapBaseObject> List<String> createDnListFromLdapObjects(final List<T> ldapObjects){
		List<String> dns = null;

		if(ldapObjects != null && !ldapObjects.isEmpty()){
			dns = new ArrayList<String>(ldapObjects.size());

			for(LdapBaseObject current: ldapObjects){
				dns.add(current.getDN());
			}
		}

		return dns;
	}

	/**
	 * Builds a new set on every call, so callers that remove names from it, such as
	 * updateUserPassword, do not affect one another.
	 */
	protected HashSet<String> createDefaultUserAttributeExcludes() {
		HashSet<String> attributesToExclude = addValuesToSet(null, "pwdChangedTime", "userPassword", "memberOf", "member", "uniqueMember",
				"uniqueIdentifier", "jpegPhoto", "jpegPhotoDate");

		return attributesToExclude;
	}

	protected HashSet<String> createDefaultOrganizerAttributeExcludes() {
		HashSet<String> attributesToExclude = addValuesToSet(null, "memberOf", "member", "uniqueMember",
				"uniqueIdentifier");

		return attributesToExclude;
	}

	/**
	 * Checks run in order: null user, blank old password, blank new password, then the old
	 * password against the stored hash in getUserPassword()[0]. A mismatch throws
	 * WrongPasswordException. On success the user object gets the new hash before the write, so
	 * the object has already changed even if the directory update then fails.
	 */
	public CovidStayFreeKeycloakUser updateUserPassword(CovidStayFreeKeycloakUser kcUser, String oldPassword, String newPassword) throws Exception {
		if(kcUser == null) {
			throw new Exception("User is null!");
		}

		if(oldPassword != null && !oldPassword.trim().isEmpty()) {
			if(newPassword != null && !newPassword.trim().isEmpty()) {
				if(!passwordMatch(kcUser.getUserPassword()[0], oldPassword)) {
					throw new WrongPasswordException("Old password is not verified!");
				} else {
					kcUser.setUserPassword(new String[] { encodePassword(newPassword) }, null);

					// new Password is available, so it can be updated
					return updateUserPassword(kcUser);
				}
			} else {
				throw new Exception("New Password is null or empty!");
			}
		} else {
			throw new Exception("Old Password is null or empty!");
		}
	}

	/**
	 * Sets a new password without checking the old one; a null user or a blank password throws.
	 */
	public CovidStayFreeKeycloakUser updateUserPassword(CovidStayFreeKeycloakUser kcUser, String newPassword) throws Exception {
		if(kcUser == null) {
			throw new Exception("User is null!");
		}

		if(newPassword != null && !newPassword.trim().isEmpty()) {
			kcUser.setUserPassword(new String[] { encodePassword(newPassword) }, null);

			// new Password is available, so it can be updated
			return updateUserPassword(kcUser);
		} else {
			throw new Exception("New Password is null or empty!");
		}
	}

	/**
	 * Compares the given old password without encoding to old password in LDAP with encoding (SSHA512)
	 *
	 * @param oldPassword
	 * @param oldPasswordVerification
	 * @return boolean true if it is the same password, otherwise false
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 */
	private static boolean passwordMatch(String oldPassword, String oldPasswordVerification) throws NoSuchAlgorithmException, UnsupportedEncodingException, IOException {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
		byte[] salt1 = new byte[8];
		random.nextBytes(salt1);

		// hash with the salt stored after the 64 byte digest
		final SHA512 sha = new SHA512();
		// substring(9) skips the nine-character {SSHA512} prefix. The rest is Base64 of a 64-byte
		// SHA-512 digest followed by the salt.
		byte[] tmp = Base64.getDecoder().decode(oldPassword.substring(9));
		if (tmp != null) {
			// The salt is whatever follows the digest: a 72-byte decoded value gives len 8 and
			// salt bytes 64 to 71. A value of 64 bytes or fewer has no salt and counts as a
			// mismatch.
			int len = tmp.length - 64;
			if (len > 0) {
				byte[] salt = new byte[len];
				for (int x = 0; x < len; x++)
					salt[x] = tmp[x+64];

				// Hashes the candidate with the recovered salt and rebuilds the full stored form,
				// so equal strings mean the same password.
				oldPasswordVerification = "{SSHA512}" + Base64.getEncoder().encodeToString(sha.doSha512(oldPasswordVerification.getBytes("UTF-8"), salt));

				if (oldPassword.equals(oldPasswordVerification)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * userPassword must leave the exclude set because modifyEntry tests exclusion first. The
	 * include set then limits the request to that one attribute, so nothing else on the user is
	 * written.
	 */
	protected CovidStayFreeKeycloakUser updateUserPassword(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
			ConcurrentModificationException, WrongUserException {

    	// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
		HashSet<String> attributesToExclude = createDefaultUserAttributeExcludes();
		attributesToExclude.remove("userPassword");

		HashSet<String> attributesToInclude = new HashSet<String>(1);
		attributesToInclude.add("userPassword");

    	return modifyEntry(user, user.getLdapAttributes(), DirContext.REPLACE_ATTRIBUTE, attributesToExclude, attributesToInclude);
    }

	/**
	 * Stamps jpegPhotoDate with the current UTC time in generalized form, fourteen digits followed
	 * by +0000, before sending the photo and the date with REPLACE_ATTRIBUTE.
	 */
	public CovidStayFreeKeycloakUser updateUserPhoto(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
    	user.setJpegPhotoDate(DATE_FORMAT_GENERALIZED_TIME.format(new Date()));

    	return modifyUserPhoto(user, DirContext.REPLACE_ATTRIBUTE);
	}

	/**
	 * With the include set in place, modifyEntry sends each photo attribute by ID only under
	 * REMOVE_ATTRIBUTE, so both attributes are deleted as a whole rather than value by value.
	 */
	public CovidStayFreeKeycloakUser removeUserPhoto(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
		return modifyUserPhoto(user, DirContext.REMOVE_ATTRIBUTE);
	}

	/**
	 * Both photo attributes are taken out of the default excludes and made the only included
	 * names, so one call changes them together.
	 */
	protected CovidStayFreeKeycloakUser modifyUserPhoto(final CovidStayFreeKeycloakUser user, final int modificationOperation) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {

    	// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
		HashSet<String> attributesToExclude = createDefaultUserAttributeExcludes();
		attributesToExclude.remove("jpegPhoto");
		attributesToExclude.remove("jpegPhotoDate");

		HashSet<String> attributesToInclude = new HashSet<String>(2);
		attributesToInclude.add("jpegPhoto");
		attributesToInclude.add("jpegPhotoDate");

    	return modifyEntry(user, user.getLdapAttributes(), modificationOperation, attributesToExclude, attributesToInclude);
	}

	/**
	 * Updates the attribute testKitId of the given user in LDAP.
	 *
	 * @param user
	 * @return the modified user
	 * @throws NamingException
	 * @throws IOException
	 * @throws ConcurrentModificationException
	 * @throws WrongUserException
	 */
	public CovidStayFreeKeycloakUser updateTestKitIds(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
		return modifyTestKitIds(user, DirContext.REPLACE_ATTRIBUTE);
	}

	/**
	 * Deletes the whole testKitId attribute, because the include path sends only its ID with
	 * REMOVE_ATTRIBUTE.
	 */
	public CovidStayFreeKeycloakUser removeTestKitIds(final CovidStayFreeKeycloakUser user) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException {
		return modifyTestKitIds(user, DirContext.REMOVE_ATTRIBUTE);
	}

	/**
	 * The include set restricts the request to testKitId, so no other user attribute is written by
	 * either operation.
	 */
	protected CovidStayFreeKeycloakUser modifyTestKitIds(final CovidStayFreeKeycloakUser user, final int modificationOperation) throws NamingException, IOException,
	ConcurrentModificationException, WrongUserException{

		// Attributes excluded in ldapAttributes and needs to be excluded again, because not existing on ldap object or own handled
		HashSet<String> attributesToExclude = createDefaultUserAttributeExcludes();
		attributesToExclude.remove("testKitId");

		HashSet<String> attributesToInclude = new HashSet<String>(1);
		attributesToInclude.add("testKitId");

    	return modifyEntry(user, user.getLdapAttributes(), modificationOperation, attributesToExclude, attributesToInclude);
    }
	/**
	 * Factory contract for turning a search hit into a typed object; getEntries calls create once
	 * per result with its relative name and attributes.
	 */
	public interface LdapObjectCreator<T extends Structural> {

        public T create(String rdn, Attributes entry);

    }

}
