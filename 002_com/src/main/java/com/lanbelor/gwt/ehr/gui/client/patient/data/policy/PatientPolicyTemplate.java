/*
 * Shows one policy template as a collapsible header row above a hidden grid with one row for each
 * policy set created from that template. The "+" button, and each row's own edit and remove
 * callbacks, feed back into this class: they change the grid and the template's instance list,
 * notify the registered editor listeners, open the consent editor and mark the owning group for
 * update. The last received text direction and language properties are kept so that rows added
 * later get the same language as existing ones.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.policy;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyGroup;
import com.lanbelor.ehr.base.plugin.pap.data.PolicyTemplate;
import com.lanbelor.ehr.base.plugin.pap.data.template.PolicySet;
import com.lanbelor.gwt.ehr.gui.client.main.PortalMainPanel;
import com.lanbelor.gwt.ehr.gui.client.patient.data.policy.listener.PatientPolicyEditorListener;
import com.lanbelor.gwt.gui.client.widget.label.SpiritCollabsibleLabel;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 holds the collapsible header and row 1 the grid of policy-set rows.
 */
public class PatientPolicyTemplate extends Grid implements LanguageChangeListener {
	
	private PolicyGroup group = null;
	private PolicyTemplate template = null;
	private SpiritCollabsibleLabel collabsible_group = null;
	private Grid policy_grid = null;
	private Button button_add = null;
	
	/**
	 * Both stay null until a language callback arrives, and addPolicySet passes them to new rows
	 * as they are.
	 */
	private HasDirection.Direction direction= null;
	private LanguageProperties language = null;
	
	private List<PatientPolicyEditorListener> listeners = new ArrayList<PatientPolicyEditorListener>();
	
