package com.lanbelor.gwt.valueset.client.material;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.material.combobox.SpiritMaterialComboBox;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Material combo box listing the codes of one scheme set of a code system, loaded through the value
 * set service (EhrRS_ValueSet) in the language given to changeLanguage.
 */
public class SpiritValueSetMaterialComboBox extends SpiritMaterialComboBox<Code> {

	protected CSDefinition codeSystem;
	protected SchemeSetDefinition schemeSystem;
	protected String[] schemeSetKeys;
	protected Map<String, String> filter;
	/** Adds an item without code first, so "nothing chosen" can be selected (where there is a code to choose). */
	protected boolean addEmptyItem;
	/** The attribute that a code is required to have (see SchemeSetRq), null for all codes. */
	protected String requiredAttribute;
	/** The attribute of a code shown instead of its display, where the code has it. */
	protected String alternativeDisplayAttribute;
	protected boolean loaded = false;
	/** The codes to select once the codes are loaded. */
	protected List<String> selectedCodesAfterLoading;
	protected SpiritValueSetListener spiritValueSetListener;

	public SpiritValueSetMaterialComboBox() {
		this(null, null, null, null, false, false, false);
	}

	/**
	 * The codes of one scheme set of the code system, after an empty item ("nothing chosen", selected first).
	 */
	public SpiritValueSetMaterialComboBox(CSDefinition codeSystem, SchemeSetDefinition schemeSystem) {
		this(codeSystem, schemeSystem, null, null, false, false, true);
	}

	/**
	 * The codes of one scheme set of the code system, named by its key.
	 */
	public SpiritValueSetMaterialComboBox(CSDefinition codeSystem, String schemeSetKey) {
		this(codeSystem, schemeSetKey, null);
	}

	/**
	 * The codes of one scheme set of the code system, named by its key, that have the required attribute, after an
	 * empty item (its first index: "nothing chosen").
	 */
	public SpiritValueSetMaterialComboBox(CSDefinition codeSystem, String schemeSetKey, String requiredAttribute) {
		this(codeSystem, null, new String[] { schemeSetKey }, null, false, false, true);
		this.requiredAttribute = requiredAttribute;
	}

	public SpiritValueSetMaterialComboBox(CSDefinition codeSystem, SchemeSetDefinition schemeSystem, String[] schemeSetKeys,
			Map<String, String> filter, boolean multiple, boolean allowClear, boolean addEmptyItem) {
		super();
		this.codeSystem = codeSystem;
		this.schemeSystem = schemeSystem;
		this.schemeSetKeys = schemeSetKeys;
		this.filter = filter;
		this.addEmptyItem = addEmptyItem;
		setMultiple(multiple);
		setAllowClear(allowClear);
	}

	/**
	 * (Re)loads the codes in this language; without code system or scheme set nothing is loaded.
	 */
	public void changeLanguage(String languageCode) {
		changeLanguage(languageCode, null);
	}

	/**
	 * (Re)loads the codes in this language, those of the organization where one is given; without code
	 * system, or without scheme set and scheme set keys, nothing is loaded.
	 */
	public void changeLanguage(String languageCode, String organizationID) {
		if (codeSystem == null || (schemeSystem == null && schemeSetKeys == null)) {
			return;
		}
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(
				new SchemeSetRq(codeSystem, schemeSystem == null ? new SchemeSetDefinition[0] : new SchemeSetDefinition[] { schemeSystem },
						schemeSetKeys, filter, languageCode, organizationID, requiredAttribute),
				new AsyncCallback<SchemeSetRsp>() {
					@Override
					public void onSuccess(SchemeSetRsp result) {
						List<Code> codes = new ArrayList<Code>();
						if (result != null && result.getSchemeSet() != null && !result.getSchemeSet().isEmpty()) {
							codes.addAll(result.getSchemeSet().get(0).getCodes());
						}
						setCodes(codes);
					}

					@Override
					public void onFailure(Throwable caught) {
						GWT.log("SpiritValueSetMaterialComboBox - loading " + codeSystem + "/" + schemeSystem + " failed", caught);
						setCodes(new ArrayList<Code>());
					}
				});
	}

