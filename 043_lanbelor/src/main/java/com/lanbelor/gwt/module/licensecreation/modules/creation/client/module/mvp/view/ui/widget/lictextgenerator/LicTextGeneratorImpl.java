/*
 * Builds a form for license requests: issuer and customer fields, creation and expiry dates, a
 * product choice and two component lists whose items move between available and used. Choosing a
 * product or pressing an arrow button runs listBoxComponentMover, which also unlocks the PIX limit
 * box while PIX is used. That read-only flag is the shared state getSelectedComponents checks
 * later. generateLicenseText validates the form, returning null after a notification on the first
 * failure, and otherwise emits one request block per comma-separated hardware key between start
 * and end markers. Click handlers for the two buttons are supplied from outside through the
 * interface methods.
 */
package com.lanbelor.gwt.module.licensecreation.modules.creation.client.module.mvp.view.ui.widget.lictextgenerator;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.datepicker.client.DateBox;
import com.lanbelor.ehr.base.plugin.licenseCreation.handler.LicenseUtilities;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBox;
import com.lanbelor.gwt.gui.client.widget.listbox.SpiritListBoxItem;
import com.lanbelor.gwt.notification.Notification;
import com.lanbelor.license.values.Component;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LicTextGeneratorImpl extends Composite implements LicTextGenerator {

	private static LicTextGeneratorImplUiBinder uiBinder = GWT
			.create(LicTextGeneratorImplUiBinder.class);
	
    protected ClientFactory clientFactory = GWT.create(ClientFactory.class);
    
    /**
     * Initialised after clientFactory because field initialisers run in declaration order;
     * swapping the two lines would call getNotification on null.
     */
    protected Notification notification = clientFactory.getNotification();

    @UiField
    protected VerticalPanel operatorPanel;
    @UiField
    protected VerticalPanel timePanel;
    @UiField
    protected VerticalPanel productPanel;
    @UiField 
	HorizontalPanel componentPanel;
    @UiField
    protected TextArea licenseArea;    

    @UiField
    protected TextBox tbIName;
    @UiField
    protected TextBox tbIAddress;
    @UiField
    protected TextBox tbIeMail;

    @UiField
    protected TextBox tbCName;
    @UiField
    protected TextBox tbCAddress;
    @UiField
    protected TextBox tbCeMail;

    @UiField
    protected TextBox tbProject;
    @UiField
    protected TextBox tbPartner;
    @UiField
    protected TextBox tbPIXlimit;

    @UiField
    protected Button licSubmit;
    @UiField
    protected Button retryDownload;
    
    /**
     * Pixel width and height shared by both component list boxes.
     */
    private static int lbWidth = 200;
    private static int lbHeight = 120;
    
    private SpiritListBox lbProduct;
    private SpiritListBox lbAvComponents;
    private SpiritListBox lbUComponents;
    
    /**
     * The pattern comes from LicenseUtilities; it is used to display the creation date and to
     * write both dates into the request text.
     */
    private final DateTimeFormat updFormat = DateTimeFormat.getFormat(LicenseUtilities.getInstance().getDateFormat());
    /**
     * Only the valid-until box displays with this pattern; generateLicenseText formats that date
     * with updFormat instead.
     */
    private final DateTimeFormat dtFormat = DateTimeFormat.getFormat(LicenseUtilities.getInstance().getDateTime());
   
    private DateBox dbValidUntil;
	private DateBox dbCreationTime;
	private CheckBox cbProdEnvironment;
	
	/**
	 * Equals 2,628,000,000 ms, a twelfth of a 365-day year.
	 */
	private static final long MONTH_IN_MILLIS = 365L * 24 * 3600 * 1000 / 12;
	/**
	 * Equals 31,536,000,000 ms, a fixed 365 days with no leap day.
	 */
	private static final long MILLISECONDS_IN_YEAR = 365L * 24 * 3600 * 1000;

    /**
     * Cache from component key to label, filled on the first setAllComponents call and reused
     * after that.
     */
    HashMap<String,String> avComponentMap = null;

    /**
     * initWidget must come first so the bound panels exist. The date boxes are added before the
     * checkbox, which fixes their order in timePanel. The PIX box starts read-only because no
     * components are used yet.
     */
    public LicTextGeneratorImpl() {
		initWidget(uiBinder.createAndBindUi(this));
		setDateBoxes();
		Label lbProdEnv = new Label("Productive Environment:");
		cbProdEnvironment = new CheckBox();
		cbProdEnvironment.setValue(true);		
		timePanel.add(lbProdEnv);
		timePanel.add(cbProdEnvironment);
        tbPIXlimit.setReadOnly(true);
        // Both list boxes are created in setComponentLayout, after the product handler is
        // attached; the handler reads them only when the user changes the product, by which time
        // they exist.
        setProductLayout();
        setComponentLayout();        
	}

	private void setDateBoxes() {
        Label lbDate = new Label("Creation date:");
	    dbCreationTime = new DateBox();
	    dbCreationTime.setFormat(new DateBox.DefaultFormat(updFormat));
	    dbCreationTime.setValue(new Date());
	    timePanel.add(lbDate);
	    timePanel.add(dbCreationTime);
	    
	    lbDate = new Label("Valid until:");
	    dbValidUntil = new DateBox();
	    dbValidUntil.setFormat(new DateBox.DefaultFormat(dtFormat));
	    
	    // The default expiry is now plus one 365-day year.
	    long currDatePlusYear = MILLISECONDS_IN_YEAR + (new Date()).getTime();
	    dbValidUntil.setValue(new Date(currDatePlusYear));	    
	    timePanel.add(lbDate);
	    timePanel.add(dbValidUntil);
	}
	
	private void setProductLayout() {
	    
	    lbProduct = new SpiritListBox("product",false, setProducts());
	    lbProduct.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                // 'none' is the value of the blank placeholder that setProducts adds first.
                if (!lbProduct.getSelectedValue().equals("none")) {
                    List<String> compList = new ArrayList<>();
                    // Only the keys of the product's component map are used, as the values to
                    // move.
                    compList.addAll(LicenseUtilities.getInstance().getComponentListOfProductAsString(lbProduct.getSelectedValue()).keySet());
                    
                    // When nothing is used, every component is already in the available list, so
                    // the reset is skipped. Otherwise both lists and the PIX box return to their
                    // start state before the product's components are moved across.
                    if (lbUComponents.getItemCount() > 0) {
                        lbAvComponents.updateListBox(setAllComponents());                        
                        tbPIXlimit.setReadOnly(true);
                        lbUComponents.clear();
                    }
                    listBoxComponentMover(compList, true);
                    
                } else {                    
                    lbAvComponents.updateListBox(setAllComponents());
                    tbPIXlimit.setReadOnly(true);
                    lbUComponents.clear();
                }
            }
            
        });	    
        productPanel.add(lbProduct);
    }
	
	/**
	 * Leads with a blank-labelled 'none' item so a product can be deselected; each product string
	 * serves as both label and value.
	 */
	private List<SpiritListBoxItem> setProducts(){
	    List<SpiritListBoxItem> slbItemList = new ArrayList<>();
	    slbItemList.add(new SpiritListBoxItem("", "none", null));
	    for (String p : LicenseUtilities.getInstance().getFullProductListAsString()) {
           slbItemList.add(new SpiritListBoxItem(p,p,null));
        }
	    return slbItemList;	    
	}	
	
	/**
	 * Moves the named component values from one list to the other: the source list is rebuilt from
	 * the values left over, and the target gets one item per moved value, labelled from the full
	 * component map. A value not in the source is skipped, so moving an already-used component
	 * does nothing. Example: with available [A, B, PIX], moving [PIX, Z] to used adds PIX, skips
	 * Z, leaves [A, B] available and unlocks the PIX box.
	 */
	private void listBoxComponentMover(List<String> components, boolean toUsedComponents) {
        if (components == null) {
            return;
        }
        
        List<SpiritListBoxItem> items = new ArrayList<>();
        
        HashMap<String,String> allComponents = LicenseUtilities.getInstance().getFullComponentListAsString();
        
        if (toUsedComponents) {
            List<String> avComp = lbAvComponents.getValues();
            for (String s : components) {
                if (avComp.remove(s)) {
                    lbUComponents.addItem(new SpiritListBoxItem(allComponents.get(s), s, null));
                    // Unlocking the PIX box marks PIX as used; getSelectedComponents reads this
                    // flag instead of searching the list.
                    if(Component.valueOf(s).equals(Component.PIX)) {
                        tbPIXlimit.setReadOnly(false);
                    }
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
                    // Locking the box again means its text is ignored when the request is built.
                    if(Component.valueOf(s).equals(Component.PIX)) {
                        tbPIXlimit.setReadOnly(true);
                    }
                    
                }
            }
            for (String s : usComp) {
                items.add(new SpiritListBoxItem(allComponents.get(s), s, null));                
            }
            lbUComponents.updateListBox(items);
        }
    }
	
	/**
	 * Lays out three columns in componentPanel: the available list, the arrow buttons and the used
	 * list, which starts empty.
	 */
	private void setComponentLayout() {
		Button cAdd, cRemove;		

		VerticalPanel vLicensePanel = new VerticalPanel();
		vLicensePanel.setStyleName("AvailableComponentPanel");
		Label lb = new Label("Available Components:");
		lbAvComponents = new SpiritListBox("avComponents",true, setAllComponents());
		lbAvComponents.setPixelSize(lbWidth, lbHeight);
		vLicensePanel.add(lb);
		vLicensePanel.add(lbAvComponents);
		componentPanel.add(vLicensePanel);
		
		cAdd = new Button("->",new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // An index of -1 means nothing is selected; the selection is cleared after the
                // move.
                if (lbAvComponents.getSelectedIndex() > -1) {
                    listBoxComponentMover(lbAvComponents.getSelectedValues(), true);
                    lbAvComponents.setSelectedIndex(-1);                    
                }            
            }
            
        });
		
		cRemove = new Button("<-",new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (lbUComponents.getSelectedIndex() > -1) {
                    listBoxComponentMover(lbUComponents.getSelectedValues(), false);
                    lbUComponents.setSelectedIndex(-1);
                }                    
                    
            }
            
        });
		
        vLicensePanel = new VerticalPanel();
        vLicensePanel.setStyleName("ComponentsButtonPanel");
        vLicensePanel.setSpacing(5);
        // A blank 20x45 label works as a spacer above the arrow buttons.
        lb = new Label();
        lb.setPixelSize(20, 45);
        vLicensePanel.add(lb);
        vLicensePanel.add(cAdd);
        vLicensePanel.add(cRemove);
        componentPanel.add(vLicensePanel);

        lbUComponents = new SpiritListBox("uComponents",true, new ArrayList<SpiritListBoxItem>());
        lbUComponents.setPixelSize(lbWidth, lbHeight);
        vLicensePanel = new VerticalPanel();
        vLicensePanel.setStyleName("UsedComponentsPanel");        
	    lb = new Label("Used Components:");
        vLicensePanel.add(lb);
        vLicensePanel.add(lbUComponents);
        componentPanel.add(vLicensePanel);	    
	}
	
	/**
	 * Builds one item per cached component, taking the label from the map value and the value from
	 * the key; the order follows HashMap iteration, so it is not sorted.
	 */
	private List<SpiritListBoxItem> setAllComponents(){
        List<SpiritListBoxItem> slbAllList = new ArrayList<>();
        if (avComponentMap == null) {
            avComponentMap = LicenseUtilities.getInstance().getFullComponentListAsString();
        }
        for (String c : avComponentMap.keySet()) {
            slbAllList.add(new SpiritListBoxItem(avComponentMap.get(c), c, null));
        }
        return slbAllList;     
	}
	
	@Override
	public String generateLicenseText() {		
		StringBuffer requests = new StringBuffer();
		String[] hwks = licenseArea.getText().split(",");
		// Rejects a blank or whitespace-only text area.
		if(hwks.length < 1 || licenseArea.getText().trim().isEmpty()){
			notification.info("generateLicenseText.HWK", "Couldn't find any hardwarekeys.");
			return null;
		}
		
	    // Both dates must be set and positive; equal dates pass because only a validUntil earlier
	    // than the creation time fails.
	    if (dbCreationTime.getValue() == null
	            || dbValidUntil.getValue() == null
	            || dbCreationTime.getValue().getTime() <= 0 
	            || dbValidUntil.getValue().getTime() <= 0 
	            || dbValidUntil.getValue().getTime() < dbCreationTime.getValue().getTime()) {
	        notification.info("generateLicenseText.Dates","Check creation/valid until dates!");
            return null;
	    }
			
		// Issuer fields are checked untrimmed, so a single space counts as filled.
		if (tbIAddress.getText().length() < 1 
				|| tbIeMail.getText().length() < 1 
				|| tbIName.getText().length() < 1) {
			notification.info("generateLicenseText.Issuer","Issuer hasn't been set!");
			return null;
		}
		
		// Customer email is optional; if it is given, the only check is that it contains '@'.
		if (tbCeMail.getText().trim().length() > 0) {
            if (!tbCeMail.getText().contains("@")) {
                notification.info("generateLicenseText.Customer",
                        "Leave customer email empty or enter valid email address.");
                return null;
            }
		}
		
		if (lbProduct.getSelectedValue().equals("none")) {
		    notification.info("generateLicenseText.Product","Please select a product.");
            return null;
        }
		
		// At least one component must be in the used list.
		if (lbUComponents.getValues().size() < 1) {
            notification.info("generateLicenseText.Components","No components have been selected.");
            return null;
        }
		
		requests.append("---LicenseRequestStart---");
		// Each comma-separated key gets its own full block with the same form data; 'k1, k2'
		// yields two blocks with keys 'k1' and 'k2' after trimming.
		for (int i = 0; i < hwks.length; ++i) {
            requests.append("\nLicenseID: -1");
			//add hardware key
			requests.append("\nHardware key: "+hwks[i].trim());
			//add creation time
			requests.append("\nCreation Time: "+updFormat.format(dbCreationTime.getValue()));
			//add valid date
			requests.append("\nValid until: "+updFormat.format(dbValidUntil.getValue()));
			requests.append("\nProductive Environment: " + (cbProdEnvironment.getValue() ? "YES" : "NO"));
			//add issuer address
			requests.append("\nIssuer address: "+tbIAddress.getText());
			//add issuer e-mail
			requests.append("\nIssuer email: "+tbIeMail.getText());
			//add issuer name
			requests.append("\nIssuer name: "+tbIName.getText());
			//add project
			requests.append("\nProject: "+tbProject.getText());
			//add customer address
			requests.append("\nCustomer address: "+tbCAddress.getText());
			//add customer e-mail
			requests.append("\nCustomer email: "+tbCeMail.getText());
			//add customer name
			requests.append("\nCustomer name: "+tbCName.getText());
			//add partner
			requests.append("\nPartner: "+tbPartner.getText());
			//add product
			requests.append("\nProduct: "+lbProduct.getSelectedValue());

			// A bad PIX number fails in the first key's block, so no partial text is returned.
			try {
                //add components
                requests.append("\nComponents:\n" + getSelectedComponents() + "\n");				
			} catch (NumberFormatException e) {
			    notification.info("generateLicenseText.PIX","Please enter a valid number (long) in PIX textbox.");
                return null;
            }
		}
		requests.append("---LicenseRequestEnd---");		

		return  requests.toString();
	}
	
    /**
     * Joins the used component values with ', '. When the PIX box is unlocked, PIX carries its
     * limit as a suffix unless the limit equals PIX's default value. Example: with limit 500 and a
     * different default, used [A, PIX] gives 'A, PIX-500'. Empty or non-numeric PIX text throws
     * NumberFormatException to generateLicenseText.
     */
    private String getSelectedComponents() {
        StringBuffer components = new StringBuffer();

        boolean first = true;
        for (String comp : lbUComponents.getValues()) {
            if (!first) {
                components.append(", ");
            } else {
                first = false;
            }

            if (!tbPIXlimit.isReadOnly() && Component.valueOf(comp).equals(Component.PIX)) {
                long componentValue = Long.parseLong(tbPIXlimit.getText().trim());
                components.append(componentValue != Component.PIX.getDefaultValue() ? comp + "-" + componentValue : comp);
            } else {
                components.append(comp);
            }
        }
        return components.toString();
    }
	/**
	 * Only registers the caller's handler on the submit button; what the click does is up to that
	 * handler.
	 */
	@Override
	public void addGenerateAndSubmitHandler(ClickHandler click) {
		licSubmit.addClickHandler(click);
	}

	@Override
	public void addRetryDownloadHandler(ClickHandler click) {
		retryDownload.addClickHandler(click);
	}

	/**
	 * The UiBinder type that GWT.create implements for the template bound to this class.
	 */
	interface LicTextGeneratorImplUiBinder extends
			UiBinder<Widget, LicTextGeneratorImpl> {
	}

}
