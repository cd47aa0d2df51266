/*
 * Lets a user send the DICOM images behind a document either to a local archive AET or to a chosen
 * recipient, as an abstract widget that subclasses finish by implementing onMoveResponse. The
 * constructor builds the recipient combo boxes and their value-set listeners, binds the UI and
 * fetches the document's XDS-I data asynchronously to fill the study labels. Callers then use
 * getMoveData to validate the selection and move to build and send either a Rad69ScuRq or an
 * ImageMoveScuRq, the latter with an A2R2 audit group unless it is a local import. xdsiData and
 * studyInstanceUID stay null until the XDS-I response arrives. Several handlers read
 * dicomMoveListener and languageEvent, so addDicomMoveListener and onLanguageChange must have run
 * before the value sets finish loading or the user changes the recipient.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.consultation;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.IsWidget;
import com.lanbelor.a2r2.common.ehr.A2R2AuditGroup;
import com.lanbelor.a2r2.common.ehr.A2R2AuditParameter;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.CSDefinition;
import com.lanbelor.ehr.base.plugin.archive.data.ImageMoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRq;
import com.lanbelor.ehr.base.plugin.archive.data.MoveScuRsp;
import com.lanbelor.ehr.base.plugin.archive.data.Rad69ScuRq;
import com.lanbelor.ehr.base.plugin.archive.gwt.remoting.client.EhrRS_Archive;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsconsumer.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsconsumer.gwt.remoting.client.EhrRS_XdsConsumer;
import com.lanbelor.gwt.clientfactory.ClientFactory;
import com.lanbelor.gwt.events.language.LanguageEvent;
import com.lanbelor.gwt.events.language.LanguageListener;
import com.lanbelor.gwt.logger.client.SpiritGwtLogger;
import com.lanbelor.gwt.material.rpc.EhrPortalCallback;
import com.lanbelor.gwt.module.clientconfiguration.module.documentsearch.DocumentSearchDestination;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetListener;
import com.lanbelor.gwt.valueset.client.material.SpiritValueSetMaterialComboBox;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;

import gwt.material.design.client.base.validator.AbstractValidator;
import gwt.material.design.client.base.validator.Validator;
import gwt.material.design.client.ui.MaterialLabel;
import gwt.material.design.client.ui.MaterialLoader;
import gwt.material.design.client.ui.MaterialRadioButton;
import gwt.material.design.client.ui.MaterialToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Sends DICOM image data of a document to the local PACS or to another facility.
 */
public abstract class DicomMove extends Composite implements LanguageListener {
	/**
	 * Created once through deferred binding and shared by every instance; the constructor uses it
	 * to build and bind this widget.
	 */
	private static DicomMoveUiBinder uiBinder = GWT.create(DicomMoveUiBinder.class);

	@UiField
	protected MaterialLabel description = null;

	@UiField
	protected MaterialLabel labelImageCount = null;
	@UiField
	protected MaterialLabel labelStudyUID = null;
	@UiField
	protected MaterialLabel labelStudyDescription = null;

	@UiField
	MaterialRadioButton radioButtonTargetIntern = null;
	@UiField
	MaterialRadioButton radioButtonTargetExtern = null;

	/**
	 * With provided = true, UiBinder takes these combo boxes from the fields instead of creating
	 * them, so the constructor must assign all four before createAndBindUi runs.
	 */
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox recipientOrganization = null;
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox recipientDepartment = null;
	
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox externRecipientGroup = null;
	@UiField(provided = true)
	SpiritValueSetMaterialComboBox externRecipientOrganization = null;
	/**
	 * Maps the "group" attribute of each facility code whose key starts with "extern" to that
	 * group's codes. Being a TreeMap, its groups are listed sorted. It stays null when no such
	 * code exists, and the facility listener uses that null to remove the internal/external
	 * choice.
	 */
	private TreeMap<String, List<Code>> externGroupOrganizationMap = null;
	

	private SpiritUserClientDto user = null;

	private DocumentClientDto document = null;

	private DocumentSearchDestination destination = null;
	
	/**
	 * The organisation's move AET. It is the move destination for the ELGA and local import cases
	 * and is shown in their description text.
	 */
	private String localAET = null;
	private boolean isLocalImport = false;

