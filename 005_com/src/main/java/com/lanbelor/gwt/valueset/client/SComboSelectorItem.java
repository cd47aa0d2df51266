package com.lanbelor.gwt.valueset.client;

import java.util.ArrayList;
import java.util.List;

/**
 * One level of a SComboMultiSelector: its combo, the combos below it (childs), the combos that must
 * have a selection for it to be enabled (dependsOn), and the filters its loads get from the
 * selections of other combos.
 */
public class SComboSelectorItem {

	private SCombo combo;
	private List<SCombo> childs;
	private List<SCombo> dependsOn;
	private boolean mandatory;
	private List<SelctorItemFilterAttribute> filters = new ArrayList<SelctorItemFilterAttribute>();

	public SComboSelectorItem(SCombo combo, List childs, List dependsOn, boolean mandatory) {
		this.combo = combo;
		this.childs = childs;
		this.dependsOn = dependsOn;
		this.mandatory = mandatory;
	}

	public SCombo combo() {
		return combo;
	}

	public List<SCombo> childs() {
		return childs;
	}

	public List<SCombo> dependsOn() {
		return dependsOn;
	}

	public List<SelctorItemFilterAttribute> filters() {
		return filters;
	}

	/**
	 * The attribute attrCombo of the code selected in combo goes into this level's attribute filter
	 * under the name attrThis.
	 */
	public void addFilter(SCombo combo, String attrCombo, String attrThis) {
		filters.add(new SelctorItemFilterAttribute(combo, attrCombo, attrThis));
	}

	public static class SelctorItemFilterAttribute {
		private SCombo combo;
		private String attrCombo;
		private String attrThis;

		SelctorItemFilterAttribute(SCombo combo, String attrCombo, String attrThis) {
			this.combo = combo;
			this.attrCombo = attrCombo;
			this.attrThis = attrThis;
		}

		public SCombo getCombo() {
			return combo;
		}

		public String getAttrCombo() {
			return attrCombo;
		}

		public String getAttrThis() {
			return attrThis;
		}
	}
}
