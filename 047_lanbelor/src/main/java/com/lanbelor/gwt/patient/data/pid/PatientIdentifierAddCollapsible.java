/*
 * A GWT composite shows a collapsible form where the user types a patient identifier and picks a
 * domain, then builds an EhrPIDClientDto and passes it to a registered handler. Pressing Enter in
 * the text box and clicking the add button both lead to checkAndAddPid. That method validates both
 * fields, fills the DTO, clears the text box and notifies the handler. setDomains and
 * preFillAddPatientId do their work in deferred commands; if the widget is detached at that point,
 * they store it in pendingEnable, enableWidgets or pendingPatientIdPreFill, and onLoad applies it
 * later. Both validators read language for their messages, so onLanguageChange must have supplied
 * properties before a failed validation asks for its message.
 */
package com.lanbelor.gwt.patient.data.pid;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.config.interfaces.domain.Domain;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.material.collapsible.SpiritMaterialCollapsibleHeader;
import com.lanbelor.gwt.patient.data.UtilPatientData;
import com.lanbelor.gwt.patient.data.resources.PatientDataResource;
import com.lanbelor.gwt.patient.data.resources.css.PatientDataCssResource;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.ui.MaterialButton;
import gwt.material.design.client.ui.MaterialCollapsible;
import gwt.material.design.client.ui.MaterialCollapsibleBody;
import gwt.material.design.client.ui.MaterialCollapsibleItem;
import gwt.material.design.client.ui.MaterialColumn;
import gwt.material.design.client.ui.MaterialPanel;
import gwt.material.design.client.ui.MaterialTextBox;

import java.util.ArrayList;
import java.util.List;

public class PatientIdentifierAddCollapsible extends Composite implements LanguageListener {

	private static PatientIdentifierAddCollapsibleUiBinder uiBinder = GWT
			.create(PatientIdentifierAddCollapsibleUiBinder.class);

	interface PatientIdentifierAddCollapsibleUiBinder extends UiBinder<Widget, PatientIdentifierAddCollapsible> {
	}

	public interface PatientIdentifierAddCollapsibleHandler {
		void onAdd(EhrPIDClientDto newPid);
	}

	public interface PatientIdentifierCreator {
		void createPid(String newPid, AsyncCallback<EhrPIDClientDto> callback);
	}

	@UiField
	protected MaterialCollapsible rootCollapsible;
	@UiField
	protected MaterialCollapsibleItem collapsibleItem;

	@UiField
	protected SpiritMaterialCollapsibleHeader collapsibleHeader;

	@UiField
	protected MaterialCollapsibleBody collapsibleBody;

	@UiField
	protected MaterialTextBox textBoxAddPidPatientId;

	@UiField(provided = true)
	protected SpiritMaterialListValueBoxDomain listBoxAddPidDomain;

	@UiField
	protected MaterialButton buttonAddPid;

	@UiField
	protected MaterialPanel panelAddAction;

	@UiField
	protected MaterialColumn columnAddAction;

	protected ArrayList<Domain> listAvailableDomains;

	protected PatientIdentifierAddCollapsibleHandler patientIdentifierAddCollapsibleHandler;

	protected PatientIdentifierCreator patientIdentifierCreator;

	protected PatientDataCssResource gssResource;

	protected LanguageProperties language;

	/**
	 * Set by the deferred command in setDomains when the widget was detached; onLoad consumes it
	 * once and applies enableWidgets.
	 */
	protected boolean pendingEnable = false;

	/**
	 * Enable state last computed by setDomains: true only when isEnabled is true and the domain
	 * list given was non-empty.
	 */
	protected boolean enableWidgets = false;

	/**
	 * Written only by setEnabled; read by setDomains, so a disabled widget stays disabled whatever
	 * domains arrive.
	 */
	protected boolean isEnabled = true;

	/**
	 * Prefill stored while detached; cleared when a prefill runs on an attached widget.
	 */
	protected PendingPatientIdPreFill pendingPatientIdPreFill = null;