	/**
	 * Set only in the XDS-I retrieve callback; it is passed whole into the move requests.
	 */
	private XdsIClientDto xdsiData = null;

	/**
	 * Taken from the first series of the first study and used only in the study UID label.
	 */
	private String calledAET = null;
	/**
	 * Null until the XDS-I response has arrived, and getMoveData treats null as not ready yet.
	 */
	private String studyInstanceUID = null;

	/**
	 * Holds a single listener; each call to addDicomMoveListener replaces the previous one.
	 */
	private DicomMoveListener dicomMoveListener = null;

	/**
	 * The last event passed to onLanguageChange. It supplies the department value-set language,
	 * the validation message and the toast texts.
	 */
	private LanguageEvent languageEvent = null;

	protected SpiritGwtLogger logger = GWT.<ClientFactory> create(ClientFactory.class).getLogger();

	/**
	 * Request for dicom move
	 */
	public DicomMove() {
	}
	
	/**
	 * Request for dicom move
	 */
	public DicomMove(SpiritUserClientDto user, DocumentClientDto document, DocumentSearchDestination destination, SpiritOrganisationClientDto organization, boolean isLocalImport) {
		// These are stored before any widget is built because the value-set listeners, the XDS-I
		// callback and the later move read them.
		this.user = user;
		this.document = document;
		this.destination = destination;
		this.localAET = organization.getMoveAET();
		this.isLocalImport = isLocalImport;
		
		// Captured by the facility listener to hide recipients in the same PACS group as the own
		// organisation; null or empty disables that filter.
		String sourcePacsGroup = organization.getPacsGroup();
		
		externRecipientGroup = new SpiritValueSetMaterialComboBox();
		externRecipientGroup.addValueChangeHandler(new ValueChangeHandler<List<Code>>() {
			@Override
			public void onValueChange(ValueChangeEvent<List<Code>> event) {
				// Rebuilds the organisation list for the chosen group: clear it, add a blank first
				// entry, then add the codes stored under the group's toString. That matches
				// because the group entries built further down return the group name from
				// toString, so choosing group "X" lists every extern code whose "group" attribute
				// is "X".
				Code group = (Code) externRecipientGroup.getSingleValue();
				
				if (group != null) {
					externRecipientOrganization.clear();
					List<Code> externOrganizationList = externGroupOrganizationMap.get(group.toString());
					if (externOrganizationList != null) {
						externRecipientOrganization.addItem("", new CodeImpl() {
							@Override
							public String toString() {
								return "";
							}
						});
						
						for (Code code : externOrganizationList) {
							externRecipientOrganization.addItem(code.getAttrVal("localDisplay"), code);
						}
					}
				}
			}
		});
		
		// Assigned after the handler above, which only reads it once a user changes the group, so
		// the handler never sees this field unset.
		externRecipientOrganization = new SpiritValueSetMaterialComboBox();

		// Loads the facility mapping value set, passing "cmove" as the extra argument; results
		// arrive in onInitializationFinished, and each entry shows its "localDisplay" attribute.
		recipientOrganization = new SpiritValueSetMaterialComboBox(CSDefinition.FacilityMapping, "cmove");
		recipientOrganization.setAlternativeDisplayAttribute("localDisplay");
		recipientOrganization.setSpiritValueSetListener(new SpiritValueSetListener() {
			@Override
			public void onInitializationFinished(List<Code> codes) {
				// With no codes the loop below is skipped and the group map stays null, which
				// removes the radio buttons. Otherwise the combo is cleared and given a blank
				// entry at index 0, which the organisation change handler treats as no selection.
				if (codes == null || codes.size() == 0) {
					codes = new ArrayList<Code>();
				} else {
					recipientOrganization.clear();
					recipientOrganization.addItem("", new CodeImpl() {
						@Override
						public String toString() {
							return "";
						}
					});
				}
				
				for (Code code : codes) {
					// Codes whose key starts with "extern" go only into the group map and never
					// into the internal combo box.
					if (code.getKey().startsWith("extern")) {
						if (externGroupOrganizationMap == null) {
							externGroupOrganizationMap = new TreeMap<String, List<Code>>();
						}
						// The list is put back on every pass so that a newly created list is
						// stored; for an existing list the put is a no-op.
						List<Code> group = externGroupOrganizationMap.get(code.getAttrVal("group"));
						if (group == null) {
							group = new ArrayList<Code>();
						}
						group.add(code);
						externGroupOrganizationMap.put(code.getAttrVal("group"), group);
					} else {
						if (sourcePacsGroup == null || sourcePacsGroup.isEmpty()) {
							recipientOrganization.addItem(code.getAttrVal("localDisplay"), code);
						} else {
							// only offer organisations outside the own PACS group
							List<CodeObject> codeObjectList = code.getChilds();
							for (CodeObject codeObject : codeObjectList) {
								// For each child keyed "cmove": a missing pacsGroup or one
								// differing from the own group offers the code. For example, with
								// own group "A", a child with "A" is skipped, while a child with
								// "B" or none is added.
								if (codeObject.getKey().equals("cmove")) {
									String targetPacsGroup = codeObject.getAttrVal("pacsGroup");
									if (targetPacsGroup == null) {
										recipientOrganization.addItem(code.getAttrVal("localDisplay"), code);
									} else if (!sourcePacsGroup.equals(targetPacsGroup)) {
										recipientOrganization.addItem(code.getAttrVal("localDisplay"), code);
									}
								}
							}
						}
					}
				}
				
				// Without external facilities there is nothing to choose between, so the radio
				// buttons and external combos are removed, the internal target chosen. Otherwise the external combos start
				// hidden until the extern button is selected.
				if (externGroupOrganizationMap == null) {
					radioButtonTargetIntern.setValue(true);
					radioButtonTargetIntern.removeFromParent();
					radioButtonTargetExtern.removeFromParent();
					externRecipientGroup.removeFromParent();
					externRecipientOrganization.removeFromParent();
				} else {
					// External combos start hidden; only selecting the extern radio button shows
					// them.
					externRecipientGroup.setVisible(false);
					externRecipientOrganization.setVisible(false);
					
					externRecipientGroup.addItem("", new CodeImpl() {
						@Override
						public String toString() {
							return "";
						}
					});
					// Each group becomes a CodeImpl whose toString and getCode both return the
					// group name. The non-empty getCode lets the list-box validator accept it, and
					// toString is the key the group change handler looks up.
					for (final String group : externGroupOrganizationMap.keySet()) {
							externRecipientGroup.addItem(group, new CodeImpl() {
							@Override
							public String toString() {
								return group;
							}
							
							@Override
							public String getCode() {
								return group;
							}
						});
					}
				}
			}
		});
		// Asks for the organisation value set with the fixed language code "en", independent of
		// the current language event.
		recipientOrganization.changeLanguage("en");
		recipientOrganization.addValueChangeHandler(new ValueChangeHandler<List<Code>>() {
			@Override
			public void onValueChange(ValueChangeEvent<List<Code>> event) {
				// Clearing the department first means that picking the blank entry at index 0
				// leaves the department list empty.
				recipientDepartment.clear();
				if (recipientOrganization.getSelectedIndex() == 0) {
					return;
				}
				
				Code organization = (Code) recipientOrganization.getSingleValue();
				if (organization != null) {
					// Reloads departments in the current language for the chosen organisation's
					// code; the department listener then receives the result.
					recipientDepartment.changeLanguage(languageEvent.getLanguageCode(), organization.getCode());
				}
			}
		});
		recipientDepartment = new SpiritValueSetMaterialComboBox(CSDefinition.HPDCodes, "NoeDepartment", "aet");
		recipientDepartment.setSpiritValueSetListener(new SpiritValueSetListener() {
			@Override
			public void onInitializationFinished(List<Code> codes) {
				// Three cases: no codes disables the box and tells the listener false; exactly one
				// code becomes the only, fixed entry and tells it true; several codes enable free
				// choice and tell it true. The listener must already be registered.
				if (codes == null || codes.isEmpty()) {
					recipientDepartment.setEnabled(false);
					dicomMoveListener.onDepartmentSelection(false);
				} else if (codes.size() == 1){
					recipientDepartment.clear();
					recipientDepartment.addItem(codes.get(0).getDisplay(), codes.get(0));
					recipientDepartment.setEnabled(false);
					dicomMoveListener.onDepartmentSelection(true);
				} else {
					recipientDepartment.setEnabled(true);
					dicomMoveListener.onDepartmentSelection(true);
				}
			}
		});

		// Each combo box gets its own validator instance, because a validator remembers the last
		// value it checked.
		recipientOrganization.addValidator(getListBoxValidator());
		recipientDepartment.addValidator(getListBoxValidator());
		
		externRecipientGroup.addValidator(getListBoxValidator());
		externRecipientOrganization.addValidator(getListBoxValidator());

		// Binding happens only after the provided combo boxes exist. The @UiField radio buttons
		// and labels can be used only from here on.
		initWidget(uiBinder.createAndBindUi(this).asWidget());

		// ELGA and local import always move to the own PACS, so no recipient choice is shown.
		if (isContextElga() || isLocalImport) {
			radioButtonTargetIntern.removeFromParent();
			radioButtonTargetExtern.removeFromParent();

			recipientOrganization.removeFromParent();
			recipientDepartment.removeFromParent();

			externRecipientGroup.removeFromParent();
			externRecipientOrganization.removeFromParent();
			
			if (isContextElga()) {
				description.setText("ELGA Bilddaten an lokales PACS Archive (" + localAET + ") senden");
			} else {
				description.setText("Bilddaten an lokales PACS Archive (" + localAET + ") senden");
			}
		} else if (destination != null && destination.isContextNoebis()) {
			description.setText("Lokale Bilddaten an ein anderes Haus senden");
		}
		
		// The loader stays visible until either callback of the retrieve call hides it.
		MaterialLoader.progress(true);
		EhrXdsRetrReq request = new EhrXdsRetrReq(document);
		if (destination != null) {
			request.setXdsConsumer(destination.getXdsConsumer());
		}
		EhrRS_XdsConsumer.Util.getInstance().retrieveXdsIData(request, new EhrPortalCallback<EhrXdsIRetrRsp>(new AsyncCallback<EhrXdsIRetrRsp>() {
			@Override
			public void onSuccess(EhrXdsIRetrRsp result) {
				MaterialLoader.progress(false);
				
				xdsiData = result.getResponseData();
				if (xdsiData != null) {
					// Adds up the instance list sizes of every series in every study and skips
					// null lists. For example, series with 3, 4 and null instances give 7.
					int imageCount = 0;
					
					List<XdsIStudyClientDto> studies = xdsiData.getStudies();
					if (studies != null) {
						for (XdsIStudyClientDto study : studies) {
							List<XdsISeriesClientDto> series = study.getSeries();
							if (series != null) {
								for (XdsISeriesClientDto serie : series) {
									if (serie.getInstances() != null) {
										imageCount += serie.getInstances().size();
									}
								}
							}
						}
					}
					
					labelImageCount.setText("Bilderanzahl: " + imageCount);
					
					calledAET = xdsiData.getStudies().get(0).getSeries().get(0).getRetrieveAET();
					studyInstanceUID = xdsiData.getKosInfo().getStudyInstanceUID();
					
					labelStudyUID.setText(studyInstanceUID + " (" + calledAET + ")");
					
					// Falls back from the KOS study description to the document description, then
					// to the document name, moving on whenever a value is null or empty.
					String studyDescription = xdsiData.getKosInfo().getStudyDescription();
					if (studyDescription == null || studyDescription.isEmpty()) {
						studyDescription = document.getDescription();
						if (studyDescription == null || studyDescription.isEmpty()) {
							studyDescription = document.getName();
						}
					}
					labelStudyDescription.setText(studyDescription);
				}
			}
			@Override
			public void onFailure(Throwable caught) {
				// On failure only the loader is hidden. studyInstanceUID stays null, so
				// getMoveData keeps returning null.
				MaterialLoader.progress(false);
			}
		}));
		
		// Applies an inline style to the child node at index 1 of the radio button's element; the
		// same is done for the extern button.
		radioButtonTargetIntern.getElement().getChild(1).<Element>cast().setAttribute("style", "color: black; font-weight: bold; margin-right: 10px; margin-bottom: 10px;");
		// Selecting the internal target shows the internal combo boxes and hides the external
		// ones; deselection events are ignored.
		radioButtonTargetIntern.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (event.getValue()) {
					recipientOrganization.setVisible(true);
					recipientDepartment.setVisible(true);
					externRecipientGroup.setVisible(false);
					externRecipientOrganization.setVisible(false);
				}
			}
		});
		
		radioButtonTargetExtern.getElement().getChild(1).<Element>cast().setAttribute("style", "color: black; font-weight: bold; margin-right: 10px; margin-bottom: 10px;");
		radioButtonTargetExtern.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (event.getValue()) {
					recipientOrganization.setVisible(false);
					recipientDepartment.setVisible(false);
					externRecipientGroup.setVisible(true);
					externRecipientOrganization.setVisible(true);
					// The extern target needs no department, so the listener is told a selection
					// is possible.
					dicomMoveListener.onDepartmentSelection(true);
				}
			}
		});
	}

	public void addDicomMoveListener(DicomMoveListener dicomMoveListener) {
		this.dicomMoveListener = dicomMoveListener;
	}

	/**
	 * Builds a fresh validator on each call. isValid stores the checked value so that
	 * getInvalidMessage, called after it, can report on the same value.
	 */
	private Validator<List<Code>> getListBoxValidator() {
		return new AbstractValidator<List<Code>>("") {
			private List<Code> value;
			
			@Override
			public int getPriority() {
				return 0;
			}

			@Override
			public boolean isValid(List<Code> value) {
				this.value = value;
				// Only the first selected code is checked: it must exist and have a non-null,
				// non-empty getCode.
				if (value == null || value.size() == 0 || value.get(0).getCode() == null || value.get(0).getCode().isEmpty()) {
					return false;
				}
				return true;
			}

			@Override
			public String getInvalidMessage(String key) {
				if (value == null || value.size() == 0 || value.get(0).getCode() == null || value.get(0).getCode().isEmpty()) {
					// The mandatory-field text comes from the last language event; for a valid
					// value the message is empty.
					return languageEvent.getLanguageProperties().getString("general.field.mandatory");
				}
				return "";
			}
		};
	}

	/**
	 * Validates the selected move target.
	 * 
	 * @return the local AET for ELGA or local import, an empty string for a valid recipient selection, otherwise null
	 */
	public String getMoveData() {
		// Before the XDS-I data arrives no move is possible, whatever the target.
		if (studyInstanceUID == null) {
			return null;
		}

		if (isContextElga() || isLocalImport) {
			// no validation needed
		} else {
			// Old error and success marks are cleared so that only the result of this check is
			// shown.
			recipientOrganization.clearErrorOrSuccess();
			recipientDepartment.clearErrorOrSuccess();
			
			externRecipientGroup.clearErrorOrSuccess();
			externRecipientOrganization.clearErrorOrSuccess();
			
			// Validate recipient organization and department
			boolean isValid = false;
			// The organisation must validate. The department is validated only when it holds
			// values, and validate runs before && so its mark is shown even when the organisation
			// has already failed. When neither radio button is selected, isValid stays false.
			if (radioButtonTargetIntern.getValue()) {
				isValid = recipientOrganization.validate();
				if (recipientDepartment.getValues() != null && !recipientDepartment.getValues().isEmpty()) {
					isValid = recipientDepartment.validate() && isValid;
				}
			} else if (radioButtonTargetExtern.getValue()) {
				isValid = externRecipientGroup.validate();
				if (externRecipientOrganization != null && !externRecipientOrganization.getValues().isEmpty()) {
					isValid = externRecipientOrganization.validate() && isValid;
				}
			}
			if (!isValid) {
				return null;
			}
		}

		// A non-null result means ready: the local AET in the ELGA or import case, an empty string
		// for a validated recipient.
		if (isContextElga() || isLocalImport) {
			return localAET;
		} else {
			return "";
		}
	}

	/** Whether the document is of an ELGA destination: one without a destination (e.g. of the local search) is not. */
	private boolean isContextElga() {
		return destination != null && destination.isContextElga();
	}

	/**
	 * Sends the move request for the selected target.
	 * 
	 * @param patient
	 * @return the document, or null if no move destination AET was found
	 */
	public DocumentClientDto move(EhrPatientClientDto patient) {
		MoveScuRq moveRequest = null;
		// ELGA sends a Rad69ScuRq with the XDS-I data, local AET and home community id and no
		// audit group. Local import sends an ImageMoveScuRq to the local AET. Every other case has
		// to find a destination AET first.
		if (isContextElga()) {
			moveRequest = new Rad69ScuRq(xdsiData, localAET, document.getHomeCommunityId());
		} else if (isLocalImport) {
			moveRequest = createMoveRequest(patient, localAET);
		} else {
			String moveDestinationAET = null;
			if (radioButtonTargetIntern.getValue()) {
				logger.debug("DicomMove Nöbis intern");
				
				// The department's "aet" attribute wins. Only when it is missing does the
				// organisation's "cmove" child supply the AET, and if several such children exist
				// the last one wins.
				if (recipientDepartment.getSingleValue() != null) {
					moveDestinationAET = ((Code) recipientDepartment.getSingleValue()).getAttrVal("aet");
					if (moveDestinationAET != null) {
						logger.debug("Department has moveDestinationAET " + moveDestinationAET);
					}
				}
				
				if (moveDestinationAET == null && recipientOrganization.getSingleValue() != null) {
					logger.debug("No department moveDestinationAET");
					List<CodeObject> codeObjectList = ((Code) recipientOrganization.getSingleValue()).getChilds();
					if (codeObjectList != null) {
						for (CodeObject codeObject : codeObjectList) {
							if (codeObject.getKey().equals("cmove")) {
								moveDestinationAET = codeObject.getAttrVal("aet");
								logger.debug("Organisation has moveDestinationAET " + moveDestinationAET);
							}
						}
					}
				}
			} else if (radioButtonTargetExtern.getValue()) {
				logger.debug("DicomMove Nöbis extern");
				
				// The external target has no department, so only the organisation's "cmove"
				// children can supply the AET.
				if (externRecipientOrganization.getSingleValue() != null) {
					List<CodeObject> codeObjectList = ((Code) externRecipientOrganization.getSingleValue()).getChilds();
					if (codeObjectList != null) {
						for (CodeObject codeObject : codeObjectList) {
							if (codeObject.getKey().equals("cmove")) {
								moveDestinationAET = codeObject.getAttrVal("aet");
								logger.debug("Organisation has moveDestinationAET " + moveDestinationAET);
							}
						}
					}
				}
			}
			
			// Without an AET nothing is sent and null tells the caller the move did not start.
			if (moveDestinationAET == null) {
				logger.debug("No organisation or department moveDestinationAET found!");
				return null;
			}
			moveRequest = createMoveRequest(patient, moveDestinationAET);
		}

		MaterialLoader.progress(true);
		// The call is asynchronous: the toast and onMoveResponse run later, after this method has
		// already returned.
		EhrRS_Archive.Util.getInstance().dcmMove(moveRequest, new EhrPortalCallback<MoveScuRsp>(new AsyncCallback<MoveScuRsp>() {
			@Override
			public void onSuccess(MoveScuRsp result) {
				MaterialLoader.progress(false);
				// Local import and a move use different success text keys.
				if (isLocalImport) {
					MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.dicomimport.success"));
				} else {
					MaterialToast.fireToast(languageEvent.getLanguageProperties().getString("document.dicommove.success"));
				}
				onMoveResponse(result);
			}

			@Override
			public void onFailure(Throwable caught) {
				MaterialLoader.progress(false);
			}
		}));

		// Returned as soon as the request is sent, before the archive has answered.
		return document;
	}

	/**
	 * Create image move request
	 */
	private MoveScuRq createMoveRequest(EhrPatientClientDto patient, String moveDestinationAET) {
		ImageMoveScuRq moveRequest = new ImageMoveScuRq(xdsiData, moveDestinationAET);
		
		// The audit group is built for every move except a local import. The route step reads
		// sender and addressee values, so it must follow those two steps.
		if (!isLocalImport) {
			A2R2AuditGroup a2r2AuditGroup = new A2R2AuditGroup();
			A2R2AuditParameter auditParameter = new A2R2AuditParameter("A2R2-IMAGEMOVE");
			auditParameter = addA2R2Patient(auditParameter, patient, document);
			auditParameter = addA2R2Sender(auditParameter);
			// An external recipient has no department, so the addressee department is written as
			// an empty string.
			if (radioButtonTargetExtern.getValue()) {
				auditParameter = addA2R2Adressat(auditParameter, (Code) externRecipientOrganization.getSingleValue(), null);
			} else {
				auditParameter = addA2R2Adressat(auditParameter, (Code) recipientOrganization.getSingleValue(), (Code) recipientDepartment.getSingleValue());
			}
			auditParameter = addA2R2Route(auditParameter);
			auditParameter = addA2R2Study(auditParameter, studyInstanceUID, moveDestinationAET);
			auditParameter = addA2R2Zeitpunkt(auditParameter);
			auditParameter = addA2R2Document(auditParameter);
			a2r2AuditGroup.addA2R2AuditParameter(auditParameter);
			moveRequest.setA2R2AuditGroup(a2r2AuditGroup);
		}
		
		return moveRequest;
	}
	
	/**
	 * Called with the archive's response after a successful move, once the success toast has been
	 * shown.
	 */
	public abstract void onMoveResponse(MoveScuRsp response);

	@Override
	public void onLanguageChange(LanguageEvent languageEvent) {
		// The event is stored before the labels are set, so later handlers and validators use the
		// new language.
		this.languageEvent = languageEvent;
		recipientOrganization.setLabel(languageEvent.getLanguageProperties().getString("general.recipient"));
		recipientDepartment.setLabel(languageEvent.getLanguageProperties().getString("general.department"));
	}

	/**
	 * Adds A2R2 patient part
	 */
	private A2R2AuditParameter addA2R2Patient(A2R2AuditParameter auditParameter, EhrPatientClientDto patient, DocumentClientDto xdwDocument) {
		// The patient id comes from LPID/CPID when present. Otherwise it is the source record
		// target ID up to its first "^", so "123^^^x" gives "123". The XDS id is cut the same way
		// from the document's patient id.
		auditParameter.put("ADM_patientid", xdwDocument.getPatientId());
		if (patient != null && patient.getLpidOrCpid() != null && !patient.getLpidOrCpid().isEmpty()) {
			auditParameter.put("ADM_patient_patient_id", patient.getLpidOrCpid());
		} else {
			auditParameter.put("ADM_patient_patient_id", xdwDocument.getSourceRecordTargetId().substring(0, xdwDocument.getSourceRecordTargetId().indexOf("^")));
		}
		auditParameter.put("ADM_patient_patient_xds_id", xdwDocument.getPatientId().substring(0, xdwDocument.getPatientId().indexOf("^")));
		// FZ defaults to empty and is overwritten with the part before "^" of the last reference
		// id containing the encounter id URN.
		auditParameter.put("ADM_patient_patient_FZ", "");
		List<String> referenceIdList = xdwDocument.getReferenceIdList();
		if (referenceIdList != null) {
			for (String referenceId : referenceIdList) {
				if (referenceId.contains("urn:ihe:iti:xds:2015:encounterId")) {
					auditParameter.put("ADM_patient_patient_FZ",
							referenceId.substring(0, referenceId.indexOf("^")));
				}
			}
		}
		return auditParameter;
	}

	/**
	 * Adds A2R2 sender part
	 */
	private A2R2AuditParameter addA2R2Sender(A2R2AuditParameter auditParameter) {
		// The first uid is used. Title and names default to empty strings and take the first array
		// element when the array is non-empty.
		auditParameter.put("ADM_sender_person_uid", user.getUid()[0]);
		auditParameter.put("ADM_sender_person_titel", "");
		auditParameter.put("ADM_sender_person_nachname", "");
		auditParameter.put("ADM_sender_person_vorname", "");
		if (user.getTitle() != null && user.getTitle().length != 0) {
			auditParameter.put("ADM_sender_person_titel", user.getTitle()[0]);
		}
		if (user.getSurname() != null && user.getSurname().length != 0) {
			auditParameter.put("ADM_sender_person_nachname", user.getSurname()[0]);
		}
		if (user.getGivenName() != null && user.getGivenName().length != 0) {
			auditParameter.put("ADM_sender_person_vorname", user.getGivenName()[0]);
		}

		auditParameter.put("ADM_sender_organisation_oid", user.getLoginOrganisation().getOid());
		auditParameter.put("ADM_sender_organisation_kurzform", user.getLoginOrganisation().getOrganizationNameShortcut());
		auditParameter.put("ADM_sender_organisation_display", user.getLoginOrganisation().getOrganisationName());
		auditParameter.put("ADM_sender_organisation_abteilung", user.getDepartment());

		return auditParameter;
	}

	/**
	 * Adds A2R2 addressee part
	 */
	private A2R2AuditParameter addA2R2Adressat(A2R2AuditParameter auditParameter, Code recipientOrganization, Code recipientDepartment) {
		// The organisation code's value goes under the OID key. The department display is written
		// only when a department code is given.
		auditParameter.put("ADM_adressat_organisation_oid", recipientOrganization.getCode());
		auditParameter.put("ADM_adressat_organisation_kurzform", recipientOrganization.getAttrVal("shortcut"));
		auditParameter.put("ADM_adressat_organisation_display", recipientOrganization.getDisplay());
		if (recipientDepartment == null) {
			auditParameter.put("ADM_adressat_organisation_abteilung", "");
		} else {
			auditParameter.put("ADM_adressat_organisation_abteilung", recipientDepartment.getDisplay());
		}

		return auditParameter;
	}

	/**
	 * Adds A2R2 route part
	 */
	private A2R2AuditParameter addA2R2Route(A2R2AuditParameter auditParameter) {
		// Builds the route from the stored shortcuts and departments. For example, sender "S1" in
		// "Rad" and addressee "A2" with an empty department give "S1 - A2" and "S1 (Rad) - A2 ()".
		auditParameter.put(
				"ADM_transfer_route",
				(String) auditParameter.get("ADM_sender_organisation_kurzform")
						+ " - "
						+ (String) auditParameter.get("ADM_adressat_organisation_kurzform"));
		auditParameter.put(
				"ADM_transfer_route_detail",
				(String) auditParameter.get("ADM_sender_organisation_kurzform")
						+ " ("
						+ (String) auditParameter.get("ADM_sender_organisation_abteilung")
						+ ") - "
						+ (String) auditParameter.get("ADM_adressat_organisation_kurzform")
						+ " ("
						+ (String) auditParameter.get("ADM_adressat_organisation_abteilung")
						+ ")");
		return auditParameter;
	}

	/**
	 * Adds A2R2 study part
	 */
	private A2R2AuditParameter addA2R2Study(A2R2AuditParameter auditParameter, String studyInstanceUID, String moveDestinationAET) {
		// The start AET is always empty and the target AET is the chosen move destination.
		auditParameter.put("ADM_study_studie", studyInstanceUID);
		auditParameter.put("ADM_study_startaet", "");
		auditParameter.put("ADM_study_zielaet", moveDestinationAET);
		return auditParameter;
	}

	/**
	 * Adds A2R2 zeitpunkt part
	 */
	private A2R2AuditParameter addA2R2Zeitpunkt(A2R2AuditParameter auditParameter) {
		// Every time slot is written as an empty string.
		auditParameter.put("ADM_zeitpunkt_start", "");
		auditParameter.put("ADM_zeitpunkt_import", "");
		auditParameter.put("ADM_zeitpunkt_befundung", "");
		auditParameter.put("ADM_zeitpunkt_fertig", "");
		auditParameter.put("ADM_zeitpunkt_storno", "");
		auditParameter.put("ADM_zeitpunkt_umleitung", "");
		return auditParameter;
	}

	/**
	 * Adds A2R2 document part
	 */
	private A2R2AuditParameter addA2R2Document(A2R2AuditParameter auditParameter) {
		// Defaults are written first; the unique id and creation time are overwritten when a
		// document is present.
		auditParameter.put("ADM_document_xdwid", "");
		auditParameter.put("ADM_document_status", "DICOM Versand gestartet");
		auditParameter.put("ADM_document_versionneu", "Dokument erstellt");
		auditParameter.put("ADM_document_versionalt", "");
		auditParameter.put("ADM_document_uniqueid", "");
		auditParameter.put("ADM_document_datum", "");
		auditParameter.put("ADM_document_start_wochentag", "");

		if (document != null) {
			auditParameter.put("ADM_document_uniqueid", document.getUniqueId());
			auditParameter.put("ADM_document_datum", document.getCreationTime());
		}
		return auditParameter;
	}

	interface DicomMoveUiBinder extends UiBinder<IsWidget, DicomMove> {
	}
}