	public void setAlternativeDisplayAttribute(String alternativeDisplayAttribute) {
		this.alternativeDisplayAttribute = alternativeDisplayAttribute;
	}

	/**
	 * Whether the codes have been loaded (at least once).
	 */
	public boolean isValueSetLoaded() {
		return loaded;
	}

	/**
	 * Lists these codes, selects the codes asked for (or those selected before) and tells the listener.
	 */
	protected void setCodes(List<Code> codes) {
		List<String> toSelect = selectedCodesAfterLoading;
		if (toSelect == null && loaded) {
			toSelect = new ArrayList<String>();
			for (Code selected : getSelectedValue()) {
				toSelect.add(selected.getCode());
			}
		}
		clear();
		if (addEmptyItem && !codes.isEmpty()) {
			addItem("", new CodeImpl());
		}
		for (Code code : codes) {
			String alternativeDisplay = alternativeDisplayAttribute != null ? code.getAttrVal(alternativeDisplayAttribute) : null;
			addItem(alternativeDisplay != null ? alternativeDisplay : code.getDisplay() != null ? code.getDisplay() : code.getCode(), code);
		}
		loaded = true;
		if (toSelect != null) {
			setSelectedCodes(toSelect);
		}
		if (spiritValueSetListener != null) {
			spiritValueSetListener.onInitializationFinished(codes);
		}
		// the listener still reads the codes asked for; a later load keeps the user's selection
		if (selectedCodesAfterLoading == toSelect) {
			selectedCodesAfterLoading = null;
		}
	}

	/**
	 * Selects the listed codes that have these codes.
	 */
	public boolean setSelectedCodes(List<String> codes) {
		List<Code> found = new ArrayList<Code>();
		for (Code code : getValues()) {
			if (code.getCode() != null && codes.contains(code.getCode())) {
				found.add(code);
			}
		}
		if (found.isEmpty()) {
			return false;
		}
		setValue(isMultiple() ? found : found.subList(0, 1));
		return true;
	}

	/**
	 * Selects the code; before the codes are loaded it is selected once they are. Null clears the selection.
	 *
	 * @return whether the loaded codes hold it
	 */
	public boolean setSelectedCode(String code) {
		if (code == null) {
			selectedCodesAfterLoading = null;
			clearSelection();
			return false;
		}
		if (!loaded) {
			selectedCodesAfterLoading = new ArrayList<String>(Arrays.asList(code));
			return false;
		}
		return setSelectedCodes(Arrays.asList(code));
	}

	public void setSelectedCodeAfterLoading(String code) {
		this.selectedCodesAfterLoading = code == null ? null : new ArrayList<String>(Arrays.asList(code));
	}

	public List<String> getSelectedCodesAfterLoading() {
		return selectedCodesAfterLoading;
	}

	/**
	 * The first code to select once loaded; null when there is none.
	 */
	public String getSelectedCodeAfterLoading() {
		return selectedCodesAfterLoading == null || selectedCodesAfterLoading.isEmpty() ? null : selectedCodesAfterLoading.get(0);
	}

	/**
	 * Empties the list; the codes count as not loaded until the next changeLanguage.
	 */
	@Override
	public void clear() {
		super.clear();
		loaded = false;
	}

	public void setCodeSystem(CSDefinition codeSystem) {
		this.codeSystem = codeSystem;
	}

	public void setSchemeSystem(SchemeSetDefinition schemeSystem) {
		this.schemeSystem = schemeSystem;
	}

	public void setFilter(Map<String, String> filter) {
		this.filter = filter;
	}

	public void setSpiritValueSetListener(SpiritValueSetListener spiritValueSetListener) {
		this.spiritValueSetListener = spiritValueSetListener;
	}
}
