package com.lanbelor.xds.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A document a document source submits: its content (a file) with its document entry metadata.
 */
public class SourceDocument implements SourceDocumentItem
{
	private File				file		= null;
	private DocumentMetadata	metadata	= null;
	private String				documentID	= null;

	/**
	 * @param file the document
	 * @param metadata its metadata; may be null
	 */
	public SourceDocument(File file, DocumentMetadata metadata)
	{
		this(file, metadata, false);
	}

	/**
	 * @param content the document's content, kept in a temporary file (deleted when the program ends)
	 * @param metadata its metadata; may be null
	 */
	public SourceDocument(byte[] content, DocumentMetadata metadata) throws IOException
	{
		this(Files.write(Files.createTempFile("SourceDocument", ".tmp"), content).toFile(), metadata, false);
		this.file.deleteOnExit();
	}

	/**
	 * @param content the document's content (read to its end), kept in a temporary file (deleted when the program ends)
	 * @param metadata its metadata; may be null
	 */
	public SourceDocument(java.io.InputStream content, DocumentMetadata metadata) throws IOException
	{
		this(content.readAllBytes(), metadata);
	}

	/**
	 * @param file the document
	 * @param metadata its metadata; may be null
	 * @param readMetadata when true and no metadata is given, the metadata is derived from the file
	 *        itself: its MIME type from the content (XML: text/xml, PDF: application/pdf, DICOM
	 *        part 10: application/dicom, else as the file system tells, else
	 *        application/octet-stream)
	 */
	public SourceDocument(File file, DocumentMetadata metadata, boolean readMetadata)
	{
		this.file		= file;
		this.metadata	= metadata;
		if(this.metadata == null && readMetadata)
		{
			this.metadata = new DocumentMetadata();
			String mimeType = getMimeType(file);
			this.metadata.setMimeType(new MimeType(mimeType, mimeType));
		}
	}

	/**
	 * @return the document's metadata
	 */
	@Override
	public DocumentMetadata getMetadata()
	{
		return metadata;
	}

	public void setMetadata(DocumentMetadata metadata)
	{
		this.metadata = metadata;
	}

	@Override
	public File getDocument()
	{
		return file;
	}

	public void setDocument(File file)
	{
		this.file = file;
	}

	/**
	 * @return the id of the document's ExtrinsicObject in the submission
	 */
	@Override
	public String getDocumentID()
	{
		return documentID;
	}

	public void setDocumentID(String documentID)
	{
		this.documentID = documentID;
	}

	/**
	 * @return the type of the document: its file name extension in lower case ("xml", "pdf",
	 *         "dcm", ...), empty when the name has none
	 */
	public String getDocumentType()
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
	}

	private static String getMimeType(File file)
	{
		byte[] head = new byte[132];
		int len = 0;
		try(InputStream in = new FileInputStream(file))
		{
			int n;
			while(len < head.length && (n = in.read(head, len, head.length - len)) > 0)
				len += n;
		}
		catch(IOException e)
		{
			return "application/octet-stream";
		}
		if(len == 132 && head[128] == 'D' && head[129] == 'I' && head[130] == 'C' && head[131] == 'M')
			return "application/dicom";
		String start = new String(head, 0, len, StandardCharsets.ISO_8859_1);
		if(start.startsWith("%PDF"))
			return "application/pdf";
		// skip a UTF-8 byte order mark and leading white space
		if(start.startsWith("\u00ef\u00bb\u00bf"))
			start = start.substring(3);
		if(start.trim().startsWith("<"))
			return "text/xml";
		try
		{
			String probed = Files.probeContentType(file.toPath());
			if(probed != null)
				return probed;
		}
		catch(IOException e)
		{
			// not known
		}
		return "application/octet-stream";
	}
}
