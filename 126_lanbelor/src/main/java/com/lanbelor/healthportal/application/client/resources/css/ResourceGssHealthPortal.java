/*
 * Exposes the class selectors of the stylesheet that ResourcesHealthPortal.gss() binds from
 * css/HealthPortal.gss, so widgets read class names through typed methods instead of string
 * literals. Each @ClassName gives the selector as written in the stylesheet, and GWT returns the
 * name the bundle actually emits, which may be renamed at compile time; a selector missing from
 * the stylesheet makes the GWT build fail.
 */
package com.lanbelor.healthportal.application.client.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * This will provide the HealthPortal specific CSS style definition. This is not responsible for the image resources even the images will
 * be part of the CSS style!
 * 
 * @see CssResource
 */
public interface ResourceGssHealthPortal extends CssResource
{
	//Public Methods
	//=========================================================================
	@ClassName("panelRoot")
	String panelRoot();

	@ClassName("customNavItem")
	String customNavItem();

	@ClassName("userIconContainer")
	String userIconContainer();

	@ClassName("userIconImage")
	String userIconImage();

	@ClassName("customNavItemImage")
	String customNavItemImage();

	@ClassName("moduleIconSvg")
	String moduleIconSvg();

	@ClassName("moduleIconFill")
	String moduleIconFill();

	@ClassName("moduleIconStroke")
	String moduleIconStroke();

	@ClassName("headerPage")
	String headerPage();

	@ClassName("panelMain")
	String panelMain();

	@ClassName("logoPanel")
	String logoPanel();

	/**
	 * The selector keeps its hyphen, so this annotation is what ties it to the camel-case method;
	 * without it GWT would look for patientName.
	 */
	@ClassName("patient-name")
	String patientName();

	@ClassName("navPatientProfile")
	String navPatientProfile();

	@ClassName("navPatientProfileInner")
	String navPatientProfileInner();

	@ClassName("navPatientProfileInformation")
	String navPatientProfileInformation();

	@ClassName("panelPatientProfileImage")
	String panelPatientProfileImage();

	@ClassName("patientProfileImage")
	String patientProfileImage();

	@ClassName("topLeftLogoContainer")
	String topLeftLogoContainer();

	@ClassName("topLeftLogo")
	String topLeftLogo();

	@ClassName("navCustomLabelContainer")
	String navCustomLabelContainer();

	@ClassName("navCustomLabel")
	String navCustomLabel();

	@ClassName("panelHeaderLogo")
	String panelHeaderLogo();

	@ClassName("headerLogo")
	String headerLogo();

}
