package com.lanbelor.gwt.ehr.gui.client.utilities;

import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq;
import com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp;
import com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.valueset.model.interfaces.Code;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The <code>SpiritValueSetListBox</code> handles a subscheme of a <code>SchemeSet</code>
 * of the <code>CSDefinition</code> object. It is able to receive another language as the original
 * language of the coded system and shows the items in the current language.
 * <p />
 * 
 * @see com.lanbelor.codesystem.model.CSDefinition
 * @see com.lanbelor.valueset.model.interfaces.SchemeSet
 * @see com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRq
 * @see com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp
 * @see com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet
 * @see com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback
 * @see com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem
 * @see com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox
 * @see com.lanbelor.gwt.language.client.dataobject.LanguageProperties
 */
public class SpiritValueSetListBox extends SpiritTranslatableListBox {
	
	/** The coded system. */
	private CSDefinition codeSytem = null;
	
	/** The <code>SchemeSetDefinition</code> which exactly defines the subscheme. */
	private SchemeSetDefinition schemeSetDefinition	= null;
	
	/** The key of a subscheme. */
	private String schemeSetKey = null;
	
	/** Filter for the values in the list box. */
	private Map<String, String> filter = null;
	
	/** Boolean flag that decides wheter an empty item shall be added to the list box or not. */
	private boolean addEmptyItem = true;
	
	/** The selected value. */
	private String selectedValue = null;
	
	/** Boolean field which is true until the list box is completely filled. */
	private boolean isInitializing = false;
	
	/** The listener which is notified when the initialization is finished. */
	private SpiritValueSetListBoxListener listener = null;
	
	
	/**
	 * Creates an empty  <code>SpiritValueSetListBox</code>.
	 * <p />
	 */
	public SpiritValueSetListBox() {
		// This constructor leaves the code system and scheme unset, so changeLanguage sends a
		// request with them null.
		super();
	}
	
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSytem is the coded system.
	 * @param schemaSet is the subscheme.
	 */
	public SpiritValueSetListBox(CSDefinition codeSytem, SchemeSetDefinition schemaSet) {
		// By default the box is single-select with a leading empty item.
		this(codeSytem, schemaSet, null, null, false, true);
	}
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSytem is the coded system.
	 * @param schemaSet is the subscheme.
	 * @param schemeSetKey is the key of a subscheme.
	 */
	public SpiritValueSetListBox(CSDefinition codeSytem, SchemeSetDefinition schemaSet, String schemeSetKey) {
		this(codeSytem, schemaSet, schemeSetKey, null, false, true);
	}
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSytem is the coded system.
	 * @param schemaSet is the subscheme.
	 * @param schemeSetKey is the key of a subscheme.
	 * @param selectedValue is the value which has to be selected. This param could be <code>null</code>.
	 */
	public SpiritValueSetListBox(CSDefinition codeSytem, SchemeSetDefinition schemaSet, String schemeSetKey, String selectedValue) {
		this(codeSytem, schemaSet, schemeSetKey, selectedValue, false, true);
	}
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSytem is the coded system.
	 * @param schemaSet is the subscheme.
	 * @param schemeSetKey is the key of a subscheme.
	 * @param isMultipleSelect <code>true</code> to allow multiple select otherwise <code>false</code>.
	 */
	public SpiritValueSetListBox(CSDefinition codeSytem, SchemeSetDefinition schemaSet, String schemeSetKey, boolean isMultipleSelect) {
		this(codeSytem, schemaSet, schemeSetKey, null, isMultipleSelect, true);
	}
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSytem is the coded system.
	 * @param schemaSet is the subscheme.
	 * @param schemeSetKey is the key of a subscheme.
	 * @param selectedValue is the value which has to be selected. This param could be <code>null</code>.
	 * @param isMultipleSelect <code>true</code> to allow multiple select otherwise <code>false</code>.
	 */
	public SpiritValueSetListBox(CSDefinition codeSytem, SchemeSetDefinition schemaSet, String schemeSetKey, String selectedValue, boolean isMultipleSelect) {
		this(codeSytem, schemaSet, schemeSetKey, selectedValue, isMultipleSelect, true);
	}
	
