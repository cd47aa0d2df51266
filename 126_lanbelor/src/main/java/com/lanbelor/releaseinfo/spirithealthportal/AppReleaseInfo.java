package com.lanbelor.releaseinfo.spirithealthportal;

/**
 * The release info of the application SpiritHealthPortal (the one the version service names for it): that of the
 * health portal's GWT module base, whose build the portal is.
 */
public class AppReleaseInfo extends com.lanbelor.releaseinfo.healthportalgwtmodulebase.AppReleaseInfo {
}
