/*
 * Typed access to the class names of the login stylesheet, used by the simple login view's
 * template through its resources bundle. Each method maps one hyphenated class in the stylesheet
 * to a Java accessor through @ClassName. The string that comes back is the name GWT assigns to
 * that class, which may differ from the name written in the CSS, so code and templates have to use
 * these methods rather than the literal class names. Layout and design classes are kept as
 * separate entries, as with the header and button pairs.
 */
package com.lanbelor.gwt.module.login.modules.login.client.gui.widget.login.simple.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceCssLoginSimple extends CssResource
{
    @ClassName("loginContainerWrapper-layout")
    String loginContainerWrapperLayout();


    @ClassName("loginContainer-layout")
    String loginContainerLayout();


    @ClassName("loginContainerHeader-layout")
    String loginContainerHeaderLayout();


    @ClassName("loginContainerHeader-design")
    String loginContainerHeaderDesign();


    @ClassName("loginContainerContent-layout")
    String loginContainerContentLayout();


    @ClassName("loginContainerContentTable-layout")
    String loginContainerContentTableLayout();


    @ClassName("loginContainerContentUser-layout")
    String loginContainerContentUserLayout();


    @ClassName("loginContainerContentUserInput-layout")
    String loginContainerContentUserInputLayout();


    @ClassName("loginContainerContentPassword-layout")
    String loginContainerContentPasswordLayout();


    @ClassName("loginContainerContentPasswordInput-layout")
    String loginContainerContentPasswordInputLayout();


    @ClassName("loginContainerContentTableCellPassword-layout")
    String loginContainerContentTableCellPasswordLayout();


    @ClassName("loginContainerContentTableCellUser-layout")
    String loginContainerContentTableCellUserLayout();


    @ClassName("loginContainerButtonLogin-layout")
    String loginContainerButtonLoginLayout();


    @ClassName("loginContainerButtonLogin-design")
    String loginContainerButtonLoginDesign();

}
