/*
 * Accessors for the class names in PatientPortal.gss, which the view's constructor injects through
 * ensureInjected. Each @ClassName binds a method to one class in that file, and callers should use
 * the returned string rather than the literal, since the two can differ after compilation.
 */
package com.lanbelor.patientportal.application.client.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssPatientPortal extends CssResource 
{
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
    
    /**
     * Three icon classes: a base class for the SVG element and separate fill and stroke classes,
     * so each can be styled on its own.
     */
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
    
    @ClassName("patient-name")
    String patientName();
    
    /**
     * Profile classes for the outer container, the inner wrapper and the information block of the
     * patient profile.
     */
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
    
    /**
     * A class for the top-left logo's container and one for the logo itself.
     */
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
