/*
 * Renders imaging study data as a drop-down: a header with study time, modality and accession
 * number, and a summary of retrieve AET, series count and image count. Below that come one entry
 * per study with clickable series beneath. Selecting a series hides the drop-down and hands its
 * per-instance loader URIs to the abstract onSelection, which subclasses implement. The
 * constructor already fires that callback for each study's first series, so subclasses must be
 * ready to receive it during construction.
 */
package com.lanbelor.gwt.module.documentsearch.base.client.gui.viewer;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.melvitro.cldtoehr.xdsi.XdsIClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIInstanceClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIKosInfoClientDto;
import com.melvitro.cldtoehr.xdsi.XdsISeriesClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIStudyClientDto;

import gwt.material.design.client.constants.Color;
import gwt.material.design.client.constants.Display;
import gwt.material.design.client.ui.MaterialDropDown;
import gwt.material.design.client.ui.MaterialLink;
import gwt.material.design.client.ui.html.ListItem;

import java.util.ArrayList;
import java.util.List;

public abstract class KosInfoDropDown extends MaterialDropDown
{
	/**
	 * Receives a label such as "Serie 2" and one loader URI per instance with frames; it is never
	 * called with an empty list.
	 */
	public abstract void onSelection(String label, List<String> loaderUris);


	public KosInfoDropDown(XdsIClientDto xdsiData)
	{
		setDisplay(Display.BLOCK);
		setWidth("31%");
		// Appends to the existing inline style instead of replacing it, so the width and other
		// styles set above survive.
		getElement().setAttribute("style", getElement().getAttribute("style") + "overflow-x: hidden;");
		setOpacity(1);
		// Starts hidden, and picking a series hides it again.
		setVisibility(Style.Visibility.HIDDEN);
		setBackgroundColor(Color.GREY_LIGHTEN_5);
		setFontWeight(Style.FontWeight.BOLD);

		create(xdsiData);
	}


