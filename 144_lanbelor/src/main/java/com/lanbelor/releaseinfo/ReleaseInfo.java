package com.lanbelor.releaseinfo;

import java.io.Serializable;
import java.util.Date;

/**
 * The Class ReleaseInfo.
 */
public abstract class ReleaseInfo implements Serializable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -4349113956287036621L;

	/**
	 * Gets the builds the date.
	 *
	 * @return the builds the date
	 */
	public abstract Date getBuildDate();

	/**
	 * Gets the builds the number.
	 *
	 * @return the builds the number
	 */
	public abstract String getBuildNumber();

	/**
	 * Gets the builds the time stamp.
	 *
	 * @return the builds the time stamp
	 */
	public abstract String getBuildTimeStamp();

	/**
	 * Gets the version.
	 *
	 * @return the version
	 */
	public abstract String getVersion();

	/**
	 * Gets the builds the host.
	 *
	 * @return the builds the host
	 */
	public abstract String getBuildHost();

	/**
	 * Gets the mail.
	 *
	 * @return the mail
	 */
	public abstract String getMail();

	/**
	 * Gets the project.
	 *
	 * @return the project
	 */
	public abstract String getProject();

	/**
	 * Gets the copyright.
	 *
	 * @return the copyright
	 */
	public abstract String getCopyright();

	/**
	 * Gets the home.
	 *
	 * @return the home
	 */
	public abstract String getHome();

	/**
	 * Gets the company.
	 *
	 * @return the company
	 */
	public abstract String getCompany();

	/**
	 * Gets the build revision; only some release infos record one.
	 *
	 * @return the build revision, or null
	 */
	public String getBuildRevision() {
		return null;
	}

}
