/*
 * Shows one editable patient identifier row for registration: a text box for the id, a list of
 * assignable domains, and an optional remove button. The domain list holds the editable domains,
 * minus those already used by pidsToExclude and those named in the configured create filter.
 * Picking a domain asks the ADT source service to create an id in that domain, and a new row
 * without exclusions asks for a local id at once. Both callbacks store the returned id in the
 * shared pid field and fill the text box and tooltip, and getPatientId validates and returns it.
 */
package com.lanbelor.gwt.ehr.gui.client.patient.data.registration;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.TextBox;
import com.lanbelor.ehr.base.common.cs.EhrDomain;
import com.lanbelor.ehr.base.plugin.adtsource.data.EhrAdtPidRq;
import com.lanbelor.ehr.base.plugin.adtsource.gwt.remoting.client.EhrRS_AdtSource;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.gwt.configuration.client.access.Configuration;
import com.lanbelor.gwt.ehr.gui.client.main.DataCollector;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrPortalCallback;
import com.lanbelor.gwt.ehr.gui.client.rpc.callback.EhrRpcWrapper;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritTranslatableListBox;
import com.lanbelor.gwt.gui.client.widget.popup.SpiritMessagePopup;
import com.lanbelor.gwt.gui.client.widget.tooltip.SpiritTooltipGrid;
import com.lanbelor.gwt.language.client.dataobject.LanguageProperties;
import com.lanbelor.gwt.language.client.listener.LanguageChangeListener;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.List;