	private void create(XdsIClientDto xdsiData)
	{
		XdsIKosInfoClientDto kosInfo = xdsiData.getKosInfo();
		if (kosInfo != null)
		{
			String info = "";
			// Parts are joined with " - " and missing ones are dropped, so only modality CT and
			// accession A1 give "CT - A1".
			if (kosInfo.getStudyDateTime() != null) info = DateTimeFormat.getFormat("dd.MM.yyyy HH:mm").format(kosInfo.getStudyDateTime());
			if (kosInfo.getModality() != null) info = info.isEmpty() ? kosInfo.getModality() : info + " - " + kosInfo.getModality();
			if (kosInfo.getAccessionNumber() != null) info = info.isEmpty() ? kosInfo.getAccessionNumber() : info + " - " + kosInfo.getAccessionNumber();

			createInfoItem(info, 5, 10, 0);
		}

		String retrieveAET = null;
		String locationUID = null;
		// Series are counted even when they have no instances, and images count instances, not
		// frames.
		int seriesCount = 0;
		int imageCount = 0;
		List<XdsIStudyClientDto> studies = xdsiData.getStudies();
		if (studies != null)
		for (XdsIStudyClientDto study : studies)
		{
			List<XdsISeriesClientDto> series = study.getSeries();
			if (series != null)
			{
				for (XdsISeriesClientDto serie : series)
				{
					if (serie.getInstances() != null)
					{
						imageCount += serie.getInstances().size();
						// The AET and location UID come from the first frame of the first
						// instance; the last series whose first instance has a frame determines
						// the values shown.
						if (!serie.getInstances().isEmpty() && serie.getInstances().get(0).getFrames() != null && !serie.getInstances().get(0).getFrames().isEmpty())
						{
							retrieveAET = serie.getInstances().get(0).getFrames().get(0).getRetrieveAET();
							locationUID = serie.getInstances().get(0).getFrames().get(0).getRetrieveLocationUID();
						}
					}
					seriesCount++;
				}
			}
		}

		// With no frame found, the AET prints as the text null while the location part is left
		// out.
		String info = "AET: " + retrieveAET + (locationUID == null ? "" : " (" + locationUID + ")");
		createInfoItem(info, 5, 0, 0);

		// Picks the singular noun only for a count of exactly one, so one series and three images
		// give "1 Serie" and "3 Bilder".
		info = "Studie beinhaltet " + seriesCount + (seriesCount == 1 ? " Serie" : " Serien") + ", insgesamt " + imageCount + (imageCount == 1 ? " Bild" : " Bilder");
		createInfoItem(info, 5, 0, 10);


		if (studies != null && !studies.isEmpty())
		{
			int studyCounter = 1;
			for (XdsIStudyClientDto study : studies)
			{
				String studyDescription = study.getStudyDescription();
				// The counter advances for every study, so an undescribed third study is labelled
				// "Studie 3" even if the first two had descriptions.
				if (studyDescription == null || studyDescription.isEmpty())
					studyDescription = "Studie " + studyCounter;
				studyCounter++;

				MaterialLink studyLink = createInfoItem(studyDescription, 5, 10, 0);
				studyLink.setMinHeight("0px");
				studyLink.setPadding(5);


				List<XdsISeriesClientDto> series = study.getSeries();
				if (series != null)
				{
					int seriesCounter = 1;
					for (XdsISeriesClientDto serie : series)
					{
						serie.getSeriesDescription();
						// Declared final so the click handler created below can capture it;
						// numbering restarts at 1 in each study.
						final String seriesSelectionLabel = "Serie " + seriesCounter;

						ClickHandler seriesClickHandler = new ClickHandler()
						{
							@Override public void onClick(ClickEvent event)
							{
								List<XdsIInstanceClientDto> instances = serie.getInstances();
								if (instances != null)
								{
									List<String> multiImageLoaderURIs = new ArrayList<String>();
									for (XdsIInstanceClientDto instance : instances)
									{
										// One URI per instance, taken from its first frame only; an
										// instance without frames is left out.
										if (instance.getFrames() != null && !instance.getFrames().isEmpty())
											multiImageLoaderURIs.add(instance.getFrames().get(0).getLoaderUri());
									}

									// Hides the drop-down even when no URI was found, and
									// onSelection is then skipped. Nothing happens at all if the
									// series has no instance list.
									setVisibility(Style.Visibility.HIDDEN);
									if (!multiImageLoaderURIs.isEmpty()) onSelection(seriesSelectionLabel, multiImageLoaderURIs);
								}
							}
						};

						// the first series is selected right away
						if (seriesCounter == 1)
						{
							List<XdsIInstanceClientDto> instances = serie.getInstances();
							if (instances != null)
							{
								List<String> multiImageLoaderURIs = new ArrayList<String>();
								for (XdsIInstanceClientDto instance : instances)
								{
									if (instance.getFrames() != null && !instance.getFrames().isEmpty())
										multiImageLoaderURIs.add(instance.getFrames().get(0).getLoaderUri());
								}

								// Does the same as a click. With several studies, each study's
								// first series with an image triggers onSelection in turn, so the
								// last of them is the one left selected.
								setVisibility(Style.Visibility.HIDDEN);
								if (!multiImageLoaderURIs.isEmpty()) onSelection(seriesSelectionLabel, multiImageLoaderURIs);
							}
						}
						seriesCounter++;

						// A series without an instance list is shown with zero images.
						String seriesImageLabel = seriesSelectionLabel + ": 0 Bilder";
						List<XdsIInstanceClientDto> instances = serie.getInstances();
						if (instances != null)
						{
							seriesImageLabel = seriesSelectionLabel + ": " + instances.size() + (instances.size() == 1 ? " Bild" : " Bilder");
						}

						MaterialLink seriesLink = createInfoItem(seriesImageLabel, 5, 5, 5);
						seriesLink.setMinHeight("0px");
						seriesLink.setMarginLeft(15);

						seriesLink.addClickHandler(seriesClickHandler);
					}
				}

			}
		}
	}


	/**
	 * Wraps the text in a link inside a list item appended to the drop-down. The link is returned
	 * so callers can adjust its spacing or attach a click handler.
	 */
	private MaterialLink createInfoItem(String text, int paddingLeft, int paddingTop, int paddingBottom)
	{
		MaterialLink infoLink = new MaterialLink(text);
		infoLink.setPaddingLeft(paddingLeft);
		infoLink.setPaddingTop(paddingTop);
		infoLink.setPaddingBottom(paddingBottom);
		ListItem li = new ListItem(infoLink);
		li.setMinHeight("0px");
		add(li);

		return infoLink;
	}
}
