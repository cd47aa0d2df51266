/*
 * Renders a gwt-material progress bar that can grow vertically, colour its fill by level and print
 * the percentage inside the fill. The constructors that take flags pass them to init, which
 * through applyCss records the orientation, injects the stylesheet and sets the CSS classes. Every
 * later setPercent call reads those flags to size, classify and label the fill container.
 */
package com.lanbelor.gwt.material.progress;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.lanbelor.gwt.material.progress.resources.css.ResourceGssSpiritMaterialProgress;
import com.lanbelor.gwt.material.resources.ResourcesFactoryGwtMaterialBase;

import gwt.material.design.client.constants.ProgressType;
import gwt.material.design.client.ui.MaterialProgress;

public class SpiritMaterialProgress extends MaterialProgress {

	/**
	 * Set only through applyCss; setPercent uses it to replace the fill's width with a height.
	 */
	protected boolean vertical = false;

	protected boolean colorIndication = false;

	/**
	 * Inclusive bounds compared against the percent passed to setPercent: 70 or more counts as
	 * high, 30 or less as low, and anything between as normal.
	 */
	protected double thresholdHigh = 70;
	protected double thresholdLow = 30;

	private boolean showProgressText = false;

	protected static ResourcesFactoryGwtMaterialBase RESOURCES_FACTORY_GWT_MATERIAL_BASE = GWT.create(ResourcesFactoryGwtMaterialBase.class);
	protected ResourceGssSpiritMaterialProgress gssResource = RESOURCES_FACTORY_GWT_MATERIAL_BASE.getResourcesGwtMaterialBase().resourcesSpiritMaterialProgress().gss();

	/**
	 * Calls neither init nor applyCss, so both flags keep their false defaults and the extra
	 * classes are not set.
	 */
	public SpiritMaterialProgress() {
	}

	public SpiritMaterialProgress(boolean vertical, boolean colorIndication) {
		super();

		init(vertical, colorIndication);
	}

	public SpiritMaterialProgress(ProgressType designType, boolean vertical, boolean colorIndication) {
		super(designType);

		init(vertical, colorIndication);
	}

	public SpiritMaterialProgress(ProgressType designType, Double percent, boolean vertical, boolean colorIndication) {
		super(designType, percent);

		init(vertical, colorIndication);
	}

	protected void init(boolean vertical, boolean colorIndication) {
		applyCss(vertical);
		
		this.colorIndication = colorIndication;
	}

	@Override
	public void setPercent(double percent) {
		super.setPercent(percent);

		// A vertical bar clears the fill's width and applies the stored percent as a height
		// instead, so 40 gives height: 40%.
		if (vertical) {
			getFillContainer().getElement().getStyle().clearWidth();
			double resultingPercent = getPercent();
			getFillContainer().getElement().getStyle().setHeight(resultingPercent, Style.Unit.PCT);
		}

		// All three level classes are removed first so that at most one remains, and none remains
		// when colour indication is off.
		getFillContainer().removeStyleName(gssResource.spiritMaterialProgressHigh());
		getFillContainer().removeStyleName(gssResource.spiritMaterialProgressNormal());
		getFillContainer().removeStyleName(gssResource.spiritMaterialProgressLow());

		if (colorIndication) {
			if (percent >= thresholdHigh) {
				getFillContainer().addStyleName(gssResource.spiritMaterialProgressHigh());
			} else if (percent <= thresholdLow) {
				getFillContainer().addStyleName(gssResource.spiritMaterialProgressLow());
			} else {
				getFillContainer().addStyleName(gssResource.spiritMaterialProgressNormal());
			}
		}

		if (showProgressText) {
			// Concatenating a double prints its decimal form, so 42 shows as 42.0%.
			getFillContainer().getElement().setInnerText(percent + "%");
		}
	}

	public void setShowProgressText(boolean showProgressText) {
		this.showProgressText = showProgressText;

		if (showProgressText) {
			setProgressText(getPercent() + "%");
		}
	}

	public void setProgressText(String progressText) {
		getElement().getStyle().setHeight(20, Style.Unit.PX);
		getFillContainer().getElement().setAttribute("style", getFillContainer().getElement().getAttribute("style") + " text-align: center;");
		getFillContainer().getElement().setInnerText(progressText);
	}

	public boolean isVertical() {
		return vertical;
	}

	protected void applyCss(boolean vertical) {
		this.vertical = vertical;

		gssResource.ensureInjected();

		setInitialClasses("progress", gssResource.spiritMaterialProgress());

		if (vertical) {
			// For a vertical bar the class list is set again, this time including the vertical
			// class.
			setInitialClasses("progress", gssResource.spiritMaterialProgress(), gssResource.spiritMaterialProgressVertical());
		}
	}

}
