package com.lanbelor.gwt.file.client;

/**
 * Browser-only helper; the native method body runs as JavaScript.
 */
public class ClientSideDownload
{
	/**
	 * Download data as a download created from an anchor element in the client
	 * browser
	 *
	 * @param data
	 *            the data to save
	 * @param fileName
	 *            the name of the file to save
	 * @param fileType
	 *            the type to save in the form of a mime type (e.g. "text/json")
	 */
	public native static void download(Object data, String fileName, String fileType)
	/*-{

		// 		creates a blob from your data so it can be made downloadable
		var dataBlob = new Blob([JSON.stringify(data)], { type: fileType });

		// 	creating a link for download
		var downloadLink = document.createElement('a');

		// 	the file Content of the download link from the Blob location
		downloadLink.href = URL.createObjectURL(dataBlob);

		// set target to blank mostly for the alternative frame version
		downloadLink.target = '_blank'

		// adding the filename and an extension taken from the mime subtype provided to the function
		downloadLink.download = fileName + '.' + fileType.split(';')[0].split('/').pop();

		// records the anchor link into the browser as anchor link
		document.body.appendChild(
			downloadLink
		);

		// triggers the click of the download link
		downloadLink.click();

		//releases the downloadLink
		document.body.removeChild(downloadLink);
		URL.revokeObjectURL(downloadLink.href);

	}-*/;
}