	/**
	 * Creates a <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param codeSystem is the coded system.
	 * @param schemeSetDefinition is the <code>SchemeSetDefinition</code> which exactly defines the subscheme.
	 * @param schemeSetKey is the key of a subscheme.
	 * @param selectedValue is the value which has to be selected. This param could be <code>null</code>.
	 * @param isMultipleSelect <code>true</code> to allow multiple select otherwise <code>false</code>.
	 * @param addEmptyItem <code>True</code> to add an empty item in the combobox at start position.
	 */
	public SpiritValueSetListBox(CSDefinition codeSystem, SchemeSetDefinition schemeSetDefinition, String schemeSetKey, String selectedValue, boolean isMultipleSelect, boolean addEmptyItem) {
		super();
		
		// Set the multiple selection.
		setMultipleSelect(isMultipleSelect);
		
		// Set the coded system.
		this.codeSytem = codeSystem;
		
		// Set the subscheme.
		this.schemeSetDefinition = schemeSetDefinition;
		
		// Set the sub scheme key.
		this.schemeSetKey = schemeSetKey;
		
		// Set the selected value.
		this.selectedValue = selectedValue;
		
		// Set the empty item flag.
		this.addEmptyItem = addEmptyItem;
	}
	
	/**
	 * Set your filter for the <code>Code</code> elements to filter  out
	 * unnecessary elements.
	 * <p />
	 * @param filter the filter map.
	 */
	public void setFilter(Map<String, String> filter) {
		this.filter = filter;
	}
	
	/**
	 * Sets a <code>SpiritValueSetListBoxListener</code>.
	 * <p />
	 * @param listener The <code>SpiritValueSetListBoxListener</code>.
	 */
	public void setSpiritValueSetListBoxListener(SpiritValueSetListBoxListener listener) {
		this.listener = listener;
	}
	
