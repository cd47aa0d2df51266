/*
 * Typed accessors for the CSS classes of the fitness-details stylesheet, where each method returns
 * the class name GWT emits for the matching selector so widgets can apply it.
 */
package com.lanbelor.gwt.module.modules.fitnessdetails.client.module.mvp.view.resources.css;

import com.google.gwt.resources.client.CssResource;

public interface ResourceGssFitnessDetailsView extends CssResource{
    String DEFAULT_GSS_PATH = "com/lanbelor/gwt/module/modules/fitnessdetails/client/module/mvp/view/resources/css/FitnessDetails.gss";
    
    @ClassName("hidden")
    String hidden();
    
    @ClassName("topbottom-buffer")
    String topBottomBuffer();
    
    @ClassName("top-buffer")
    String topBuffer();
    
    @ClassName("aggregation-top-buffer")
    String aggregationTopBuffer();
    
    @ClassName("filterbutton-top-buffer")
    String filterButtonTopBuffer();
    
    @ClassName("right-buffer")
    String rightBuffer();
    
    @ClassName("left-right-buffer")
    String leftRightBuffer();
    
    @ClassName("more-button")
    String moreButton();
    
    @ClassName("chart-size")
    String chartSize();
    
    @ClassName("panel-padding")
    String panelPadding();
    
    @ClassName("vertical-align")
    String verticalAlign();
    
    @ClassName("time-select")
    String timeSelect();
    
    @ClassName("label")
    String label();
    
    @ClassName("combo")
    String combo();
    
    @ClassName("aggregationdd")
    String aggregationDD();
    
}
