/*
 * Serves the notifications RPC calls from a relational database. Each RPC method opens its own
 * JDBC connection through getDBConnection, runs its statements, and closes the connection before
 * returning or throwing. Connection settings come from a per-application notifications.xml under
 * the configuration directory. They are kept in instance fields, filled by loadNotifications or on
 * first use by getDBConnection. Read calls return the whole state as XML built by getXML: the
 * application's important text, its categories with their messages, and the IDs of the messages
 * the session user has read. Editing calls first pass through
 * NotificationsServiceImpl.checkEditRole, then return null or a new primary key.
 */
package com.lanbelor.gwt.notifications.server;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.gwt.notifications.client.rpc.NotificationsDBService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotificationsMySqlServiceImpl extends VerboseRemoteServiceServlet implements NotificationsDBService {
	private static final long serialVersionUID = 971795416776175520L;
	/**
	 * The JDBC URL, user and password live on the servlet instance, so every request handled by it
	 * shares them. loadNotifications overwrites all three on each call, while getDBConnection
	 * fills them only while dbConnection is still null.
	 */
	private String dbConnection = null;
	private String dbUser = null;
	private String dbPassword = null;

	protected static final Logger LOGGER = LogManager.getLogger(NotificationsMySqlServiceImpl.class);

	/**
	 * The init parameter names both the configuration subdirectory holding notifications.xml and
	 * the application row looked up by name in the database. It is null when no servlet context is
	 * available.
	 */
	protected String getApplicationName() throws Exception {
		if (getServletContext() != null){
			return getServletContext().getInitParameter("applicationName");
		}
		return null;
	}

	/**
	 * Derives the user ID from the session attribute "xcn" by keeping the text before its first
	 * '^', so "abc^x" yields "abc". A missing attribute yields null. A value without '^' makes
	 * indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	private String getUserID() throws Exception{
		String userXCN = (String)getThreadLocalRequest().getSession().getAttribute("xcn");
		LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for userXCN ("+userXCN+")");
		if (userXCN == null){
			return null;
		}
		String ID = userXCN.substring(0, userXCN.indexOf("^"));
		LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for user ("+ID+")");
		if (ID == null){
			return null;
		}
		return ID;
	}

	@Override
	public String loadNotifications() throws Exception{
		// The settings file is resolved as <notifications cfg
		// dir>/<applicationName>/notifications.xml.
		File notificationsDir = SSysCfgImpl.instance().getCfgDirFor("notifications", "notifications");
		File notificationsApplicationDir = new File(notificationsDir, getApplicationName());
		File notificationsFile = new File(notificationsApplicationDir, "notifications.xml");
		// A missing file or a session without a user returns null before any database work.
		if (!notificationsFile.exists() || getUserID() == null){
			return null;
		}
		Document xml = new XmlReader().read(notificationsFile);
		// DOM getAttribute returns an empty string for an absent attribute, which is why the check
		// below tests isEmpty as well as null.
		dbConnection = xml.getDocumentElement().getAttribute("DBConnection");
		dbUser = xml.getDocumentElement().getAttribute("DBUser");
		dbPassword = xml.getDocumentElement().getAttribute("DBPassword");
		if (dbConnection == null || dbConnection.isEmpty() ||
			dbUser == null || dbUser.isEmpty() ||
			dbPassword == null || dbPassword.isEmpty()){
			return null;
		}

		Connection connection = getDBConnection();
		Document notificationXml = null;
		try{
			// A null result means no application row matches the name yet. In that case createDB
			// seeds the rows from the settings file, and the read is retried once; a second null
			// is treated as a failure.
			notificationXml = getXML(connection, getApplicationName(), getUserID());
			if (notificationXml == null){
				createDB(connection, xml);
				notificationXml = getXML(connection, getApplicationName(), getUserID());
				if (notificationXml == null){
					connection.close();
					throw new Exception("Could not create DB entries!");
				}
			}
			connection.close();
		}catch(Exception e){
			// The connection is closed here as well, so a failing query or seeding step does not
			// leave it open before the exception is rethrown.
			connection.close();
			e.printStackTrace();
			throw e;
		}

		return new XmlSerializer().serialize(notificationXml);
	}

	@Override
	public String readNotification(String messageID)throws Exception{
		Connection connection = getDBConnection();
		try{
		// If no application row matches, applicationPK stays null, and unboxing it in setInt
		// throws NullPointerException.
		Integer applicationPK = getApplicationPK(connection, getApplicationName());

		PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO message_read (applicationPK, messagePK, user, date) VALUES(?,?,?,CURRENT_TIMESTAMP)");
		insertStatement.setInt(1, applicationPK);
		insertStatement.setInt(2, new Integer(messageID));
		insertStatement.setString(3, getUserID());
		insertStatement.execute();

		Document notificationXml = getXML(connection, getApplicationName(), getUserID());
		if (notificationXml == null){
			throw new Exception("Could not create DB entries!");
		}

		return new XmlSerializer().serialize(notificationXml);
		}finally{
			connection.close();
		}
	}

	@Override
	public String unreadNotification(String messageID)throws Exception{
		Connection connection = getDBConnection();
		try{

		PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM message_read WHERE messagePK=? AND user=?");
		deleteStatement.setInt(1, new Integer(messageID));
		deleteStatement.setString(2, getUserID());
		deleteStatement.execute();

		Document notificationXml = getXML(connection, getApplicationName(), getUserID());
		if (notificationXml == null){
			throw new Exception("Could not create DB entries!");
		}

		return new XmlSerializer().serialize(notificationXml);
		}finally{
			connection.close();
		}
	}

	@Override
	public String readAllNotification(List<String> messageIDs) throws Exception{
		Connection connection = getDBConnection();
		try{
		Integer applicationPK = getApplicationPK(connection, getApplicationName());

		for (String messageID: messageIDs){
			PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO message_read (applicationPK, messagePK, user, date) VALUES(?,?,?,CURRENT_TIMESTAMP)");
			insertStatement.setInt(1, applicationPK);
			insertStatement.setInt(2, new Integer(messageID));
			insertStatement.setString(3, getUserID());
			insertStatement.execute();
		}

		Document notificationXml = getXML(connection, getApplicationName(), getUserID());
		if (notificationXml == null){
			throw new Exception("Could not create DB entries!");
		}

		return new XmlSerializer().serialize(notificationXml);
		}finally{
			connection.close();
		}
	}

	@Override
	public String updateImportant(String importantText)throws Exception{
		Connection connection = getDBConnection();
		try{
			// The role check runs before any statement, so an exception from it leaves the data
			// unchanged.
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			Integer applicationPK = getApplicationPK(connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE application SET message=? WHERE applicationPK=?");
			updateStatement.setBlob(1, new ByteArrayInputStream(importantText.getBytes()));
			updateStatement.setInt(2, new Integer(applicationPK));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String createCategory(String applicationID, String categoryText)throws Exception{
		String newPK = null;
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO category (applicationPK, name) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);
			insertStatement.setInt(1, new Integer(applicationID));
			insertStatement.setString(2, categoryText);
			insertStatement.execute();
			ResultSet rs = insertStatement.getGeneratedKeys();
			if (rs.next()){
				newPK = ""+rs.getInt(1);
			}
		}finally{
			connection.close();
		}
		return newPK;
	}

	@Override
	public String updateCategory(String categoryID, String categoryText)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE category SET name=? WHERE categoryPK=?");
			updateStatement.setString(1, categoryText);
			updateStatement.setInt(2, new Integer(categoryID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String updateCategoryPosition(HashMap<String, String> categoryPositions)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			Iterator<Map.Entry<String, String>> it = categoryPositions.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<String, String> category = it.next();
				PreparedStatement updateStatement = connection.prepareStatement("UPDATE category SET category.order=? WHERE categoryPK=?");
				updateStatement.setInt(1, new Integer(category.getValue()));
				updateStatement.setInt(2, new Integer(category.getKey()));
				updateStatement.execute();
			}
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String deleteCategory(String categoryID) throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM category WHERE categoryPK=?");
			deleteStatement.setInt(1, new Integer(categoryID));
			deleteStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String createMessage(String categoryID, String messageText)throws Exception{
		String newPK = null;
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement insertStatement = connection.prepareStatement("INSERT INTO message (categoryPK, text) VALUES(?,?)", Statement.RETURN_GENERATED_KEYS);
			insertStatement.setInt(1, new Integer(categoryID));
			insertStatement.setString(2, messageText);
			insertStatement.execute();
			ResultSet rs = insertStatement.getGeneratedKeys();
			if (rs.next()){
				newPK = ""+rs.getInt(1);
			}
		}finally{
			connection.close();
		}
		return newPK;
	}

	@Override
	public String updateMessageText(String messageID, String messageText)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE message SET text=? WHERE messagePK=?");
			updateStatement.setString(1, messageText);
			updateStatement.setInt(2, new Integer(messageID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String updateMessageStart(String messageID, Date messageStart)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE message SET start=? WHERE messagePK=?");
			if (messageStart == null){
				updateStatement.setDate(1, null);
			}else{
				updateStatement.setDate(1, new java.sql.Date(messageStart.getTime()));
			}
			updateStatement.setInt(2, new Integer(messageID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String updateMessageEnd(String messageID, Date messageEnd)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE message SET end=? WHERE messagePK=?");
			if (messageEnd == null){
				updateStatement.setDate(1, null);
			}else{
				updateStatement.setDate(1, new java.sql.Date(messageEnd.getTime()));
			}
			updateStatement.setInt(2, new Integer(messageID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String updateMessageInclude(String messageID, String rolesInclude)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE message SET include=? WHERE messagePK=?");
			updateStatement.setString(1, rolesInclude);
			updateStatement.setInt(2, new Integer(messageID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String updateMessageExclude(String messageID, String rolesExclude)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement updateStatement = connection.prepareStatement("UPDATE message SET exclude=? WHERE messagePK=?");
			updateStatement.setString(1, rolesExclude);
			updateStatement.setInt(2, new Integer(messageID));
			updateStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	@Override
	public String deleteMessage(String messageID)throws Exception{
		Connection connection = getDBConnection();
		try{
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), connection, getApplicationName());
			PreparedStatement deleteStatement = connection.prepareStatement("DELETE FROM message WHERE messagePK=?");
			deleteStatement.setInt(1, new Integer(messageID));
			deleteStatement.execute();
		}finally{
			connection.close();
		}
		return null;
	}

	/**
	 * The settings are read from notifications.xml only when no call has filled them yet. After
	 * that, every connection reuses the cached values. Class.forName registers the named driver
	 * class, and the login timeout of 10 seconds applies to DriverManager connections.
	 */
	private Connection getDBConnection()throws Exception{
		if (dbConnection == null){
			File notificationsApplicationDir = new File(SSysCfgImpl.instance().getCfgDirFor("notifications", "notifications"), getApplicationName());
			Document xml = new XmlReader().read(new File(notificationsApplicationDir, "notifications.xml"));
			dbUser = xml.getDocumentElement().getAttribute("DBUser");
			dbPassword = xml.getDocumentElement().getAttribute("DBPassword");
			dbConnection = xml.getDocumentElement().getAttribute("DBConnection");
		}
		Class.forName("oracle.jdbc.driver.OracleDriver");
		String url = dbConnection;
		DriverManager.setLoginTimeout(10);
		return DriverManager.getConnection (url, dbUser, dbPassword);
	}

	/**
	 * Seeds the database for an application. It inserts one application row named by the file's
	 * "application" attribute, with its "editRoles" attribute and an empty important-text blob.
	 * Then it inserts one category per <notification> element under that row's generated key.
	 */
	private void createDB(Connection dbConnection, Document xml) throws Exception{
		PreparedStatement insertStatement = dbConnection.prepareStatement("INSERT INTO application (name, roles, message) VALUES(?,?,?)", Statement.RETURN_GENERATED_KEYS);
		String application = xml.getDocumentElement().getAttribute("application");
		String roles = xml.getDocumentElement().getAttribute("editRoles");
		insertStatement.setString(1, application);
		insertStatement.setString(2, roles);
		insertStatement.setBlob(3, new ByteArrayInputStream("".getBytes()));
		insertStatement.execute();
		String newPK = null;
		ResultSet rs = insertStatement.getGeneratedKeys();
		if (rs.next()){
			newPK = ""+rs.getInt(1);
		}
		// Without a generated key the categories cannot be linked, so the connection is closed and
		// the method throws.
		if (newPK == null){
			dbConnection.close();
			throw new Exception("Insert returned no new PK!");
		}
		NodeList nlNotification = xml.getDocumentElement().getElementsByTagName("notification");
		if (nlNotification == null || nlNotification.getLength() == 0){
			return;
		}
		// Categories take the label attribute as their name and a one-based order taken from
		// document order. Three notification elements therefore get orders 1, 2 and 3.
		for (int i=0; i<nlNotification.getLength(); i++){
			String name = ((Element)nlNotification.item(i)).getAttribute("label");
			insertStatement = dbConnection.prepareStatement("INSERT INTO category (applicationPK, name, `order`) VALUES(?,?,?)");
			insertStatement.setInt(1, new Integer(newPK));
			insertStatement.setString(2, name);
			insertStatement.setInt(3, i+1);
			insertStatement.execute();
		}
	}

	/**
	 * Returns the application key for a name, or null when no row matches. If several rows share
	 * the name, the loop leaves the key of the last row read.
	 */
	private Integer getApplicationPK(Connection dbConnection, String application) throws Exception{
		PreparedStatement readStatement = dbConnection.prepareStatement("SELECT applicationPK FROM application WHERE name=?");
		readStatement.setString(1, application);
		Integer applicationPK = null;
		ResultSet rs = readStatement.executeQuery();
		if (rs != null){
			while (rs.next()){
				applicationPK = rs.getInt(1);
			}
		}
		return applicationPK;
	}

	/**
	 * Builds the notifications document in three queries: the application row, its categories with
	 * their messages, and the user's read marks. It returns null when no application row has the
	 * given name, which loadNotifications uses as the signal to seed the database.
	 */
	private Document getXML(Connection dbConnection, String application, String user) throws Exception{
		Document xml = XmlCreator.createDocument("notifications");
		Element root = xml.getDocumentElement();
		root.setAttribute("application", application);
		PreparedStatement readStatement = dbConnection.prepareStatement("SELECT applicationPK, roles, message FROM application WHERE name=?");
		readStatement.setString(1, application);
		boolean hasApplicationDBEntry = false;
		ResultSet applicationRS = readStatement.executeQuery();
		if (applicationRS != null){
			while (applicationRS.next()){
				hasApplicationDBEntry = true;
				// Each matching row sets the root's id and editRoles and appends its own important
				// element, so a later row overwrites the root id that the following queries use.
				root.setAttribute("id", ""+applicationRS.getInt(1));
				root.setAttribute("editRoles", applicationRS.getString(2));
				Element important = xml.createElement("important");
				important.setAttribute("id", "important");
				important.setAttribute("label", "Wichtige Meldung");
				Element importantText = xml.createElement("text");
				importantText.setAttribute("id", ""+applicationRS.getInt(1));
				// The blob is copied through a 64 KiB buffer until read returns -1, then decoded
				// with the platform default charset.
				InputStream in = applicationRS.getBlob(3).getBinaryStream();
				if (in != null){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[65536];
					int bytes = 0;
					while ((bytes = in.read(buffer)) != -1) {
						out.write(buffer, 0, bytes);
					}
					importantText.setTextContent(new String(out.toByteArray()));
				}
				root.appendChild(important);
				important.appendChild(importantText);
			}
		}
		if (!hasApplicationDBEntry){
			return null;
		}
		// Categories come back sorted by their order column. One message query is run per
		// category, so n categories cost n extra queries.
		readStatement = dbConnection.prepareStatement("SELECT categoryPK, name FROM category WHERE applicationPK=? ORDER BY category.order ASC");
		readStatement.setInt(1, new Integer(root.getAttribute("id")));
		ResultSet categoryRS = readStatement.executeQuery();
		if (categoryRS != null){
			while (categoryRS.next()){
				Element notification = xml.createElement("notification");
				notification.setAttribute("id", ""+categoryRS.getInt(1));
				notification.setAttribute("label", categoryRS.getString(2));
				readStatement = dbConnection.prepareStatement("SELECT messagePK, text, start, end, exclude, include FROM message WHERE categoryPK=?");
				readStatement.setInt(1, categoryRS.getInt(1));
				ResultSet messageRS = readStatement.executeQuery();
				if (messageRS != null){
					while (messageRS.next()){
						Element messageText = xml.createElement("text");
						messageText.setAttribute("id", ""+messageRS.getInt(1));
						InputStream in = messageRS.getBlob(2).getBinaryStream();
						if (in != null){
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							byte[] buffer = new byte[65536];
							int bytes = 0;
							while ((bytes = in.read(buffer)) != -1) {
								out.write(buffer, 0, bytes);
							}
							messageText.setTextContent(new String(out.toByteArray()));
						}
						// Start and end become 14-digit year-to-second strings, or empty strings
						// when the column is null.
						messageText.setAttribute("start", ""+getValue(messageRS.getDate(3)));
						messageText.setAttribute("end", ""+getValue(messageRS.getDate(4)));
						messageText.setAttribute("exclude", ""+getValue(messageRS.getString(5)));
						messageText.setAttribute("include", ""+getValue(messageRS.getString(6)));
						notification.appendChild(messageText);
					}
				}
				root.appendChild(notification);
			}
		}
		// Collects the keys of the messages this user has read in this application. They are
		// joined with a trailing separator, so keys 3 and 7 give "3;7;", and no reads give "".
		readStatement = dbConnection.prepareStatement("SELECT messagePK FROM message_read WHERE applicationPK=? AND user=?");
		readStatement.setInt(1, new Integer(root.getAttribute("id")));
		readStatement.setString(2, user);
		ResultSet readRS = readStatement.executeQuery();
		if (readRS != null){
			Element read = xml.createElement("user");
			read.setAttribute("id", user);
			String messageIDs = "";
			while (readRS.next()){
				messageIDs+=readRS.getString(1)+";";
			}
			read.setAttribute("read", messageIDs);
			root.appendChild(read);
		}
		return xml;
	}

	/**
	 * Formats with the pattern yyyyMMddHHmmss in the JVM's default time zone. A null date becomes
	 * an empty string, so the attribute is never the text "null".
	 */
	public String getValue(Date d){
		if (d == null){
			return "";
		}
		return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
	}

	/**
	 * Replaces null with an empty string so the caller's concatenation never writes the text
	 * "null" into an attribute.
	 */
	public String getValue(String s){
		if (s == null){
			return "";
		}
		return s;
	}
}