	/**
	 * If the system language was changed this method is called.
	 * The items in the <code>SpiritValueSetListBox</code> are translated according the received
	 * language.
	 * 
	 * @param selectedLanguageCode is the language code of the current logged in user.
	 * @param direction is the direction of the language from the current logged in user.
	 * @param languageProperties is the <code>LanguageProperties</code> object.
	 */
	@Override
	public void onLanguageChange(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		this.changeLanguage(selectedLanguageCode);
	}
	
	
	/**
	 * If the system language was initialized this method is called.
	 * The items in the <code>SpiritValueSetListBox</code> are translated according the received
	 * language.
	 * 
	 * @param selectedLanguageCode is the language code of the current logged in user.
	 * @param direction is the direction of the language from the current logged in user.
	 * @param languageProperties is the <code>LanguageProperties</code> object.
	 */
	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode, HasDirection.Direction direction, LanguageProperties languageProperties) {
		this.changeLanguage(selectedLanguageCode);
	}
	

	/**
	 * This method changes the current language of the <code>SpiritValueSetListBox</code>.
	 * <p />
	 * @param selectedLanguageCode is the language code of the current logged in user.
	 */
	public void changeLanguage(String selectedLanguageCode) {
		
		// A null definition or key is sent as a null array, not an empty one.
		SchemeSetDefinition[] schemeSetDefinitions = null;
		
		if (schemeSetDefinition != null) {
			schemeSetDefinitions = new SchemeSetDefinition[] {schemeSetDefinition};
		}
		
		// string that holds the current subschema
		String[] schemeSetKeys = null;
		
		if (schemeSetKey != null) {
			schemeSetKeys = new String[] {schemeSetKey};
		}
		
		// call rpc
		EhrRS_ValueSet.Util.getInstance().getSchemeSet(
				new SchemeSetRq(codeSytem, schemeSetDefinitions, schemeSetKeys, this.filter, selectedLanguageCode),
				new EhrPortalCallback<SchemeSetRsp>(new ValueSetLoader(this)));
	}
	
	/**
	 * The <code>AsyncCallback</code> which sets the value returned by the <code>EhrRS_ValueSet</code> instance.
	 * <p />
	 * @see com.lanbelor.ehr.base.plugin.codes.data.SchemeSetRsp
	 * @see com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback
	 * @see com.lanbelor.ehr.base.plugin.codes.gwt.remoting.client.EhrRS_ValueSet
	 * @see com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem
	 */
	public class ValueSetLoader implements AsyncCallback<SchemeSetRsp> {

		/** The <code>SpiritValueSetListBox</code> instance which is refreshed. */
		private SpiritValueSetListBox listBox = null;
		
		
		/**
		 * Creates a new <code>ValueSetLoader</code>.
		 * <p />
		 * @param listBox is the <code>SpiritValueSetListBox</code> instance which is refreshed.
		 */
		public ValueSetLoader(SpiritValueSetListBox listBox) {
			this.listBox = listBox;
			
			// Marks the box as loading as soon as a request is made. Then setSelectedValue calls
			// that arrive before the response are remembered rather than lost.
			isInitializing = true;
		}
		
		
		/**
		 * Returns the listbox.
		 * <p />
		 * @return the listbox.
		 */
		public SpiritValueSetListBox getListBox() {
			return listBox;
		}

		
		
		
		/**
		 * Processes the result returned by the rpc call.
		 * <p />
		 * @param result is the <code>SchemeSetRsp</code> object.
		 */
		@Override
		public void onSuccess(SchemeSetRsp result) {
			
			isInitializing = false;
			
			final List<SchemeSet> sets = result.getSchemeSet();
			
			// Exactly one scheme set is expected. An empty, missing or multiple result clears the
			// box and reports null items to the listener.
			if (sets != null && sets.size() == 1) {
				
				if (selectedValue == null) {	// No remembered value, keep the current selection
					// The overloads with a SchemeSet parameter are the outer private methods, not
					// this public changeLanguage.
					changeLanguage(sets.get(0));
				
				} else {
					changeLanguage(sets.get(0), selectedValue);
				}
				
				
			} else {
				listBox.clear();
				
				if (listener != null) {
					listener.onInitializationFinished(null);
				}
			}
		}

		/**
		 * If the RPC call was not successful this method is called.
		 * <p />
		 * @param caught is the <code>Throwable</code> object.
		 */
		@Override
		public void onFailure(Throwable caught) {
			
			caught.printStackTrace();
			
			// A failed load leaves the box empty, and the listener gets null just as for an
			// unusable response.
			listBox.clear();
			
			if (listener != null) {
				listener.onInitializationFinished(null);
			}
		}
	}
	
	/**
	 * Initializes the value set list box with the new subscheme.
	 * <p />
	 * @param obj is the new subscheme.
	 */
	private void changeLanguage(SchemeSet obj, String selectedValue) {
		clear();
		this.initListBox(obj);
		// A value remembered during loading takes priority over the previous selection.
		this.setSelectedValue(selectedValue);
		// The remembered value is forgotten once applied. Later reloads then keep whatever the
		// user has selected.
		this.selectedValue = null;		// In this case we set the attribute selected value to null
	}
	
	/**
	 * Initializes the value set list box with the new subscheme.
	 * <p />
	 * @param obj is the new subscheme.
	 */
	private void changeLanguage(SchemeSet obj) {
		
		// The selection is taken before clear() removes it, so it survives the reload into the new
		// language.
		List<String> selectedValues = this.getSelectedValues();
		clear();
		this.initListBox(obj);
		this.setSelectedValues(selectedValues);
	}
	
	/**
	 * Initializes the listbox with the items.
	 * <p />
	 * @param obj is the <code>SchemeSet</code> object which has to be displayed.
	 */
	private void initListBox(SchemeSet obj) {
		
		// Each code becomes one item, with the code as its value, the display text as its label,
		// and an IHE classification as its payload.
		IteratorCOB<Code> codes = new IteratorCOBImpl(obj.getChilds());
		
		// Retrieve all items, the code of each entry is used as item value.
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		
		for(Code code : codes) {
			
			IHEClassificationClientDto iheClassification = new IHEClassificationClientDto();
			
			iheClassification.setNodeRepresentation(code.getCode());
			iheClassification.setValue(code.getDisplay());
			
			String codingScheme = code.getCodingScheme();
			
			// The schema is set only for a non-empty coding scheme.
			if (codingScheme != null && codingScheme.length() != 0) {
				iheClassification.setSchema(new String[] {codingScheme});
			}
			
			items.add(new SpiritListBoxItem(code.getDisplay(), code.getCode(), iheClassification));
		}
		
		// Add empty item if configured.
		if (addEmptyItem) {
			// The empty item is inserted at position 0, before the items are handed over for
			// sorting.
			items.add(0, new SpiritListBoxItem("", "", null));
		}
		
		Collection<SpiritListBoxItem> sortedItems = this.initListBox(items);
		
		// The listener receives the collection returned by initListBox, not the unsorted list
		// built here.
		if (listener != null) {
			listener.onInitializationFinished(sortedItems);
		}
	}

	/**
	 * Set the selected value if the list is initialized over the call to <code>changeLanguage()</code>.
	 * If the <code>SpiritValueSetListBox</code> instance is not initialized the value is put to an
	 * attribute to remember it.
	 * <p />
	 * @param selectedValue is the value which has to be selected.
	 */
	@Override
	public boolean setSelectedValue(String selectedValue) {
		
		boolean isSelected = super.setSelectedValue(selectedValue);
		
		// A value that is not found while loading is kept for onSuccess. Outside loading it is
		// simply not selected.
		if (isSelected) {
			return isSelected;
			
		} else {
			
			if (isInitializing) {	// set the remembered value if the listbox is currently created
				this.selectedValue = selectedValue;
			}
		}
		
		return false;
	}
}