	public PatientIdentifierAddCollapsible() {
		// Must exist before createAndBindUi because the field is declared provided = true, so
		// UiBinder uses this instance instead of creating one.
		this.listBoxAddPidDomain = new SpiritMaterialListValueBoxDomain();

		this.gssResource = PatientDataResource.INSTANCE.gss();
		// The style names added at the end of the constructor only take effect once the stylesheet
		// is injected.
		this.gssResource.ensureInjected();

		this.initWidget(uiBinder.createAndBindUi(this));

		this.listAvailableDomains = new ArrayList<Domain>();

		// Rejects null and whitespace-only text, e.g. "  " trims to length 0 and fails.
		this.textBoxAddPidPatientId.addValidator(this.getNotEmptyValidator());

		this.textBoxAddPidPatientId.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				// Enter follows the same path as the add button, including validation.
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					checkAndAddPid();
				}
			}
		});

		// Fallback text until onLanguageChange sets the localized placeholder.
		this.listBoxAddPidDomain.setPlaceholder("Domain");
		this.listBoxAddPidDomain.addValidator(this.getDomainValidator());

		this.addStyleName(this.gssResource.patientIdentifierAddCollapsible());
		this.columnAddAction.addStyleName(this.gssResource.patientIdentifierAddSubmitColumn());
		this.panelAddAction.addStyleName(this.gssResource.patientIdentifierAddSubmitPanel());
		this.buttonAddPid.addStyleName(this.gssResource.patientIdentifierAddSubmit());
	}

	@SuppressWarnings("unchecked")
	private Validator<String> getNotEmptyValidator() {
		return new AbstractValidator<String>("") {
			private String value;

			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(String value) {
				this.value = value;

				if (value != null && value.trim().length() != 0) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public String getInvalidMessage(String key) {
				if (this.value != null && this.value.trim().length() != 0) {
					return "";
				} else {
					return language.getString("general.field.mandatory");
				}
			}
		};
	}

	@SuppressWarnings("unchecked")
	private Validator<Domain> getDomainValidator() {
		return new AbstractValidator<Domain>("") {
			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(Domain value) {
				if (value == null) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public String getInvalidMessage(String key) {
				return language.getString("general.field.mandatory");
			}
		};
	}

	@UiHandler("buttonAddPid")
	void onAddPid(ClickEvent event) {
		this.checkAndAddPid();
	}

	/**
	 * Returns silently when validation fails or no handler is set. Validation runs before the
	 * handler check, so error messages still appear when no handler is registered. Only the text
	 * box is cleared afterwards, so the chosen domain stays selected for the next entry.
	 */
	protected void checkAndAddPid() {
		if (this.textBoxAddPidPatientId == null || !this.validateData()
				|| this.patientIdentifierAddCollapsibleHandler == null) {
			return;
		}

		// Non-null here because validateData passed the domain validator.
		Domain selectedDomain = this.listBoxAddPidDomain.getSelectedValue();

		EhrPIDClientDto newPid = new EhrPIDClientDto();
		newPid.setPatientID(this.textBoxAddPidPatientId.getText());
		newPid.setPatientIDType(selectedDomain.patientIDType());

		// Convert the Domain to EhrDomain
		EhrDomainClientDto domain = UtilPatientData.convertToEhrDomainClientDto(selectedDomain);

		newPid.setDomain(domain);

		// Clear the valuebox
		this.textBoxAddPidPatientId.clear();

		// The text box is already empty at this point, so the handler must read the value from
		// newPid and not from the widget.
		this.patientIdentifierAddCollapsibleHandler.onAdd(newPid);
	}

	/**
	 * Enabling re-adds the body only when getWidgetIndex reports it missing (< 0), so repeated
	 * calls never add it twice, and it comes back collapsed. Disabling collapses before removing
	 * the body, so the header has nothing left to open.
	 */
	protected void enablePatientIdentifierAdd(boolean enable) {
		if (enable) {
			if (this.collapsibleItem.getWidgetIndex(this.collapsibleBody) < 0) {
				this.collapsibleItem.add(this.collapsibleBody);
				this.collapsibleItem.collapse();
			}
		} else {
			this.collapsibleItem.collapse();
			this.collapsibleItem.remove(this.collapsibleBody);
		}

		this.enableWidgets(enable);
	}

	protected void enableWidgets(boolean enable) {
		this.collapsibleHeader.setEnabled(enable);
	}

	public void enablePatientIdentifierAdd() {
		this.enablePatientIdentifierAdd(true);
	}

	public void disablePatientIdentifierAdd() {
		this.enablePatientIdentifierAdd(false);
	}

	/**
	 * Each validate() call sits before the && so both run even after a failure; empty text
	 * together with no domain marks both fields at once.
	 */
	protected boolean validateData() {
		boolean isValid = true;

		isValid = this.textBoxAddPidPatientId.validate() && isValid;
		isValid = this.listBoxAddPidDomain.validate() && isValid;

		return isValid;
	}

	/**
	 * The list is copied at once, so later changes to the caller's list do not reach the deferred
	 * command; a null list throws at addAll. Inside the command, enableWidgets ends up true only
	 * for isEnabled with a non-empty copy, e.g. isEnabled true and zero domains gives false.
	 */
	public void setDomains(final List<Domain> domainsToSet) {
		// Copy the list
		final List<Domain> copiedDomainsToSet = new ArrayList<Domain>(0);
		copiedDomainsToSet.addAll(domainsToSet);

		// Deferred call; if the widget is not attached yet, the
		// pendingEnable flag leaves the enabling to onLoad()
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				if (isEnabled) {
					enableWidgets = true;

					// If the list is empty, then we have to disable them
					if (copiedDomainsToSet.isEmpty()) {
						enableWidgets = false;
					}
				} else {
					enableWidgets = false;
				}
				// First reset the collection
				listBoxAddPidDomain.reset();
				listBoxAddPidDomain.clear();

				listBoxAddPidDomain.addItems(copiedDomainsToSet);

				// Applied immediately when attached; otherwise onLoad applies the stored value on
				// attach.
				if (isAttached()) {
					enablePatientIdentifierAdd(enableWidgets);
				} // Otherwise, set the value of the pendingEnable flag, the be
					// applied later from onLoad()
				else {
					pendingEnable = true;
				}
			}
		});
	}

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// A null event is ignored and the previous language stays in effect.
		if (languageEvent != null) {
			this.language = languageEvent.getLanguageProperties();

			this.collapsibleHeader.setText(this.language.getString("patient.identifier.add.header"));
			this.textBoxAddPidPatientId.setLabel(this.language.getString("patient.identifier.id"));
			this.listBoxAddPidDomain.setPlaceholder(this.language.getString("patient.identifier.domain"));
			this.buttonAddPid.setText(this.language.getString("patient.identifier.add"));
		}
	}

	public void setPatientIdentifierAddCollapsibleHandler(
			PatientIdentifierAddCollapsibleHandler patientIdentifierAddCollapsibleHandler) {
		this.patientIdentifierAddCollapsibleHandler = patientIdentifierAddCollapsibleHandler;
	}

	public void setPatientIdentifierCreator(PatientIdentifierCreator patientIdentifierCreator) {
		this.patientIdentifierCreator = patientIdentifierCreator;
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		// Deal with a pending enable
		if (this.pendingEnable) {
			this.pendingEnable = false;
			this.enablePatientIdentifierAdd(this.enableWidgets);
		}

		// Deal with a pending prefill
		if (this.pendingPatientIdPreFill != null) {
			// The pending object is erased in preFillAddPatientId
			this.preFillAddPatientId(this.pendingPatientIdPreFill.getPatientId(),
					this.pendingPatientIdPreFill.getDomainId());
		}
	}

	/**
	 * Clears both inputs but leaves the enable state and the collapsible body as they are.
	 */
	public void clearData() {
		this.textBoxAddPidPatientId.clear();
		this.listBoxAddPidDomain.clear();
	}

	/**
	 * @return the isEnabled
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		// Applies the state immediately, ignoring the domain list, so setEnabled(true) with no
		// domains still shows the body. The flag also decides the result of later setDomains
		// calls.
		this.isEnabled = enabled;
		this.enablePatientIdentifierAdd(enabled);
	}

	/**
	 * When attached, selects the first domain whose domain() equals domainId; if domainId is null
	 * or empty, or nothing matches, the selection is unchanged. A null patientId leaves the text
	 * as it is. The item is expanded in every attached case. When detached, the arguments are
	 * stored with index -1 until onLoad.
	 */
	public void preFillAddPatientId(final String patientId, final String domainId) {
		// Deferred call; if the widget is not attached yet, the values are
		// kept until onLoad()
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				if (isAttached()) {
					if (domainId != null && !domainId.isEmpty()) {
						// Linear scan over the current items, so the prefill must run after
						// setDomains has filled the list to find a match.
						for (int i = 0; i < listBoxAddPidDomain.getItemCount(); i++) {
							Domain currentDomain = listBoxAddPidDomain.getValue(i);

							if (currentDomain.domain().equals(domainId)) {
								listBoxAddPidDomain.setSelectedIndex(i);

								break;
							}
						}
					}

					if (patientId != null) {
						textBoxAddPidPatientId.setText(patientId);
					}

					// Expand the collapsible
					collapsibleItem.expand();

					// Erase the pending object (in case it was in the pending
					// queue)
					pendingPatientIdPreFill = null;
				} // Otherwise, store the values to be used later, when it
					// finally loads again
				else {
					pendingPatientIdPreFill = new PendingPatientIdPreFill(patientId, domainId, -1);
				}
			}
		});
	}

	/**
	 * Holds the arguments of a prefill requested while the widget was detached, so onLoad can
	 * replay it.
	 */
	protected class PendingPatientIdPreFill {
		protected String patientId = null;
		protected String domainId = null;
		protected int indexToSelect = -1;

		public PendingPatientIdPreFill() {

		}

		public PendingPatientIdPreFill(String patientId, String domainId, int indexToSelect) {
			super();
			this.patientId = patientId;
			this.domainId = domainId;
			this.indexToSelect = indexToSelect;
		}

		/**
		 * @return the patientId
		 */
		public String getPatientId() {
			return patientId;
		}

		/**
		 * @param patientId
		 *            the patientId to set
		 */
		public void setPatientId(String patientId) {
			this.patientId = patientId;
		}

		/**
		 * @return the domainId
		 */
		public String getDomainId() {
			return domainId;
		}

		/**
		 * @param domainId
		 *            the domainId to set
		 */
		public void setDomainId(String domainId) {
			this.domainId = domainId;
		}

		/**
		 * @return the indexToSelect
		 */
		public int getIndexToSelect() {
			return indexToSelect;
		}

		/**
		 * @param indexToSelect
		 *            the indexToSelect to set
		 */
		public void setIndexToSelect(int indexToSelect) {
			this.indexToSelect = indexToSelect;
		}

		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();

			stringBuilder.append("PatientId: " + this.getPatientId());
			stringBuilder.append("\n");
			stringBuilder.append("DomainId: " + this.getDomainId());
			stringBuilder.append("\n");
			stringBuilder.append("IndexToSelect: " + this.getIndexToSelect());

			return stringBuilder.toString();
		}
	}
}
