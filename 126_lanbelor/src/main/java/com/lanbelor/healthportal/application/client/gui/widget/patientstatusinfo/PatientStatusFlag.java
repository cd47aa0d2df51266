/*
 * Clickable status flag that shows a name and an icon whose shape and color follow a
 * ModuleStatusExecutorStatus. The full constructor parses the default status, the no-result status
 * and the flag type from strings, then applies the default through setStatus. When an action name
 * is given, it also creates the status executor asynchronously and wires a click handler to the
 * matching action. setStatus is where a status is mapped to visibility and icon, and for DYNAMIC
 * flags it turns UNKOWN into HIDDEN. The click handler reads the patient, properties and status
 * when clicked, so later setPatient and setStatus calls affect the action.
 */
package com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.codesplit.client.asynccreation.CallbackCreateAsync;
import com.lanbelor.gwt.executor.ModuleStatusExecutor;
import com.lanbelor.gwt.executor.ModuleStatusExecutorAction;
import com.lanbelor.gwt.executor.ModuleStatusExecutorCreator;
import com.lanbelor.gwt.executor.ModuleStatusExecutorStatus;
import com.lanbelor.healthportal.application.client.gui.widget.patientstatusinfo.resources.ResourcesPatientStatusInfo;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

import gwt.material.design.client.constants.IconType;
import gwt.material.design.client.ui.MaterialIcon;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialPanel;

import java.util.HashMap;

/**
 * Widget to display a patient status flag
 *
 */
public class PatientStatusFlag extends Composite {

	private static PatientStatusFlagUiBinder uiBinder = GWT.create(PatientStatusFlagUiBinder.class);

	/**
	 * Interface for UI binder
	 *
	 */
	interface PatientStatusFlagUiBinder extends UiBinder<Widget, PatientStatusFlag> {}
	
	/** Resources */
	protected static ResourcesPatientStatusInfo resources = GWT.create(ResourcesPatientStatusInfo.class);
	
	/** ClientFactory instance */
	protected ClientFactory clientFactory = GWT.create(ClientFactory.class);

	
	/**
	 * Creates the executor asynchronously. The full constructor uses it only when an action name
	 * is given.
	 */
	protected ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecutor = null;
	
	/**
	 * Passed to the action on each click. It is null when the flag is built through the shorter
	 * constructors.
	 */
	protected HashMap<String, String> executorProperties = null;
	
	protected String statusFlagId = null;
	
	protected String displayName = null;
	
	@UiField
	protected MaterialPanel panelRoot = null;
	
	@UiField
	protected MaterialIcon iconStatus = null;
	
	@UiField
	protected MaterialLabel labelName = null;
	
	/**
	 * The current status, set by setStatus and read by the click handler at click time.
	 */
	protected ModuleStatusExecutorStatus status = ModuleStatusExecutorStatus.UNKOWN;
	
	protected String groupId = null;
	
	protected String resultId = null;
	
	/**
	 * The status that clearStatus restores. It stays UNKOWN when the constructor string is null or
	 * is not an enum constant name.
	 */
	protected ModuleStatusExecutorStatus statusDefault = ModuleStatusExecutorStatus.UNKOWN;
	
	protected String action = null;
	
	protected EhrPatientClientDto patient = null;
	
	/**
	 * Null unless a valid type string was given. A null type means UNKOWN is never turned into
	 * HIDDEN.
	 */
	protected PatientStatusFlagType type = null;
	
	protected int order = 999; 
	
	/**
	 * Parsed from the constructor string in the same way as the default status. Unparsable input
	 * leaves UNKOWN.
	 */
	protected ModuleStatusExecutorStatus statusIfNoResultAvailable = ModuleStatusExecutorStatus.UNKOWN;

	public PatientStatusFlag(
			String statusFlagId, 
			String groupId,
			String resultId,
			String statusDefault, 
			ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecutor,
			String action,
			String type,
			int order
			) {
		this(statusFlagId, groupId, resultId, null, statusDefault, statusExecutor, action, type, order);
	}
	
