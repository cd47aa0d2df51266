/*
 * Serves the notifications RPC calls from one XML file per application, kept under the configured
 * notifications directory. Each call reads the whole file into a DOM, changes it in memory, writes
 * it back and returns the serialized document. The result is null when there is no file or no
 * session user. Per-user read state lives in a "read" element under the root, with one child per
 * user whose "read" attribute lists notification IDs, each followed by ';'. The mutating methods
 * are synchronized, so their read-modify-write cycles on the file do not interleave within this
 * servlet instance.
 */
package com.lanbelor.gwt.notifications.server;

import com.lanbelor.generalpurpose.utils.cfg.SSysCfgImpl;
import com.lanbelor.gwt.notifications.client.rpc.NotificationsService;
import com.lanbelor.gwt.rpc.server.VerboseRemoteServiceServlet;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotificationsFileServiceImpl extends VerboseRemoteServiceServlet implements NotificationsService {

	private static final long serialVersionUID = 971795416776175520L;
	protected static final Logger LOGGER = LogManager.getLogger(NotificationsFileServiceImpl.class);
	
	/**
	 * Returns the file as stored, including every user's read list, or null when the file does not
	 * exist.
	 */
	public String loadNotifications() throws Exception {
		Document notificationXml = readNotificationXml();
		if ( notificationXml != null )
			return new XmlSerializer().serialize(notificationXml);
		
		return null;
	}

	/**
	 * Adds ID to the session user's read list and saves only when the ID was not already there; it
	 * returns the serialized document in both cases.
	 */
	public synchronized String readNotification(String ID) throws Exception {
		try {
			String user = getUserID();
			if ( user == null )
				return null;
			
			Document notificationXml = readNotificationXml();
			if ( notificationXml == null )
				return null;
			
			NodeList read = notificationXml.getElementsByTagName("read");
			Element readElement = null;
			if ( read == null | read.getLength() == 0 ) {
				readElement = notificationXml.createElement("read");
				notificationXml.getDocumentElement().appendChild(readElement);
			}
			readElement = (Element) read.item(0);
			
			// getElementsByTagName searches the whole document, and the tag name of a user's
			// element is the user ID itself; a newly created element also gets an id attribute
			// holding that ID.
			NodeList user_nodes = notificationXml.getElementsByTagName(user);
			Element userElement = null;
			if ( user_nodes == null || user_nodes.getLength() == 0 ) {
				userElement = notificationXml.createElement(user);
				userElement.setAttribute("id", user);
				readElement.appendChild(userElement);
			} else {
				userElement = (Element) user_nodes.item(0);
			}
			
			String readIDs = userElement.getAttribute("read");
			// getAttribute gives an empty string when the attribute is absent. Wrapping the list
			// in ';' makes the test match whole entries only: with "4;12;" and ID "2", ";4;12;;"
			// holds no ";2;", so the list becomes "4;12;2;".
			if ( !(";" + readIDs + ";").contains(";" + ID + ";") ) {
				readIDs += ID + ";";
				userElement.setAttribute("read", readIDs);
				writeNotificationXml(notificationXml);
			}
			
			return new XmlSerializer().serialize(notificationXml);
		} catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}
	
	/**
	 * Removes ID from the session user's read list; when the list ends up empty, the user's
	 * element is dropped from the read element.
	 */
	public synchronized String unreadNotification(String ID) throws Exception {
		try {
			String user = getUserID();
			if ( user == null )
				return null;
			
			Document notificationXml = readNotificationXml();
			if ( notificationXml == null )
				return null;
			
			NodeList read = notificationXml.getElementsByTagName("read");
			Element readElement = null;
			if ( read == null | read.getLength() == 0 ) {
				readElement = notificationXml.createElement("read");
				notificationXml.getDocumentElement().appendChild(readElement);
			}
			readElement = (Element) read.item(0);
			
			NodeList user_nodes = notificationXml.getElementsByTagName(user);
			Element userElement = null;
			if ( user_nodes == null || user_nodes.getLength() == 0 ) {
				userElement = notificationXml.createElement(user);
				userElement.setAttribute("id", user);
				readElement.appendChild(userElement);
			} else {
				userElement = (Element) user_nodes.item(0);
			}
			
			String readIDs = userElement.getAttribute("read");
			if ( readIDs.contains(ID) ) {
				// The leading ';' lets the first entry match too: removing "2" from "4;2;7;" goes
				// ";4;2;7;" to ";4;7;" to "4;7;". Removing "4" from "4;" leaves "", which triggers
				// the removal below.
				readIDs = (";" + readIDs).replace(";" + ID + ";", ";").substring(1);
				if ( readIDs.isEmpty() )
					readElement.removeChild(userElement);
				else
					userElement.setAttribute("read", readIDs);
				
				writeNotificationXml(notificationXml);
			}
			
			return new XmlSerializer().serialize(notificationXml);
		} catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}
	
	/**
	 * Rebuilds the session user's read list from scratch so that it holds every notification that
	 * currently has text.
	 */
	public synchronized String readAllNotification() throws Exception {
		String user = getUserID();
		if ( user == null )
			return null;
		
		Document notificationXml = readNotificationXml();
		if ( notificationXml != null ) {
			NodeList read = notificationXml.getElementsByTagName("read");
			Element readElement = null;
			if ( read == null | read.getLength() == 0 ) {
				readElement = notificationXml.createElement("read");
				notificationXml.getDocumentElement().appendChild(readElement);
			}
			readElement = (Element) read.item(0);
			
			NodeList user_nodes = notificationXml.getElementsByTagName(user);
			Element userElement = null;
			if ( user_nodes == null || user_nodes.getLength() == 0 ) {
				userElement = notificationXml.createElement(user);
				userElement.setAttribute("id", user);
				readElement.appendChild(userElement);
			} else {
				userElement = (Element) user_nodes.item(0);
			}
			
			String readIDs = "";
			userElement.setAttribute("read", readIDs);
			
			// Walks only the root's direct element children, treating each as a group whose
			// element children are notifications.
			for (Node nodeChild = notificationXml.getDocumentElement().getFirstChild(); nodeChild != null; nodeChild = nodeChild.getNextSibling()) {
				if (nodeChild.getNodeType() == Node.ELEMENT_NODE) {
					readIDs = iterateChildIDs((Element)nodeChild, readIDs);
				}
			}
			
			// Example: a root holding <c><m id="1">Hi</m><m id="2"/></c> plus the read element
			// yields "1;", because empty messages and the read element are skipped.
			userElement.setAttribute("read", readIDs);
			writeNotificationXml(notificationXml);
			
			return new XmlSerializer().serialize(notificationXml);
		}
		
		return null;
	}

	/**
	 * Saves a client-edited document but keeps the server's read state: the client can only
	 * withdraw IDs through an "unread" element and cannot overwrite the read lists.
	 */
	public synchronized String writeNotification(String editedNotificationXml) throws Exception {
		try {
			Document originalNotificationXml = readNotificationXml();
			// Permission is checked against the stored root's editRoles attribute, or against null
			// when no file exists, before anything is parsed or written.
			NotificationsServiceImpl.checkEditRole(getThreadLocalRequest(), originalNotificationXml == null ? null : originalNotificationXml.getDocumentElement().getAttribute("editRoles"));
			
			Element originalRead = null;
			if ( originalNotificationXml != null )
				originalRead = (Element) originalNotificationXml.getElementsByTagName("read").item(0);
			
			Document editedXml = new XmlReader().read(editedNotificationXml);
			
			// When there is no stored read element, the edited document is written exactly as
			// sent.
			if ( originalRead != null ) {
				NodeList editedUnread = editedXml.getElementsByTagName("unread");
				if ( editedUnread != null && editedUnread.getLength() != 0 ) {
					Element unreadElement = (Element) editedUnread.item(0);
					String unreadIDs = unreadElement.getAttribute("unread");
					
					if ( unreadIDs != null ) {
						// Each listed ID is stripped from every user's read list: unread "2;5"
						// turns the list "1;2;5;" into "1;5;" and then "1;".
						String[] unreadIDList = unreadIDs.split(";");
						for ( String unreadID: unreadIDList ) {
							
							Node user = originalRead.getFirstChild();
							while (user != null) {
								if ( user.getNodeType() == Node.ELEMENT_NODE ) {
									String userRead = ((Element) user).getAttribute("read");
									if ( userRead != null )
										((Element) user).setAttribute("read", (";" + userRead).replace(";" + unreadID + ";", ";").substring(1));
								}
								
								user = user.getNextSibling();
							}
						}
					}
					
					// The unread element is only an instruction, so it is not stored.
					editedXml.getDocumentElement().removeChild(unreadElement);
				}
				
				// Any read element the client sent is discarded and replaced by a deep copy of the
				// stored one; importNode is needed because the stored element belongs to the other
				// document.
				Element editedRead = (Element) editedXml.getElementsByTagName("read").item(0);
				if ( editedRead != null )
					editedXml.getDocumentElement().removeChild(editedRead);
				
				editedXml.getDocumentElement().appendChild(editedXml.importNode(originalRead, true));
			}
			
			writeNotificationXml(editedXml);
			return new XmlSerializer().serialize(editedXml);
		} catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}
	
	/**
	 * For each element child of child that has non-empty text, appends its id followed by ';'. The
	 * read element contributes nothing.
	 */
	private String iterateChildIDs(Element child, String readIDs) {
		if ( child.getNodeName().equals("read") )
			return readIDs;
		
		for (Node nodeChild = child.getFirstChild(); nodeChild != null; nodeChild = nodeChild.getNextSibling()) {
			if (nodeChild.getNodeType() == Node.ELEMENT_NODE) {
				String id = ((Element)nodeChild).getAttribute("id");
				String notificationText = ((Element)nodeChild).getTextContent();
				if ( id != null && notificationText != null && !notificationText.isEmpty() )
					readIDs += id + ";";
			}
		}
		
		return readIDs;
	}
	
	/**
	 * Takes the user ID from the session attribute "xcn" as the text before its first '^', so
	 * "u42^a^b" gives "u42". Returns null when the attribute is missing.
	 */
	private String getUserID() throws Exception {
		String userXCN = (String) getThreadLocalRequest().getSession().getAttribute("xcn");
        LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for userXCN ("+userXCN+")");
        
		if ( userXCN == null )
			return null;
		
		String user = userXCN.substring(0, userXCN.indexOf("^"));
		 LOGGER.debug("Notification with applicationName ("+getApplicationName()+"), for user ("+user+")");
		if ( user == null )
			return null;
		
		return user;
	}
	
	/**
	 * Names the per-application subdirectory, and falls back to "notifications" when no servlet
	 * context is available.
	 */
	protected String getApplicationName() throws Exception {
		if ( getServletContext() != null )
			return getServletContext().getInitParameter("applicationName");
		else
			return "notifications";
	}
	
	/**
	 * Reads <notifications config dir>/<application name>/notifications.xml, the same path
	 * writeNotificationXml uses; a missing file yields null rather than an error.
	 */
	private Document readNotificationXml() throws Exception {
		File notificationsDir = SSysCfgImpl.instance().getCfgDirFor("notifications", "notifications");
		File notificationsApplicationDir = new File (notificationsDir, getApplicationName());
		File notificationsFile = new File (notificationsApplicationDir, "notifications.xml");
		
		if ( notificationsFile.exists() ) {
			return new XmlReader().read(notificationsFile);
		}
		
		return null;
	}
	
	private void writeNotificationXml(Document notificationXml) throws Exception {
		File notificationsDir = SSysCfgImpl.instance().getCfgDirFor("notifications", "notifications");
		File notificationsApplicationDir = new File (notificationsDir, getApplicationName());
		File notificationsFile = new File (notificationsApplicationDir, "notifications.xml");
		
		new XmlSerializer().serialize(notificationXml, notificationsFile);
	}
}
