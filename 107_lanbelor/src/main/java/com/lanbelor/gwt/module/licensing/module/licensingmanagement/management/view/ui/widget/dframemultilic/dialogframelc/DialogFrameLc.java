/*
 * Builds a modal GWT dialog that shows one license as text, or lets the user edit one or more
 * licenses and turn them into a mail to the licensing desk. A constructor turns the input licenses
 * into LicenseMultiDto groups in mLicense. It then opens either the read-only view built by init
 * or the edit form built by licenseEdit. In the edit form, moving between groups or hardware keys
 * first calls applyChanges to copy the form back into the current group, then fillFields to load
 * the next license. The action button applies the last edit, and preMailText joins all groups into
 * a body that sendMail opens as a mailto link.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.dialogframelc;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseFilterContainer;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseMultiDto;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.extendeddialogbox.ExtendedDialogBox;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DialogFrameLc extends ExtendedDialogBox {
	/**
	 * Recipient of the mailto link built in sendMail.
	 */
	private final String eMail = "infocenter@licensing.example";

	/**
	 * Set only by init, to the read-only TextArea; licenseEdit sets it to null, so getTextAreaText
	 * works only on the view dialog.
	 */
	private Widget contentWidget = null;

	// multilic variables / objects
	private final int mLicSize;
	/**
	 * Index into mLicense of the group shown in the form; the "<" and ">" buttons move it within 0
	 * to mLicSize - 1.
	 */
	private int mLicPos = 0;
	/**
	 * One LicenseMultiDto per group: a main license plus the licenses that belong to it;
	 * fillFields, applyChanges and the reset handlers all read the group at mLicPos.
	 */
	private List<LicenseMultiDto> mLicense = null;
	// end

	private String currentHwk;

	/**
	 * Shared source of the date patterns, the product list and the component lists used to fill
	 * the list boxes.
	 */
	private final LicenseFilterContainer lfc = new LicenseFilterContainer();
	/**
	 * Cache for setAllComponents, built on first use and returned on every later call.
	 */
	private List<SpiritListBoxItem> slbAllList;

	// dateFormat for updates
	private final DateTimeFormat updFormat = DateTimeFormat.getFormat(lfc.getDateFormat());
	/**
	 * updFormat formats the date strings stored by applyChanges, while dtFormat is the display
	 * format of both date boxes.
	 */
	private final DateTimeFormat dtFormat = DateTimeFormat.getFormat(lfc.getDateTime());
	// end

	// Dialog items
	private SpiritListBox lbHwk;
	private SpiritListBox lbProduct;
	private SpiritListBox lbAvComponents;
	private SpiritListBox lbUComponents;

	private Button btRight;
	private Button btLeft;

	/**
	 * Stays null in single-license mode, which is why every handler tests cbLock != null before
	 * touching it.
	 */
	private CheckBox cbLock = null;
	private CheckBox cbProdEnv;

	/**
	 * Exactly one of dbCreationTime and tbCreationTime is non-null: addCreationDateToPanel builds
	 * the text box for updates and the date box for requests.
	 */
	private DateBox dbValidUntil;
	private DateBox dbCreationTime;

	private TextBox tbHwk;
	private TextBox tbCreationTime;
	private TextBox tbIName;
	private TextBox tbIAddress;
	private TextBox tbIEmail;
	private TextBox tbCName;
	private TextBox tbCAddress;
	private TextBox tbCEmail;
	private TextBox tbPartner;
	private TextBox tbProject;

	/**
	 * Lazily filled by setAllComponents from lfc and kept for later calls.
	 */
	HashMap<String, String> avComponentMap = null;

	/**
	 * Instantiates a new dialog frame.
	 *
	 * @param sTitle the dialog title
	 * @param lic    the license to display
	 */
	public DialogFrameLc(String sTitle, LicenseDto lic, boolean isUpdate, boolean isRequest) {
		// A request with isUpdate false starts from blank metadata. The id and millis become -1
		// and the strings become empty, so applyChanges later takes the creation time from the
		// date box instead of the old license.
		if (!isUpdate && isRequest) {
			lic.setLicenseId(-1L);
			lic.setCreationInMillis(-1L);
			lic.setCreationTime("");
			lic.setValidInMillis(-1L);
			lic.setValidUntil("");
		}
		mLicense = new ArrayList<LicenseMultiDto>();
		mLicense.add(new LicenseMultiDto(lic, null));
		mLicSize = mLicense.size();
		// Neither update nor request means view mode. The license text goes into a TextArea sized
		// to 80% by 70% of the window. The integer division comes first, so a 1366 px wide window
		// gives 1366 / 100 * 80 = 13 * 80 = 1040 px.
		if (!isUpdate && !isRequest) { // View License
			TextArea ta = new TextArea();
			setPixelSize(Window.getClientWidth() / 100 * 80, Window.getClientHeight() / 100 * 70);
			ta.setPixelSize(Window.getClientWidth() / 100 * 80, Window.getClientHeight() / 100 * 70);
			ta.setText(lic.toString());
			init(sTitle, ta);
		} else {
			licenseEdit(sTitle, isUpdate, false);
		}
	}

	/**
	 * Instantiates a new dialog frame.
	 *
	 * @param sTitle    the dialog title
	 * @param allLics   the licenses
	 * @param isFullUpd true to update the license groups, false to request new
	 *                  licenses
	 */
	public DialogFrameLc(String sTitle, List<LicenseDto> allLics, boolean isFullUpd) {
		// For a request, every license is blanked the same way as in the single-license
		// constructor, before the grouping below.
		if (!isFullUpd) {
			for (LicenseDto al : allLics) {
				al.setLicenseId(-1L);
				al.setCreationInMillis(-1L);
				al.setCreationTime("");
				al.setValidInMillis(-1L);
				al.setValidUntil("");
			}
		}
		mLicense = new ArrayList<LicenseMultiDto>();
		// Prepare license-Groups
		// We create one group for each license and assign all other licenses
		// belonging to it.
		if (isFullUpd) {
			// Grouping consumes allLics, so the caller's list ends up empty. Each pass takes the
			// first remaining license as the main one, gathers every remaining license for which
			// belongsToGroup is true, and removes them. For A, B, C where only B belongs with A,
			// this yields two groups, [A with B] and [C], so mLicSize is 2.
			while (allLics.size() > 0) {
				LicenseMultiDto inner = new LicenseMultiDto(allLics.remove(0), null);
				List<LicenseDto> multi = new ArrayList<LicenseDto>();
				for (LicenseDto l : allLics) {
					if (inner.belongsToGroup(l)) {
						multi.add(l);
					}
				}
				if (multi.size() > 0) {
					allLics.removeAll(multi);
					inner.setMultiLics(multi);
				}
				mLicense.add(inner);
			}
		} else {
			// A request always makes one group: the first license is the main one and the rest of
			// the list becomes its multi list. An empty list makes remove(0) throw
			// IndexOutOfBoundsException.
			LicenseDto l = allLics.remove(0);
			mLicense.add(new LicenseMultiDto(l, allLics));
		}
		mLicSize = mLicense.size();
		if (isFullUpd) {// Update
			licenseEdit(sTitle, true, true);
		} else {// Request
			licenseEdit(sTitle, false, true);
		}
	}

	/**
	 * Builds the edit form for update and request alike; isMulti chooses a hardware-key list box
	 * with a lock checkbox instead of a single text box. The dialog sits one below
	 * Integer.MAX_VALUE in z-index, and the date pickers sit at MAX_VALUE, so their popups open
	 * above it. A 60-character title is cut to its first 50 characters plus "...".
	 */
	private void licenseEdit(String sTitle, boolean isUpdate, boolean isMulti) {
		contentWidget = null;
		setPixelSize(Window.getClientWidth() / 100 * 40, Window.getClientHeight() / 100 * 70);
		String title;
		if (sTitle.length() > 50) {
			title = sTitle.substring(0, 50) + "...";
		} else {
			title = sTitle;
		}
		getElement().getStyle().setZIndex(Integer.MAX_VALUE - 1);
		setModal(true);
		setTitle(title);
		setText(title);
		setGlassEnabled(true);
		setAnimationEnabled(true);

		VerticalPanel vMainPanel = new VerticalPanel();
		vMainPanel.setPixelSize(Window.getClientWidth() / 100 * 40, Window.getClientHeight() / 100 * 70);

		// Group navigation exists only for multi-license updates with more than one group, because
		// only the full-update constructor can create several groups.
		if (isMulti && isUpdate) {
			vMainPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
			HorizontalPanel hPanel = new HorizontalPanel();
			if (mLicSize > 1) {
				Button btn = new SpiritButton("<", new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// Order matters here. The form is saved into the group still at mLicPos
						// before the index moves, and fillFields runs after currentHwk points to
						// the new group's main key, because fillFields reloads the key list from
						// the new mLicPos.
						if (mLicPos - 1 >= 0) {
							//save changes
							applyChanges(currentHwk);
							mLicPos--;
							currentHwk = mLicense.get(mLicPos).getHardwareKey();
							//refill fields
							fillFields(currentHwk);
						}

					}
				}, SpiritButton.ButtonType.NAKED);
				hPanel.add(btn);
				btn = new SpiritButton(">", new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						if (mLicPos + 1 < mLicSize) {
							//save changes
							applyChanges(currentHwk);
							mLicPos++;
							currentHwk = mLicense.get(mLicPos).getHardwareKey();
							//refill fields
							fillFields(currentHwk);
						}
					}	
				}, SpiritButton.ButtonType.NAKED);
				hPanel.add(btn);
				vMainPanel.add(hPanel);
			}
		}

		vMainPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		Label lb = new Label();
		lb.setPixelSize(20, 20);
		vMainPanel.add(lb);

		HorizontalPanel hHelperPanel = new HorizontalPanel();
		hHelperPanel.setStyleName("DialogFrameLicenseInfoPanel");
		hHelperPanel.setSpacing(20);

		VerticalPanel vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("HardwareKeyAndDatePanel");
		lb = new Label("Hardwarekey:");
		vLicensePanel.add(lb);
		// In single mode the hardware key is typed for a request but read-only for an update,
		// since resetUpdate looks the license up by this key.
		if (!isMulti) {
			tbHwk = new TextBox();
			currentHwk = mLicense.get(mLicPos).getHardwareKey();
			tbHwk.setText(currentHwk);
			if (isUpdate) {
				tbHwk.setReadOnly(true);
			}
			vLicensePanel.add(tbHwk);
		} else {
			// Entry 0 of getHwks is always the group's main license, so selecting index 0 makes
			// the main license the one first shown.
			lbHwk = new SpiritListBox("hardwarekeys", false, getHwks());
			lbHwk.setSelectedIndex(0);
			currentHwk = lbHwk.getSelectedValue();
			lbHwk.addChangeHandler(new ChangeHandler() {

				@Override
				public void onChange(ChangeEvent event) {
					// The edits are saved under the previous key only when that key still resolves
					// to a license in the current group; then the newly selected key is loaded.
					if (mLicense.get(mLicPos).getLicense(currentHwk) != null) {
						applyChanges(currentHwk);
					}
					currentHwk = lbHwk.getSelectedValue();
					fillFields(currentHwk);
				}
			});
			HorizontalPanel hPanel = new HorizontalPanel();
			lb = new Label();
			lb.setPixelSize(5, 5);
			cbLock = new CheckBox("");
			cbLock.setValue(false);
			cbLock.setTitle("Lock - When checked, changes in main license won't effect this license.");
			// Index 0 was just selected, so the lock starts disabled; fillFields enables it when a
			// secondary key is chosen.
			cbLock.setEnabled(lbHwk.getItemCount() > 1 && lbHwk.getSelectedIndex() > 0);
			hPanel.add(lbHwk);
			hPanel.add(lb);
			hPanel.add(cbLock);
			vLicensePanel.add(hPanel);
		}
		addCreationDateToPanel(vLicensePanel, isUpdate);
		addValidUntilToPanel(vLicensePanel, isUpdate);
		lb = new Label("Productive Environment:");
		vLicensePanel.add(lb);
		cbProdEnv = new CheckBox("");
		cbProdEnv.setValue(true);
		vLicensePanel.add(cbProdEnv);
		hHelperPanel.add(vLicensePanel);

		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("IssuerPanel");
		lb = new Label("Issuer Name:");
		tbIName = new TextBox();
		tbIName.setText(mLicense.get(mLicPos).getIssuerName());
		// Every issuer and customer field uses the same handler from setLockOnUse, so any typed
		// change to a secondary license checks its lock.
		tbIName.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbIName);
		lb = new Label("Issuer Address:");
		tbIAddress = new TextBox();
		tbIAddress.setText(mLicense.get(mLicPos).getIssuerAddress());
		tbIAddress.addChangeHandler(setLockOnUse());

		vLicensePanel.add(lb);
		vLicensePanel.add(tbIAddress);
		lb = new Label("Issuer eMail:");
		tbIEmail = new TextBox();
		tbIEmail.setText(mLicense.get(mLicPos).getIssuerEmail());
		tbIEmail.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbIEmail);
		lb = new Label("Project:");
		tbProject = new TextBox();
		tbProject.setText(mLicense.get(mLicPos).getProject());
		tbProject.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbProject);
		hHelperPanel.add(vLicensePanel);

		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("CustomerPanel");
		lb = new Label("Customer Name:");
		tbCName = new TextBox();
		tbCName.setText(mLicense.get(mLicPos).getCustomerName());
		tbCName.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbCName);
		lb = new Label("Customer Address:");
		tbCAddress = new TextBox();
		tbCAddress.setText(mLicense.get(mLicPos).getCustomerAddress());
		tbCAddress.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbCAddress);
		lb = new Label("Customer eMail:");
		tbCEmail = new TextBox();
		tbCEmail.setText(mLicense.get(mLicPos).getCustomerEmail());
		tbCEmail.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbCEmail);
		lb = new Label("Partner:");
		tbPartner = new TextBox();
		tbPartner.setText(mLicense.get(mLicPos).getPartner());
		tbPartner.addChangeHandler(setLockOnUse());
		vLicensePanel.add(lb);
		vLicensePanel.add(tbPartner);
		hHelperPanel.add(vLicensePanel);
		vMainPanel.add(hHelperPanel);

		hHelperPanel = new HorizontalPanel();
		hHelperPanel.setStyleName("hProductPanel");
		hHelperPanel.setSpacing(10);
		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("vProductPanel");
		lb = new Label("Product:");
		vLicensePanel.add(lb);
		lbProduct = new SpiritListBox("product", false, setProducts());
		lbProduct.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				// The blank entry with value "none" leaves the components alone. A real product
				// first resets the lists when anything is already used, then moves the product's
				// components into Used. Example: used {c}, product with {a, b}: Available returns
				// to the full list, Used is cleared, and a and b move across.
				if (!lbProduct.getSelectedValue().equals("none")) {
					List<String> compList = new ArrayList<>();
					compList.addAll(lfc.getComponentListOfProductAsString(lbProduct.getSelectedValue()).keySet());
					if (lbUComponents.getItemCount() > 0) {
						lbAvComponents.updateListBox(setAllComponents());
						lbUComponents.clear();
					}
					listBoxComponentMover(compList, true);
					if (cbLock != null && cbLock.isEnabled() && !cbLock.getValue()) {
						cbLock.setValue(true);
					}
				}
			}
		});
		if (isUpdate) {
			lbProduct.setSelectedLabel(mLicense.get(mLicPos).getProductAsString());
		}
		vLicensePanel.add(lbProduct);
		hHelperPanel.add(vLicensePanel);
		vMainPanel.add(hHelperPanel);

		hHelperPanel = new HorizontalPanel();
		hHelperPanel.setStyleName("ComponentPanel");
		hHelperPanel.setSpacing(10);
		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("AvailableComponentPanel");
		lb = new Label("Components:");
		lb.setPixelSize(50, 30);
		vLicensePanel.add(lb);
		lb = new Label("Available Components:");
		// For an update, Available lists every component the license lacks and Used lists its own;
		// a request starts with everything available and nothing used.
		if (isUpdate) {
			lbAvComponents = new SpiritListBox("avComponents", true,
					setAvailableComponents(mLicense.get(mLicPos).getLicense(currentHwk)));
		} else {
			lbAvComponents = new SpiritListBox("avComponents", true, setAllComponents());
		}
		lbAvComponents.setPixelSize(Window.getClientWidth() / 100 * 16, Window.getClientHeight() / 100 * 10);
		vLicensePanel.add(lb);
		vLicensePanel.add(lbAvComponents);
		hHelperPanel.add(vLicensePanel);

		btRight = new SpiritButton("->", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// A selected index of -1 means nothing is selected, so the click does nothing;
				// after a move the selection is cleared and the lock is checked as for any edit.
				if (lbAvComponents.getSelectedIndex() > -1) {
					listBoxComponentMover(lbAvComponents.getSelectedValues(), true);
					lbAvComponents.setSelectedIndex(-1);
					if (cbLock != null && cbLock.isEnabled() && !cbLock.getValue()) {
						cbLock.setValue(true);
					}
				}
			}
		}, SpiritButton.ButtonType.NAKED);
		btLeft = new SpiritButton("<-", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (lbUComponents.getSelectedIndex() > -1) {
					listBoxComponentMover(lbUComponents.getSelectedValues(), false);
					lbUComponents.setSelectedIndex(-1);
					if (cbLock != null && cbLock.isEnabled() && !cbLock.getValue()) {
						cbLock.setValue(true);
					}
				}
			}
		}, SpiritButton.ButtonType.NAKED);
		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("ComponentsButtonPanel");
		vLicensePanel.setSpacing(5);
		lb = new Label();
		lb.setPixelSize(20, 45);
		vLicensePanel.add(lb);
		vLicensePanel.add(btRight);
		vLicensePanel.add(btLeft);
		hHelperPanel.add(vLicensePanel);

		if (isUpdate) {
			lbUComponents = new SpiritListBox("uComponents", true,
					setUsedComponents(mLicense.get(mLicPos).getLicense(currentHwk)));
		} else {
			lbUComponents = new SpiritListBox("uComponents", true, new ArrayList<SpiritListBoxItem>());
		}
		lbUComponents.setPixelSize(Window.getClientWidth() / 100 * 16, Window.getClientHeight() / 100 * 10);
		vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("UsedComponentsPanel");
		lb = new Label();
		lb.setPixelSize(20, 30);
		vLicensePanel.add(lb);
		lb = new Label("Used Components:");
		vLicensePanel.add(lb);
		vLicensePanel.add(lbUComponents);
		hHelperPanel.add(vLicensePanel);
		vMainPanel.add(hHelperPanel);

		hHelperPanel = new HorizontalPanel();
		hHelperPanel.setStyleName("DialogFrameButtonPanel");
		hHelperPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		hHelperPanel.setSpacing(7);
		lb = new Label();
		lb.setPixelSize(20, 20);
		vMainPanel.add(lb);

		Button b = new SpiritButton("Cancel", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DialogFrameLc.this.hide(true);
			}
		}, SpiritButton.ButtonType.NAKED);
		hHelperPanel.add(b);
		Button btReset = new SpiritButton("Reset", SpiritButton.ButtonType.NAKED);
		if (isUpdate) {
			// Which reset handler runs depends on the mode; each acts only on the form and on the
			// lock of the current hardware key.
			btReset.addClickHandler(resetUpdate());
		} else {
			btReset.addClickHandler(resetRequest());
		}
		Button btAction = new SpiritButton(isUpdate ? "Update" : "Request", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				//save changes
				applyChanges(currentHwk);
				// The dialog closes only when preMailText built and sent the mail; an incomplete
				// group keeps it open with the applied edits kept in mLicense.
				if (preMailText(isUpdate)) {
					DialogFrameLc.this.hide(true);
				}
			}
		}, SpiritButton.ButtonType.NAKED);
		hHelperPanel.add(btReset);
		hHelperPanel.add(btAction);
		vMainPanel.add(hHelperPanel);
		add(vMainPanel);
		center();
		show();
	}

	/**
	 * Returns a handler that checks the lock when it is enabled and unchecked, marking a secondary
	 * license as edited on its own. A disabled lock, as on the main license, is left unchanged.
	 */
	private ChangeHandler setLockOnUse() {
		return new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				if (cbLock != null && cbLock.isEnabled() && !cbLock.getValue()) {
					cbLock.setValue(true);
				}
			}
		};
	}

	/**
	 * MultiLic use
	 * 
	 * @param hwk the hardware key whose license is shown
	 */
	private void fillFields(String hwk) {
		// After group navigation the key is not yet in the list box, so the list is rebuilt for
		// the group at mLicPos and the key selected.
		if (!lbHwk.containsValue(hwk)) {
			lbHwk.updateListBox(getHwks());
			lbHwk.setSelectedValue(hwk);
		}
		LicenseDto lic =  mLicense.get(mLicPos).getLicense(hwk);
		// The lock is offered only for a secondary key of a group that has a multi list, and it
		// shows the lock stored for that key; otherwise it is cleared and disabled.
		if (mLicense.get(mLicPos).getMultiLics() != null && lbHwk.getSelectedIndex() > 0) {
			cbLock.setEnabled(true);
			cbLock.setValue((mLicense.get(mLicPos).isLockedLic(hwk)));
		}else {
			cbLock.setValue(false);
			cbLock.setEnabled(false);
		}
		if (tbCreationTime != null) {
			tbCreationTime.setText(lic.getCreationTime());
		} else {
			// A creation or valid-until value of -1, as set by the request constructors, falls
			// back to the current date and time.
			if (lic.getCreationInMillis() > -1) {
				dbCreationTime.setValue(new Date(lic.getCreationInMillis()));
			} else {
				dbCreationTime.setValue(new Date());
			}
		}
		if (lic.getValidInMillis() > -1) {
			dbValidUntil.setValue(new Date(lic.getValidInMillis()));
		} else {
			dbValidUntil.setValue(new Date());
		}
		cbProdEnv.setValue(lic.isProdEnvironment());
		tbCAddress.setText(lic.getCustomerAddress());
		tbCEmail.setText(lic.getCustomerEmail());
		tbCName.setText(lic.getCustomerName());
		tbPartner.setText(lic.getPartner());
		tbIAddress.setText(lic.getIssuerAddress());
		tbIEmail.setText(lic.getIssuerEmail());
		tbIName.setText(lic.getIssuerName());
		tbProject.setText(lic.getProject());
		lbProduct.setSelectedLabel(lic.getProductAsString());
		lbAvComponents.updateListBox(setAvailableComponents(lic));
		lbUComponents.updateListBox(setUsedComponents(lic));
	}

	/**
	 * Update mode shows the stored creation time as read-only text; request mode offers a date box
	 * that starts at the current time.
	 */
	private void addCreationDateToPanel(Panel panel, boolean isUpdate) {
		Label lb = new Label("CreationTime:");
		lb.setPixelSize(20, 20);
		panel.add(lb);
		if (isUpdate) {
			dbCreationTime = null;
			tbCreationTime = new TextBox();
			tbCreationTime.setText(mLicense.get(mLicPos).getCreationTime());
			tbCreationTime.setReadOnly(true);
			panel.add(tbCreationTime);
		} else {
			tbCreationTime = null;
			dbCreationTime = new DateBox();
			dbCreationTime.setFormat(new DateBox.DefaultFormat(dtFormat));
			dbCreationTime.setValue(new Date());
			dbCreationTime.getDatePicker().getParent().getElement().getStyle().setZIndex(Integer.MAX_VALUE);
			panel.add(dbCreationTime);
		}
	}

	private void addValidUntilToPanel(Panel panel, boolean isUpdate) {
		Label lb = new Label("Valid until:");
		lb.setPixelSize(20, 20);
		panel.add(lb);
		dbValidUntil = new DateBox();
		dbValidUntil.setFormat(new DateBox.DefaultFormat(dtFormat));
		if (isUpdate) {
			dbValidUntil.setValue(new Date(mLicense.get(mLicPos).getValidInMillis()));
		} else {
			// 31536000000 ms is 365 × 86,400,000 ms, so a new request defaults to being valid for
			// 365 days from now.
			dbValidUntil.setValue(new Date(new Date().getTime() + 31536000000l));
		}
		dbValidUntil.getDatePicker().getParent().getElement().getStyle().setZIndex(Integer.MAX_VALUE);
		panel.add(dbValidUntil);
	}

	private List<SpiritListBoxItem> getHwks() {
		List<SpiritListBoxItem> hwkList = new ArrayList<SpiritListBoxItem>();
		String label;
		// In update mode each label adds the license id in parentheses, for example "KEY (42)",
		// while the list value stays the bare hardware key used for lookups.
		if (mLicense.get(mLicPos).isUpdate()) {
			label = mLicense.get(mLicPos).getHardwareKey() + " (" + mLicense.get(mLicPos).getLicenseId() + ")";
		} else {
			label = mLicense.get(mLicPos).getHardwareKey();
		}
		hwkList.add(new SpiritListBoxItem(label, mLicense.get(mLicPos).getHardwareKey(), null));
		if (mLicense.get(mLicPos).getMultiLics() != null) {
			for (LicenseDto lic : mLicense.get(mLicPos).getMultiLics()) {
				if (mLicense.get(mLicPos).isUpdate()) {
					label = lic.getHardwareKey() + " (" + lic.getLicenseId() + ")";
				} else {
					label = lic.getHardwareKey();
				}
				hwkList.add(new SpiritListBoxItem(label, lic.getHardwareKey(), null));
			}
		}
		return hwkList;
	}

	/**
	 * Starts from lfc's full component map and removes the license's own keys, so the two lists
	 * from this method and setUsedComponents never share a key. Each item shows the map's value as
	 * its label and keeps the key as its value.
	 */
	private List<SpiritListBoxItem> setAvailableComponents(LicenseDto lic) {
		HashMap<String, String> avComponents = lfc.getFullComponentListAsString();
		for (String s : lic.getComponentListAsString().keySet()) {
			avComponents.remove(s);
		}
		List<SpiritListBoxItem> compList = new ArrayList<SpiritListBoxItem>();
		for (String c : avComponents.keySet()) {
			compList.add(new SpiritListBoxItem(avComponents.get(c), c, null));
		}
		return compList;
	}

	private List<SpiritListBoxItem> setUsedComponents(LicenseDto lic) {
		List<SpiritListBoxItem> compList = new ArrayList<SpiritListBoxItem>();
		for (String c : lic.getComponentListAsString().keySet()) {
			compList.add(new SpiritListBoxItem(lic.getComponentListAsString().get(c), c, null));
		}
		return compList;
	}

	private List<SpiritListBoxItem> setAllComponents() {
		if (slbAllList == null) {
			slbAllList = new ArrayList<SpiritListBoxItem>();
			if (avComponentMap == null) {
				avComponentMap = lfc.getFullComponentListAsString();
			}
			for (String c : avComponentMap.keySet()) {
				slbAllList.add(new SpiritListBoxItem(avComponentMap.get(c), c, null));
			}
		}
		return slbAllList;
	}

	private List<SpiritListBoxItem> setProducts() {
		List<SpiritListBoxItem> slbItemList = new ArrayList<SpiritListBoxItem>();
		// The blank first entry carries the value "none", which the product handler and
		// applyChanges treat as no product chosen.
		slbItemList.add(new SpiritListBoxItem("", "none", null));
		for (String p : lfc.getFullProductListAsString()) {
			slbItemList.add(new SpiritListBoxItem(p, p, null));
		}
		return slbItemList;
	}

	private ClickHandler resetUpdate() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				LicenseDto lic;
				if (lbHwk != null) { //MultiLic use
					// In multi mode the selected key is restored from its original when the group
					// holds one, and its lock is dropped. In single mode the trimmed text of tbHwk
					// is used instead.
					if (mLicense.get(mLicPos).hasOriginal(lbHwk.getSelectedValue())) {
						lic = mLicense.get(mLicPos).resetToOriginal(lbHwk.getSelectedValue());
					} else {
						lic = mLicense.get(mLicPos).getLicense(lbHwk.getSelectedValue());
					}
					//remove lockedLic if selected
					mLicense.get(mLicPos).removeLockedLic(lbHwk.getSelectedValue());
					if (cbLock != null && cbLock.isEnabled() && cbLock.getValue()) {
						cbLock.setValue(false);
					}
				} else {
					if (mLicense.get(mLicPos).hasOriginal(tbHwk.getText().trim())) {
						lic = mLicense.get(mLicPos).resetToOriginal(tbHwk.getText().trim());
					} else {
						lic = mLicense.get(mLicPos).getLicense(tbHwk.getText().trim());
					}
				}			
				// Null strings from the license are shown as empty text; the product, both
				// component lists and the valid-until date are reloaded from the same license.
				tbIName.setText(lic.getIssuerName() != null ? lic.getIssuerName() : "");
				tbIAddress.setText(lic.getIssuerAddress() != null ? lic.getIssuerAddress() : "");
				tbIEmail.setText(lic.getIssuerEmail() != null ? lic.getIssuerEmail() : "");
				tbCName.setText(lic.getCustomerName() != null ? lic.getCustomerName() : "");
				tbCAddress.setText(lic.getCustomerAddress() != null ? lic.getCustomerAddress() : "");
				tbCEmail.setText(lic.getCustomerEmail() != null ? lic.getCustomerEmail() : "");
				lbProduct.setSelectedLabel(lic.getProductAsString());
				lbAvComponents.updateListBox(setAvailableComponents(lic));
				lbAvComponents.setSelectedIndex(-1);
				lbUComponents.updateListBox(setUsedComponents(lic));
				lbUComponents.setSelectedIndex(-1);
				dbValidUntil.setValue(new Date(lic.getValidInMillis()));
			}
		};
	}

	private ClickHandler resetRequest() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if (lbHwk != null) { //MultiLic use
					//remove lockedLic if selected
					mLicense.get(mLicPos).removeLockedLic(lbHwk.getSelectedValue());
					if (cbLock != null && cbLock.isEnabled() && cbLock.getValue()) {
						cbLock.setValue(false);
					}
				}
				// A request reset returns to a blank form: no product, every component available,
				// none used, and both dates set to now.
				lbProduct.setSelectedIndex(0);
				lbAvComponents.updateListBox(setAllComponents());
				lbAvComponents.setSelectedIndex(-1);
				lbUComponents.clear();
				dbValidUntil.setValue(new Date());
				if (dbCreationTime != null) {
					dbCreationTime.setValue(new Date());
				}
			}
		};
	}

	/**
	 * Move the selected components in or out of the box
	 *
	 * @param components       the selected components
	 * @param toUsedComponents to where the selected must move
	 */
	private void listBoxComponentMover(List<String> components, boolean toUsedComponents) {
		// Only values still present in the source list move, so a stale or repeated selection
		// cannot add a component twice. The source list is rebuilt from the values left over, and
		// every label is looked up again in lfc's full component map.
		if (components == null) {
			return;
		}
		List<SpiritListBoxItem> items = new ArrayList<SpiritListBoxItem>();
		HashMap<String, String> allComponents = lfc.getFullComponentListAsString();
		if (toUsedComponents) {
			List<String> avComp = lbAvComponents.getValues();
			for (String s : components) {
				if (avComp.remove(s)) {
					lbUComponents.addItem(new SpiritListBoxItem(allComponents.get(s), s, null));
				}
			}
			for (String s : avComp) {
				items.add(new SpiritListBoxItem(allComponents.get(s), s, null));
			}
			lbAvComponents.updateListBox(items);
		} else {
			List<String> usComp = lbUComponents.getValues();
			for (String s : components) {
				if (usComp.remove(s)) {
					lbAvComponents.addItem(new SpiritListBoxItem(allComponents.get(s), s, null));
				}
			}
			for (String s : usComp) {
				items.add(new SpiritListBoxItem(allComponents.get(s), s, null));
			}
			lbUComponents.updateListBox(items);
		}
	}

	private void applyChanges(String hwk) {
		List<String> compList = lbUComponents.getValues();
		LicenseDto lic = mLicense.get(mLicPos).getLicense(hwk);
		// An empty creation string or creation millis of -1 marks a license that has not been
		// created yet, so the value comes from the creation date box; otherwise the stored value
		// is kept. Valid-until always comes from its date box.
		String cDate = lic.getCreationTime().equals("") ? updFormat.format(dbCreationTime.getValue())
				: lic.getCreationTime();
		long cTime = lic.getCreationInMillis() == -1 ? dbCreationTime.getValue().getTime()
				: lic.getCreationInMillis();
		// The rebuilt license keeps id, hardware keys, creation user, host and flags from the
		// stored one, and takes components, dates, environment, issuer, customer, partner and
		// project from the form.
		LicenseDto updLic = new LicenseDto(compList, lic.getLicenseId(), lic.getCurrentHardwareKey(),
				lic.getHardwareKey(), lic.getCreationUserHost(), cDate, cTime,
				lic.getCreationDbUser(), updFormat.format(dbValidUntil.getValue()),
				dbValidUntil.getValue().getTime(), lic.isValidForThisHardware(), lic.isPreLicensed(),
				cbProdEnv.getValue(), tbIName.getText(), tbIAddress.getText(), tbIEmail.getText(),
				tbCName.getText(), tbCAddress.getText(), tbCEmail.getText(), tbPartner.getText(),
				tbProject.getText(), lic.getUpdate());
		// A product is set only for a real selection; the "none" entry leaves the product unset on
		// the rebuilt license.
		if (lbProduct.getSelectedValue() != null && !lbProduct.getSelectedValue().equals("none")) {
			updLic.setProductWithString(lbProduct.getSelectedValue());
		}
		// The lock state of the current key is stored in the group each time the form is applied,
		// so fillFields can restore it later.
		if (cbLock != null) {
			if(cbLock.getValue()) {
				mLicense.get(mLicPos).addLockToLic(hwk); 
			}else {
				mLicense.get(mLicPos).removeLockedLic(hwk);
			}
		}
		// Replaces the license stored under hwk in the current group.
		mLicense.get(mLicPos).updateLicense(hwk, updLic);
	}

	private boolean preMailText(boolean isUpdate) {
		// The body is each group's updateLicenseGroup text between start and end markers that
		// depend on the mode. One group where isComplete is false aborts the whole mail with
		// false, and so does an empty mLicense.
		if (mLicense.size() > 0) {
			// build Mail-Content
			StringBuffer changes = new StringBuffer();
			changes.append(isUpdate ? "---LicenseUpdateStart---" : "---LicenseRequestStart---");
			for (LicenseMultiDto mlic : mLicense) {
				if (mlic.isComplete()) {
					changes.append(mlic.updateLicenseGroup());
				} else {
					return false;
				}
			}
			changes.append(isUpdate ? "---LicenseUpdateEnd---" : "---LicenseRequestEnd---");
			sendMail(changes.toString(), isUpdate);
			return true;
		}
		return false;
	}

	/**
	 * Init.
	 *
	 * @param sTitle the dialog title
	 * @param cp     the content panel
	 */
	private void init(String sTitle, Widget cp) {
		if (cp == null) {
			throw new IllegalArgumentException("Given Widget to use for the DialogFrame-Content is NULL!");
		}
		contentWidget = cp;
		String title;
		// Concatenating with "" keeps the length test from failing on a null title; a title over
		// 100 characters keeps its first 100 plus "...".
		if (("" + sTitle).length() > 100)
			title = sTitle.substring(0, 100) + "...";
		else
			title = sTitle;
		getElement().getStyle().setZIndex(Integer.MAX_VALUE);
		setModal(true);
		setTitle(title);
		setText(title);
		setGlassEnabled(true);
		setAnimationEnabled(true);

		VerticalPanel vp = new VerticalPanel();
		vp.setWidth("100%");
		Label l = new Label();
		l.setPixelSize(20, 20);
		vp.add(l);
		vp.add(cp);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setStyleName("DialogFrameButtonPanel");
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		buttonPanel.setSpacing(7);
		l = new Label();
		l.setPixelSize(20, 20);
		vp.add(l);
		Button b = new SpiritButton("Close", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DialogFrameLc.this.hide(true);
			}
		}, SpiritButton.ButtonType.NAKED);
		buttonPanel.add(b);

		// init update dialog
		b = new SpiritButton("Update", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DialogFrameLc.this.hide(true);
				// The view dialog closes and a new edit dialog opens on new LicenseDto(...) of
				// entry 0. The update and request flows take this path with the flags (true,
				// false) and (false, true).
				new DialogFrameLc(title, new LicenseDto((LicenseDto) mLicense.get(0)), true, false);

			}
		}, SpiritButton.ButtonType.NAKED);
		buttonPanel.add(b);
		// init request dialog
		b = new SpiritButton("Request", new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DialogFrameLc.this.hide(true);
				new DialogFrameLc(title, new LicenseDto((LicenseDto) mLicense.get(0)), false, true);
			}
		}, SpiritButton.ButtonType.NAKED);
		buttonPanel.add(b);
		vp.add(buttonPanel);
		add(vp);
		center();
		show();
	}

	/**
	 * Activate the mailprogram so the user can send it.
	 * 
	 * @param changes  the mail body
	 * @param isUpdate whether an update or a new license is requested
	 */
	private void sendMail(String changes, boolean isUpdate) {
		// Subject and body are URL-encoded before being joined into a mailto URI. Assigning it to
		// the window location hands the message to the user's mail program instead of sending it.
		String subject = URL.encode(isUpdate ? "License update requested" : "New license requested");
		String messageBody = URL.encode(changes);
		String mailto = "mailto:" + eMail + "?" + "subject=" + subject + "&body=" + messageBody;
		Window.Location.assign(mailto);
	}

	/**
	 * Returns the Text of the ContentWidget
	 *
	 * @return text of TextArea
	 * @throws IllegalArgumentException if ContentWidget is no TextArea
	 */
	public String getTextAreaText() {
		// Only a view dialog has a TextArea as contentWidget; calling this on an edit dialog
		// throws IllegalArgumentException.
		if (contentWidget != null && (contentWidget instanceof TextArea)) {
			return ((TextArea) contentWidget).getText();
		}
		throw new IllegalArgumentException("ContentWidget of this DialogFrame is not a TextArea!");
	}
}