public abstract class PatientId
	extends SpiritTooltipGrid
	implements LanguageChangeListener
{
	private TextBox textboxId = null;
	private SpiritTranslatableListBox comboDomain = null;
	private Button removeButton = null;
	/**
	 * The identifier this row edits; it stays null until passed in or set by a creation callback,
	 * and getPatientId reports an error while it is null.
	 */
	private EhrPIDClientDto pid = null;

	/**
	 * Filled by the language callbacks and reused for error popups; both fields are null until the
	 * first language arrives.
	 */
	private HasDirection.Direction direction = null;
	private LanguageProperties language = null;

	public PatientId(Configuration portalConfiguration, EhrPIDClientDto pid, boolean isEditableId, boolean isEditableDomain, boolean isMultiId, List<EhrPIDClientDto> pidsToExclude)
		throws Exception
	{
		// One row of three cells: id, domain list, and the remove button when several ids are
		// allowed.
		super(1, 3, null);
		this.setCellPadding(0);
		this.setCellSpacing(0);

		textboxId = new TextBox();
		textboxId.setWidth("200px");
		textboxId.setEnabled(isEditableId);

		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		// Blank first entry with an empty value, so the list can start with no domain chosen.
		items.add(new SpiritListBoxItem("", "", null));

		List<EhrDomain> editableDomains = DataCollector.getInstance(null).getEditableDomains();
		if(editableDomains != null)
		{
			for(EhrDomain editableDomain : editableDomains)
			{
				String display = editableDomain.getDisplay();
				String code = editableDomain.getDomain();

				IHEClassificationClientDto classification = new IHEClassificationClientDto();
				classification.setNodeRepresentation(editableDomain.getDomain());
				classification.setValue(editableDomain.getDisplay());

				// The label is the domain's display text and the value is its domain code; the
				// classification object carries the same pair.
				items.add(new SpiritListBoxItem(display, code, classification));
			}
		}

		// Drop domains that already have an id
		if(pidsToExclude != null)
		{
			// Matching compares the domain code with the excluded id's universal id, and each
			// excluded id removes at most one entry.
			for(EhrPIDClientDto pidExclude : pidsToExclude)
			{
				SpiritListBoxItem pidToRemove = null;
				for(SpiritListBoxItem item : items)
				{
					if(item.getValue().equals(pidExclude.getDomain().getAuthUniversalID()))
					{
						pidToRemove = item;
					}
				}

				if(pidToRemove != null)
				{
					items.remove(pidToRemove);
				}
			}
		}

		// Drop domains filtered out by the configuration
		String[] idFilter = portalConfiguration.getStringMultiValue(new String[] { "Patient Registration", "Patient ID" },
				"IDCreateFilter");
		// Entries are matched by domain code, and a filter code that is not in the list is
		// ignored.
		for(String id : idFilter)
		{
			SpiritListBoxItem pidToRemove = null;
			for(SpiritListBoxItem item : items)
			{
				if(item.getValue().equals(id))
				{
					pidToRemove = item;
				}
			}

			if(pidToRemove != null)
			{
				items.remove(pidToRemove);
			}
		}

		comboDomain = new SpiritTranslatableListBox("addableRemovableDomains", false, items);
		comboDomain.addChangeHandler(new ChangeHandler() {

			@SuppressWarnings("null")
			@Override
			public void onChange(ChangeEvent event)
			{
				// Nothing is requested when the selection has no value.
				if(comboDomain.getSelectedValue() == null)
				{
					return;
				}

				EhrAdtPidRq pid_request = new EhrAdtPidRq();
				pid_request.setPidReqDoms(new String[] { comboDomain.getSelectedValue() });

				// CreatePatientIdentifier's constructor disables the domain list while this call
				// is being built, before the request goes out.
				EhrRS_AdtSource.Util.getInstance().createPID(pid_request, new EhrRpcWrapper(
						pid_request, new EhrPortalCallback(
								new CreatePatientIdentifier())));
			}
		});
		comboDomain.setWidth("300px");
		comboDomain.setEnabled(isEditableDomain);

		removeButton = new Button();
		removeButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event)
			{
				// Removal is left to the subclass, which receives this row.
				onRemove(PatientId.this);
			}
		});
		// Placeholder text until a language arrives and replaces it.
		removeButton.setText("remove");


		this.setWidget(0, 0, textboxId);
		this.setWidget(0,1, comboDomain);
		if(isMultiId)
		{
			this.setWidget(0, 2, removeButton);
		}

		// An existing id fills the row right away; a new row asks for a local id only when no
		// exclusion list was given.
		this.pid = pid;
		if(pid != null)
		{
			textboxId.setText(pid.getPatientID());
			textboxId.setEnabled(isEditableId);

			comboDomain.setSelectedValue(pid.getDomain().getAuthUniversalID());
			this.createTooltip(pid);
		}
		else if(pidsToExclude == null)
		{
			EhrRS_AdtSource.Util.getInstance().createLocalPID(new EhrRpcWrapper(
					null, new EhrPortalCallback(
							new CreateLocalPatientIdentifier())));
		}
	}

	public int getDomainCount()
	{
		// Counts the blank first entry too, so a list with no domains left still returns 1.
		return comboDomain.getItemCount();
	}

	@SuppressWarnings("null")
	public EhrPIDClientDto getPatientId()
	{
		// Validating form: a missing id or empty text shows an error popup and returns null.
		return this.getPatientId(false);
	}

	public EhrPIDClientDto getPatientId(boolean ignoreEmptyID)
	{
		if(pid == null)
		{
			// With ignoreEmptyID a missing id returns null without a popup.
			if(ignoreEmptyID)
			{
				return null;
			}

			new SpiritMessagePopup(true).showError("patient.id.create.failed",
					new String[] { comboDomain.getSelectedLabel() }, null, null, this.language,
					this.direction);
			return null;
		}
		else if(textboxId.getText().trim().length() == 0 && !ignoreEmptyID)
		{
			new SpiritMessagePopup(true).showError("patient.id.insert.failed",
					new String[] { comboDomain.getSelectedLabel() }, null, null, this.language,
					this.direction);
			return null;
		}

		// The text is stored untrimmed; the trim only guards the empty check. Example:
		// ignoreEmptyID true and text "  " returns pid with its id set to "  ".
		pid.setPatientID(textboxId.getText());

		return pid;
	}

	/**
	 * An empty or missing pid list shows an error and re-enables the domain list. Otherwise pid is set
	 * even if its domain is not in the list, but the text and tooltip are filled only when the
	 * domain can be selected. After success the list stays disabled.
	 */
	class CreateLocalPatientIdentifier
		implements AsyncCallback<EhrPatIdRsp>
	{
		/**
		 * The list is locked when the callback is created, which happens as the request is built.
		 */
		public CreateLocalPatientIdentifier()
		{
			comboDomain.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught)
		{
			// A failed call gives the list back to the user without any message.
			comboDomain.setEnabled(true);
		}

		@Override
		public void onSuccess(EhrPatIdRsp result)
		{
			List<EhrPIDClientDto> pids = result.getResponseData();
			if(pids == null || pids.size() == 0)
			{
				new SpiritMessagePopup(true).showError("patient.id.create.failed",
						new String[] { comboDomain.getItemText(comboDomain.getSelectedIndex()) }, null, null, language,
						direction);
				comboDomain.setEnabled(true);
				return;
			}

			// Only the first returned id is used.
			pid = pids.get(0);
			if(comboDomain.setSelectedValue(pid.getDomain().getAuthUniversalID()))
			{
				textboxId.setText(pid.getPatientID());

				createTooltip(pid);
			}
		}
	}

	/**
	 * Callback for an id created in the chosen domain. It keeps the list disabled while the call
	 * is pending and re-enables it silently on failure, or with an error popup on an empty
	 * response. On success it stores the first id, fills the text box and tooltip, and leaves the
	 * list disabled.
	 */
	class CreatePatientIdentifier
		implements AsyncCallback<EhrPatIdRsp>
	{
		public CreatePatientIdentifier()
		{
			comboDomain.setEnabled(false);
		}

		@Override
		public void onFailure(Throwable caught)
		{
			comboDomain.setEnabled(true);
		}

		@Override
		public void onSuccess(EhrPatIdRsp result)
		{
			List<EhrPIDClientDto> pids = result.getResponseData();
			if(pids == null || pids.size() == 0)
			{
				new SpiritMessagePopup(true).showError("patient.id.create.failed",
						new String[] { comboDomain.getItemText(comboDomain.getSelectedIndex()) }, null, null, language,
						direction);
				comboDomain.setEnabled(true);
			}
			else
			{
				pid = pids.get(0);
				textboxId.setText(pid.getPatientID());

				createTooltip(pid);
			}
		}
	}

	/**
	 * Builds an HTML tooltip: &#160; gives non-breaking spaces and <br> breaks lines. Null parts
	 * are shown as ''.
	 */
	private void createTooltip(EhrPIDClientDto pid)
	{
		// Example: a domain whose universal id is 1.2.3 gives the line
		// UniversalID:&#160;&#160;'1.2.3'<br>.
		String tooltip = "Namespace:&#160;&#160;'" +
			((pid.getDomain().getAuthNamespaceID() != null) ? pid.getDomain().getAuthNamespaceID() : "") + "'<br>";

		tooltip += "UniversalID:&#160;&#160;'" +
			((pid.getDomain().getAuthUniversalID() != null) ? pid.getDomain().getAuthUniversalID() : "") + "'<br>";

		tooltip += "UniversalID type:&#160;&#160;'" +
			((pid.getDomain().getAuthUniversalIDType() != null) ? pid.getDomain().getAuthUniversalIDType() : "") + "'<br>";

		this.setTooltipText(tooltip);
	}

	/**
	 * Called from the remove button with this row as the argument.
	 */
	public abstract void onRemove(PatientId idToRemove);

	@Override
	public void onLanguageChange(String selectedLanguageCode,
		HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		// Stored before the null check, so a later null language also clears what the error popups
		// use.
		this.direction = direction;
		this.language = languageProperties;

		if(language == null)
		{
			return;
		}

		if(removeButton != null)
		{
			removeButton.setText(language.getString("patient.create.id.remove"));
		}

		if(comboDomain != null)
		{
			// The domain list translates its own entries.
			comboDomain.onLanguageChange(selectedLanguageCode, direction, languageProperties);
		}
	}

	@Override
	public void onLanguageInitialRecieve(String selectedLanguageCode,
		HasDirection.Direction direction, LanguageProperties languageProperties)
	{
		// Same handling as onLanguageChange, except that the domain list gets its initial-receive
		// call.
		this.direction = direction;
		this.language = languageProperties;

		if(language == null)
		{
			return;
		}

		if(removeButton != null)
		{
			removeButton.setText(language.getString("patient.create.id.remove"));
		}

		if(comboDomain != null)
		{
			comboDomain.onLanguageInitialRecieve(selectedLanguageCode, direction, languageProperties);
		}
	}
}
