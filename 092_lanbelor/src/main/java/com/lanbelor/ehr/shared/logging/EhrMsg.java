package com.lanbelor.ehr.shared.logging;

import java.io.Serializable;

/***
 * Logging class.
 */
public class EhrMsg implements Serializable
{
	/***
	 * EHR serial version UID.
	 */
	private static final long serialVersionUID = -2681408147843672226L;
	
	/***
	 * EhrMsgLevel enum value accessed by getLevel().
	 * 
	 * @see #getLevel()
	 */
	private EhrMsgLevel _level;
	
	/***
	 * Accessed by getSubject().
	 * 
	 * @see #getSubject()
	 */
	private String _subject;
	
	/***
	 * Accessed by getMessage()
	 * 
	 * @see #getMessage()
	 */
	private String _message;
	
	/***
	 * Default constructor.
	 */
	public EhrMsg() {
		/* default */
	}

	/***
	 * Constructor
	 * 
	 * @param level Message level
	 * @param subject Message subject
	 * @param message Message text
	 */
	public EhrMsg(EhrMsgLevel level, String subject, String message) {
		// No checks are made, so any argument may be null.
		this._level = level;
		this._subject = subject;
		this._message = message;
	} // END-constructor

	/***
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("***EhrMsg***\n");
		// The default constructor leaves _level null until setLevel() is called. A null level prints as "null".
		if (this._level == null) {
			sb.append(" LEVEL: null\n");
		} else {
			sb.append(" LEVEL: " + this._level.getDisplay() + 
					"(" + this._level.getCode() + ")\n");
		}
		sb.append(" SUBJECT: " + this._subject + "\n");
		sb.append(" MESSAGE: ------------------------- START -------------------------\n");
		// The text goes between the START and END marker lines. A null message prints as "null".
		sb.append(this._message + "\n");
		sb.append(" MESSAGE: ------------------------- END ---------------------------\n");
		
		return sb.toString();
	}
	
	/***
	 * @param level Message level
	 */
	public void setLevel(EhrMsgLevel level) {
		this._level = level;
		return;
	}
	
	/***
	 * @return EhrMsgLevel
	 */
	public EhrMsgLevel getLevel() {
		return this._level;
	}
	
	/***
	 * @param subject Message subject
	 */
	public void setSubject(String subject) {
		this._subject = subject;
		return;
	}
	
	/***
	 * @return Message subject
	 */
	public String getSubject() {
		return this._subject;
	}
	
	/***
	 * @param message Message text
	 */
	public void setMessage(String message) {
		this._message = message;
		return;
	}
	
	/***
	 * @return Message text
	 */
	public String getMessage() {
		return this._message;
	}
	
} // END-class