	public PatientStatusFlag(
			String statusFlagId,
			String groupId, 
			String resultId,
			String displayName, 
			String statusDefault,
			ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecutor,
			String action,
			String type,
			int order
			) {
		// Delegates with no executor properties and no no-result status, so
		// statusIfNoResultAvailable stays UNKOWN.
		this(statusFlagId, groupId, resultId, displayName, statusDefault, statusExecutor, 
				null, action, type, order, null);
	}
	
	/**
	 * Constructor
	 */
	public PatientStatusFlag(
			String statusFlagId, 
			String groupId,
			String resultId,
			String displayName, 
			String statusDefault,
			ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecutor,
			HashMap<String, String> executorProperties,
			String action,
			String type,
			int order,
			String statusIfNoResultAvailable
			) {
		
		// Styles are injected and the template is bound before any field is used, because
		// setStatus and setName below touch the bound icon and label.
		resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this));
		this.addStyleName(resources.gss().patientStatusFlag());
		
		this.statusFlagId = statusFlagId; 
		this.displayName = displayName;
		this.statusExecutor = statusExecutor;
		this.executorProperties = executorProperties;
		this.groupId = groupId;
		this.resultId = resultId;
		
		clientFactory.getLogger().debug("DefaultStatus: " + statusDefault);
		
		// valueOf needs the exact constant name. "ACTIVE" gives ACTIVE, while "active" or an
		// unknown word throws, the exception is swallowed, and the status stays UNKOWN.
		if (statusDefault != null) {
			try {
				this.statusDefault  = ModuleStatusExecutorStatus.valueOf(statusDefault);
			} catch(Exception e) {}
		}
		
		if(statusIfNoResultAvailable != null) {
			try { this.statusIfNoResultAvailable = ModuleStatusExecutorStatus.valueOf(statusIfNoResultAvailable); }
			catch(Exception e) {}
		}
		
		this.action = action;
		
		// Parsed leniently in the same way. Anything that is not an exact constant name leaves
		// type null.
		if (type != null) {
			try {
				this.type = PatientStatusFlagType.valueOf(type);
			} catch (Exception e) {}
		}
				
		this.order = order;
		
		// Must come after the type is assigned. With type DYNAMIC and no valid default,
		// clearStatus passes UNKOWN, which setStatus turns into HIDDEN.
		clearStatus();
		setName(displayName);
		
		clientFactory.getLogger().debug("Action: " + action);
		
		// When action is non-null, statusExecutor must also be non-null, or this call throws.
		if (action != null) {
			statusExecutor.createAsync(new CallbackCreateAsync<ModuleStatusExecutor<Object,HashMap<String,Boolean>>>() {

				@Override
				public void onLoadStart() {}

				@Override
				public void onLoadFinished() {}

				@Override
				public void onCreated(ModuleStatusExecutor<Object, HashMap<String, Boolean>> createdInstance) {
					clientFactory.getLogger().debug("Looking for action: " + action);
					ModuleStatusExecutorAction<Object> foundAction = createdInstance.getAction(action);
					clientFactory.getLogger().debug("Found action: " + foundAction);
					// No click handler is attached when the executor does not know the action name
					// or creation fails. In that case clicking the flag does nothing.
					if (foundAction != null) {
						addDomHandler(new ClickHandler() {
							
							@Override
							public void onClick(ClickEvent event) {
								clientFactory.getLogger().debug("On click: " + displayName);
								// Reads the patient, properties and status fields at click time,
								// not when the handler was registered.
								foundAction.doAction(patient, executorProperties, status);
							}
						}, ClickEvent.getType());
					}
				}

				@Override
				public void onCreateFailed(Throwable reason) {}
			});
		}		
	}

	/**
	 * Default constructor
	 */
	public PatientStatusFlag() {
		// Starts with an empty name and UNKOWN status. Because type is null, the flag stays
		// visible with the help icon.
		this("", ModuleStatusExecutorStatus.UNKOWN);
	}
	
	/**
	 * Constructor to set a name for the element
	 * @param name
	 */
	public PatientStatusFlag(String name, ModuleStatusExecutorStatus status) {
		// Sets no type, default or executor, so clearStatus later resets the flag to UNKOWN and no
		// click action exists.
		resources.gss().ensureInjected();
		initWidget(uiBinder.createAndBindUi(this));
		this.addStyleName(resources.gss().patientStatusFlag());
		
		setName(name);
		setStatus(status);
	}	
	
	/**
	 * Returns the status
	 * @return status 
	 */
	public ModuleStatusExecutorStatus getStatus() {
		return status;
	}
	
	/**
	 * Sets the status
	 * @param status 
	 */
	public void setStatus(ModuleStatusExecutorStatus status) {
		// DYNAMIC flags hide an unknown state instead of showing it. A null status throws at the
		// switch below.
		if (PatientStatusFlagType.DYNAMIC == this.type && ModuleStatusExecutorStatus.UNKOWN == status) {
			status = ModuleStatusExecutorStatus.HIDDEN;
		}
		this.status = status;
		// Every branch except HIDDEN clears the element's display, so a flag that was hidden
		// becomes visible again.
		switch (status) {
			case ACTIVE: {
				this.getElement().getStyle().clearDisplay();
				iconStatus.setIconType(IconType.CHECK_CIRCLE);
				iconStatus.getElement().getStyle().setColor("#00a551");
				break;
			}
			case INACTIVE: {
				this.getElement().getStyle().clearDisplay();
				iconStatus.setIconType(IconType.REMOVE_CIRCLE);
				iconStatus.getElement().getStyle().setColor("#6a6b6d");
				break;
			}
			case HIDDEN: {
				this.getElement().getStyle().setDisplay(Style.Display.NONE);
				iconStatus.setIconType(IconType.HELP);
				iconStatus.getElement().getStyle().setColor("#6a6b6d");
				break;
			}
			// Handles UNKOWN and any other constant. It also clears the icon's own display before
			// showing the help icon.
			default: {
				this.getElement().getStyle().clearDisplay();
				iconStatus.getElement().getStyle().clearDisplay();
				iconStatus.setIconType(IconType.HELP);
				iconStatus.getElement().getStyle().setColor("#6a6b6d");
				break;
			}
		}
	}
	
	public String getStatusFlagId() {
		return statusFlagId;
	}
	
	/**
	 * Returns the name
	 * @return name 
	 */
	public String getName() {
		// Reads the label text set by setName, not the displayName field.
		return labelName.getText();
	}
	
	/**
	 * Sets a name
	 * @param name 
	 */
	public void setName(String name) {
		labelName.setText(name);
	}

	public ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> getStatusExecutor() {
		return statusExecutor;
	}

	public void setStatusExecutor(ModuleStatusExecutorCreator<ModuleStatusExecutor<Object, HashMap<String, Boolean>>> statusExecutor) {
		this.statusExecutor = statusExecutor;
	}
	
	public HashMap<String, String> getExecutorProperties() {
		return executorProperties;
	}
	
	public void clearStatus() {
		// Goes through setStatus, so a DYNAMIC flag whose default is UNKOWN is hidden again.
		setStatus(this.statusDefault);
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public EhrPatientClientDto getPatient() {
		return patient;
	}

	public void setPatient(EhrPatientClientDto patient) {
		this.patient = patient;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
	
	public ModuleStatusExecutorStatus getStatusIfNoResultAvailable() {
		return statusIfNoResultAvailable;
	}

	public void setStatusIfNoResultAvailable(ModuleStatusExecutorStatus statusIfNoResultAvailable) {
		this.statusIfNoResultAvailable = statusIfNoResultAvailable;
	}
}
