/*
 * Shows a modal dialog for requesting or updating licenses, choosing its form from the list passed
 * in. With no licenses it asks for comma-separated hardware keys and opens a DialogFrameLc for one
 * new license or for several; with exactly one license it goes straight to a DialogFrameLc for it;
 * with more it lists them as checkboxes, all preselected, and opens a DialogFrameLc for the
 * checked ones. The checkbox labels hold license ids, and licMap turns a checked label back into
 * its license.
 */
package com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.lanbelor.ehr.base.plugin.licensing.data.LicenseDto;
import com.lanbelor.gwt.gui.client.widget.button.SpiritButton;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.dframemultilic.dialogframelc.DialogFrameLc;
import com.lanbelor.gwt.module.licensing.module.licensingmanagement.management.view.ui.widget.extendeddialogbox.ExtendedDialogBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DFrameMultiLic extends ExtendedDialogBox {
    /**
     * Set only by the hardware key form; getTextAreaText throws when it is not a TextArea.
     */
    private Widget contentWidget = null;
    private List<CheckBox> cbLicenseList = null;
    /**
     * Maps license id to license for the checkbox form; a repeated id keeps the last license, so
     * every box with that id resolves to it.
     */
    private HashMap<Long, LicenseDto> licMap = null;

    public DFrameMultiLic(List<LicenseDto> licenses) {
        if (licenses == null || licenses.size() == 0) {
            TextArea text = new TextArea();
            // Sizes are whole percentages of the browser window with integer division first: a
            // 1366 by 768 window gives 13*50 = 650 by 7*70 = 490 pixels.
            this.setPixelSize(Window.getClientWidth() / 100 * 50, Window.getClientHeight() / 100 * 70);
            text.setPixelSize(Window.getClientWidth() / 100 * 50, Window.getClientHeight() / 100 * 70);

            prepareTextAreaContent("Multi-License-Request", text);
        } else {
            if (licenses.size() == 1) {
                // This branch builds no dialog content of its own and hands the license to
                // DialogFrameLc.
                this.hide(true);
                new DialogFrameLc("License " + licenses.get(0).getLicenseId(), licenses.get(0), true, false);
            } else {
                prepareMultiUpdate("Multi-LicenseUpdate", licenses);
            }
        }
    }

    /**
     * Generates the DF and initializes it modal
     *
     * @param title:        Title of the DialogFrame
     * @param contentPanel: Any(!) Widget(!) which will represent the Contents of the DF
     */
    private void prepareTextAreaContent(String title, Widget contentPanel) {
        // Rejects a null widget before any state is set.
        if (contentPanel == null)
            throw new IllegalArgumentException("Given Widget to use for the DialogFrame-Content is NULL!");

        this.contentWidget = contentPanel;

        // Maximum z-index with modal glass keeps the dialog above the rest of the page and blocks
        // clicks behind it.
        this.getElement().getStyle().setZIndex(Integer.MAX_VALUE);
        this.setModal(true);
        this.setTitle(title);
        this.setText(title);
        this.setGlassEnabled(true);
        this.setAnimationEnabled(true);

        VerticalPanel vp = new VerticalPanel();
        vp.setWidth("100%");
        vp.setSpacing(7);
        vp.add(new Label("Enter one or more hardware keys to proceed. (e.g. FFFF1111AAAA,FFFF2222AAAA,..)"));
        vp.add(contentPanel);

        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.setStyleName("DFrameMultiButtonPanel");
        buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
        buttonPanel.setSpacing(7);

        buttonPanel.add(new SpiritButton("Cancel", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                DFrameMultiLic.this.hide(true);
            }
        }, SpiritButton.ButtonType.NAKED));

        buttonPanel.add(new SpiritButton("Request", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                String content = getTextAreaText();

                // Blank input closes nothing and opens nothing; the dialog stays open.
                if (content == null || content.trim().equals(""))
                    return;

                // Example: " FFFF1111AAAA, FFFF2222AAAA " is trimmed and split into two entries,
                // each trimmed again, giving two licenses; a single entry only sets the hardware
                // key, while several also set the current hardware key.
                String[] hwks = content.trim().split(",");

                //only one key supplied
                if (hwks.length == 1) {
                    LicenseDto lic = new LicenseDto();
                    lic.setHardwareKey(hwks[0].trim());

                    DFrameMultiLic.this.hide(true);
                    new DialogFrameLc("Request for new License", lic, false, true);
                } else if (hwks.length > 1) {
                    List<LicenseDto> licList = new ArrayList<>();
                    for (int i = 0; i < hwks.length; i++) {
                        LicenseDto lic = new LicenseDto();
                        lic.setHardwareKey(hwks[i].trim());
                        lic.setCurrentHardwareKey(hwks[i].trim());
                        licList.add(lic);
                    }

                    DFrameMultiLic.this.hide(true);
                    new DialogFrameLc("Request for multiple Licenses", licList, false);
                }
            }
        }, SpiritButton.ButtonType.NAKED));

        vp.add(buttonPanel);
        this.add(vp);
        this.center();
        this.show();
    }

    /**
     * Generates the DF and initializes it modal
     *
     * @param title:    Title of the DialogFrame
     * @param licenses: Licenses offered for the update
     */
    private void prepareMultiUpdate(String title, List<LicenseDto> licenses) {
        this.getElement().getStyle().setZIndex(Integer.MAX_VALUE);
        this.setModal(true);
        this.setTitle(title);
        this.setText(title);
        this.setGlassEnabled(true);
        this.setAnimationEnabled(true);

        VerticalPanel vpMainPanel = new VerticalPanel();
        // Example: in a 1366 by 768 window the panel and its scroll area are 13*30 = 390 by 7*40 =
        // 280 pixels.
        vpMainPanel.setPixelSize(Window.getClientWidth() / 100 * 30, Window.getClientHeight() / 100 * 40);
        vpMainPanel.setStyleName("DFrameMultiLicMainPanel");
        vpMainPanel.setSpacing(7);
        // VerticalPanel applies the current alignment to widgets added after it, so the label and
        // list sit at the top while the button panel added later sits at the bottom.
        vpMainPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP);

        vpMainPanel.add(new Label("Select licenses you wish to update. \nLicenses with identical Product/Component -configuration will be combined."));

        cbLicenseList = new ArrayList<>();

        VerticalPanel vpLicenseCb = new VerticalPanel();
        for (LicenseDto lic : licenses) {
            // The id as text is the link back to licMap when Update is clicked; the tooltip shows
            // the whole license.
            CheckBox cb = new CheckBox("" + lic.getLicenseId());
            cb.setTitle(lic.toString());
            cb.setValue(true);

            if (licMap == null)
                licMap = new HashMap<>();

            licMap.put(lic.getLicenseId(), lic);

            cbLicenseList.add(cb);
            vpLicenseCb.add(cb);
        }

        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.setSpacing(7);

        buttonPanel.add(new SpiritButton("Cancel", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                DFrameMultiLic.this.hide(true);
            }
        }, SpiritButton.ButtonType.NAKED));

        buttonPanel.add(new SpiritButton("Update", new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                List<LicenseDto> licList = new ArrayList<>();
                for (CheckBox cb : cbLicenseList) {
                    // Collects checked licenses in display order by parsing each label back to its
                    // id.
                    if (cb.getValue()) {
                        long id = Long.parseLong(cb.getText());
                        licList.add(licMap.get(id));
                    }
                }

                // Nothing checked leaves the dialog open with no action.
                if (licList.size() == 0)
                    return;

                // One checked license opens the single-license DialogFrameLc; several open the
                // list form after this dialog hides.
                if (licList.size() == 1) {
                    new DialogFrameLc("License " + licList.get(0).getLicenseId(), licList.get(0), true, false);
                } else {
                    DFrameMultiLic.this.hide(true);
                    new DialogFrameLc("Update for multiple Licenses", licList, true);
                }
            }
        }, SpiritButton.ButtonType.NAKED));

        // The checkbox list scrolls inside a fixed area the same size as the main panel, so long
        // lists do not stretch the dialog.
        ScrollPanel scp = new ScrollPanel();
        scp.setPixelSize(Window.getClientWidth() / 100 * 30, Window.getClientHeight() / 100 * 40);
        scp.add(vpLicenseCb);
        vpMainPanel.add(scp);
        vpMainPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
        vpMainPanel.add(buttonPanel);
        this.add(vpMainPanel);
        this.center();
        this.show();
    }

    /**
     * Returns the hardware key text; only valid in the no-license form, where contentWidget is the
     * TextArea.
     */
    public String getTextAreaText() {
        if (contentWidget != null && contentWidget instanceof TextArea) {
            return ((TextArea) contentWidget).getText();
        } else {
            throw new IllegalArgumentException("ContentWidget of this DialogFrame is not a TextArea!");
        }
    }
}
