package com.lanbelor.gwt.gui.client.widget.linkitembox.resources.css;

import com.google.gwt.resources.client.CssResource;

/**
 * This Class is an CssResource LinkItemBox-css for defining the GWT-Style.
 */
public interface ResourceLinkItemBoxCss extends CssResource {

    /**
     * CSS classes of the container used to display {@link LinkItemBox} objects
     */
    @ClassName("flexContainer-layout")
    String flexContainerLayout();

    /**
     * CSS class of the {@link FlexTable} used to display {@link LinkItemBox} objects
     */
    @ClassName("linkItemBoxPanel")
    String linkItemBoxPanel();

    /**
     * CSS style used for the {@link FlexTable} cell that displays an {@link LinkItemBox}
     */
    @ClassName("linkItemBoxCell-layout")
    String linkItemBoxCellLayout();

    /**
     * Each method returns the class name given in its annotation, not one derived from the method
     * name. The stylesheet must declare exactly these hyphenated names.
     */
    @ClassName("linkItemBoxCell-design")
    String linkItemBoxCellDesign();

    @ClassName("linkItemBoxCellMouseOver-design")
    String linkItemBoxCellMouseOverDesign();

    @ClassName("linkItemBoxCellImagePart-layout")
    String linkItemBoxCellImagePartLayout();

    @ClassName("linkItemBoxCellImage-layout")
    String linkItemBoxCellImageLayout();

    /**
     * The method name omits "Part", but the class used is linkItemBoxCellImagePart-design.
     */
    @ClassName("linkItemBoxCellImagePart-design")
    String linkItemBoxCellImageDesign();

    @ClassName("linkItemBoxCellTextPart-layout")
    String linkItemBoxCellTextPartLayout();

    @ClassName("linkItemBoxCellTitlePart-layout")
    String linkItemBoxCellTitlePartLayout();

    @ClassName("linkItemBoxCellTitle-design")
    String linkItemBoxCellTitleDesign();

    @ClassName("linkItemBoxCellDescriptionPart-layout")
    String linkItemBoxCellDescriptionPartLayout();

    @ClassName("linkItemBoxCellDescription-layout")
    String linkItemBoxCellDescriptionLayout();

    @ClassName("linkItemBoxCellDescription-design")
    String linkItemBoxCellDescriptionDesign();

}
