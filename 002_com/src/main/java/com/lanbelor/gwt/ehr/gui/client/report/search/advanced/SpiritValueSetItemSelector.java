/*
 * Fills an item selector's from and to lists with the codes of one value set, in the selected
 * language. Each language event clears both lists and requests the scheme set asynchronously. The
 * ValueSetLoader callback passes a single returned set to initValues. initValues puts every code
 * into the from list and copies the preselected codes into the to list. When the response holds
 * zero or several sets, or the call fails, both lists stay empty.
 */
package com.lanbelor.gwt.ehr.gui.client.report.search.advanced;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItem;
import com.lanbelor.gwt.gui.client.widget.itemselector.SpiritItemSelector;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SpiritValueSetItemSelector extends SpiritItemSelector implements LanguageChangeListener{
	
	private CSDefinition codeSytem = null;
	private SchemeSetDefinition schemaSet = null;
	/**
	 * Code strings to preselect, held by reference; when null, nothing is placed in the to list.
	 */
	private List<String> selectedValues = null;
	
	public SpiritValueSetItemSelector(CSDefinition codeSytem, SchemeSetDefinition schemaSet, List<String> selectedValues) {
		super(true);
		this.codeSytem = codeSytem;
		this.schemaSet = schemaSet;
		this.selectedValues = selectedValues;
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode);
	}

	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		changeLanguage(selectedLanguageCode);
	}
	
	/**
	 * Clears both lists first, so items in the old language are gone while the request is
	 * outstanding. The request names only this code system, this one scheme set and the language
	 * code.
	 */
	public void changeLanguage(String selectedLanguageCode){
		clearFromData();
		clearToData();		
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(new SchemeSetRq(codeSytem, new SchemeSetDefinition[]{schemaSet}, null, null, selectedLanguageCode), new EhrPortalCallback<SchemeSetRsp>(new ValueSetLoader()));
	}
	
	public class ValueSetLoader implements AsyncCallback<SchemeSetRsp>{		
		@Override
		public void onSuccess(SchemeSetRsp result) {
			List<SchemeSet> sets = result.getSchemeSet();
			// Exactly one set is accepted; an empty or multi-set response leaves the cleared lists
			// empty.
			if(sets!=null && sets.size()==1){
				initValues(sets.get(0));
			}			
		}		
		@Override
		public void onFailure(Throwable caught) {}		
	}
	
	private void initValues(SchemeSet obj){
		IteratorCOB<Code> codes = new IteratorCOBImpl<Code>(obj.getChilds());
		List<SpiritItem> itemsFrom = new ArrayList<SpiritItem>();
		List<SpiritItem> itemsTo = new ArrayList<SpiritItem>();
		for(Code code:codes){
			// The code becomes the node representation and the display text becomes the value; the
			// coding scheme is set only when it is non-null and non-empty.
			IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
			iheClassification.setNodeRepresentation(code.getCode());
			iheClassification.setValue(code.getDisplay());
			String codingScheme = code.getCodingScheme();
			if(codingScheme!=null && codingScheme.length()!=0){
				iheClassification.setSchema(new String[]{codingScheme});
			}
			// The from and to lists get separate SpiritItem objects that share the same
			// classification object.
			itemsFrom.add(new SpiritItem(code.getDisplay(), code.getCode(), iheClassification));
			if(selectedValues!=null && selectedValues.contains(code.getCode())){
				itemsTo.add(new SpiritItem(code.getDisplay(), code.getCode(), iheClassification));
			}
		}
		setFromData(itemsFrom, true);
		setToData((Collection) itemsTo);
	}
}