	public PatientPolicyTemplate(PolicyGroup group, PolicyTemplate template) {
		super(2,1);
		this.setCellPadding(0);
		this.setCellSpacing(0);
		
		this.group = group;
		this.template = template;
		button_add = new Button("+");
		// The new instance's id is the current time in milliseconds as a decimal string, and it is
		// added to the grid before the listeners get it through onCreate.
		button_add.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try{
					PolicySet ps = PatientPolicyTemplate.this.template.createInstanceFromTemplate(System.currentTimeMillis()+"");
					addPolicySet(ps);
					
					for(PatientPolicyEditorListener listener: listeners){
						listener.onCreate(ps);
					}
					
					PortalMainPanel.getInstance().showPatientConsentEditor();

					PatientPolicyTemplate.this.group.setEnableUpdate(true);
				}catch(Exception e){
					new SpiritMessagePopup(true).showError(
							"Error creating new Policy!",
							SpiritMessagePopup.convertStackTraceToString(e));
				}
				
				// This line is outside the try, so it runs whether or not creation failed.
				collabsible_group.setEnabled(true);
			}
		});
		
		
		// Clicking the header only toggles the visibility of the rows; it is disabled until at
		// least one row exists.
		collabsible_group = new SpiritCollabsibleLabel(template.getTemplateName()){
			@Override
			public void onClick(ClickEvent event) {
				policy_grid.setVisible(!policy_grid.isVisible());
			}
		};
		collabsible_group.setEnabled(false);
		// The header is widened to four columns so that the add button sits in its last column,
		// index 3.
		collabsible_group.resize(1, 4);
		collabsible_group.setWidget(0,3, button_add);
		
		policy_grid = new Grid(0,2);
		policy_grid.setVisible(false);
		
		this.setWidget(0, 0, collabsible_group);
		this.setWidget(1, 0, policy_grid);
		
		
		// This must come after the header and policy grid are built, because addPolicySet uses
		// both.
		ArrayList<PolicySet> policies = template.getCreatedPolicySetList();
		for(PolicySet policy: policies){
			addPolicySet(policy);
		}
		
	}
	
	/**
	 * Appends a row at the current row count, leaves column 0 as a 20-wide spacer, puts the
	 * policy-set widget in column 1, then opens and shows the group.
	 */
	private void addPolicySet(PolicySet policy){
		collabsible_group.setEnabled(true);
		
		PatientPolicySet pp = new PatientPolicySet(policy){
			@Override
			public void onRemovePolicySet(PatientPolicySet pps) {
				// Removing a row also removes the instance from the template, so the group is
				// marked as needing an update.
				removePolicySet(pps.getPolicySet());
				
				group.setEnableUpdate(true);
			}
			@Override
			public void onEditPolicySet(PolicySet ps) {
				for(PatientPolicyEditorListener listener: listeners){
					listener.onCreate(ps);
				}
				
				PortalMainPanel.getInstance().showPatientConsentEditor();
				group.setEnableUpdate(true);
			}
		};
		pp.onLanguageChange(null, direction, language);
		
		int rows = policy_grid.getRowCount();
		policy_grid.resize(rows+1, 2);
		policy_grid.setWidget(rows, 1, pp);
		policy_grid.getCellFormatter().setWidth(rows, 0, "20");
		
		collabsible_group.open();
		collabsible_group.setEnabled(true);
		policy_grid.setVisible(true);
	}
	
	/**
	 * Matches rows by policy-set id, not by object identity, and removes every matching row from
	 * both the grid and the template.
	 */
	private void removePolicySet(PolicySet policy){
		for(int i=0; i<policy_grid.getRowCount(); i++){
			Widget w = policy_grid.getWidget(i, 1);
			if(w instanceof PatientPolicySet){
				PatientPolicySet pps = (PatientPolicySet)w;
				if(pps.getPolicySet().getPolicySetId().equals(policy.getPolicySetId())){
					policy_grid.remove(w);
					// removeRow shifts the following rows up by one, so the index is decremented
					// to check the row that moved into position i.
					policy_grid.removeRow(i--);
					
					template.removeTemplateInstance(pps.getPolicySet().getPolicySetId());
				}
			}
		}
		
		// An empty group is collapsed and disabled, which matches the state of a template that has
		// no instances.
		if(policy_grid.getRowCount() == 0){
			collabsible_group.close();
			collabsible_group.setEnabled(false);
		}
	}
	
	/**
	 * Refreshes the description of each row whose policy-set id matches the finished policy; rows
	 * that do not match are left untouched.
	 */
	public void onFinish(PolicySet policy){
		for(int i=0; i<policy_grid.getRowCount(); i++){
			Widget w = policy_grid.getWidget(i, 1);
			if(w instanceof PatientPolicySet){
				PatientPolicySet pps = (PatientPolicySet)w;
				if(pps.getPolicySet().getPolicySetId().equals(policy.getPolicySetId())){
					pps.setDescription(policy);
				}
			}
		}
	}

	public PolicyTemplate getPolicySetTemplate() {
		return template;
	}
	
	public void addPatientPolicyEditorListener(PatientPolicyEditorListener listener){
		listeners.add(listener);
	}
	
	public void removePatientPolicyEditorListener(PatientPolicyEditorListener listener){
		listeners.remove(listener);
	}

	
	@Override
	public void onLanguageInitialRecieve(String selected_language_code,
			HasDirection.Direction direction, LanguageProperties language) {
		// The values are stored so that rows added afterwards get this language too, then they are
		// forwarded to the existing rows.
		this.direction = direction;
		this.language = language;
		
		if(policy_grid!=null){
			for(int i=0; i<policy_grid.getRowCount(); i++){
				Widget w = policy_grid.getWidget(i, 1);
				if(w instanceof PatientPolicySet){
					((PatientPolicySet)w).onLanguageChange(selected_language_code, direction, language);
				}
			}
		}
		
	}
	
	@Override
	public void onLanguageChange(String selected_language_code, HasDirection.Direction direction, LanguageProperties language) {
		// Works the same as the initial-receive callback: the values are stored and then passed on
		// to each existing row.
		this.direction = direction;
		this.language = language;
		
		if(policy_grid!=null){
			for(int i=0; i<policy_grid.getRowCount(); i++){
				Widget w = policy_grid.getWidget(i, 1);
				if(w instanceof PatientPolicySet){
					((PatientPolicySet)w).onLanguageChange(selected_language_code, direction, language);
				}
			}
		}
	}

}
