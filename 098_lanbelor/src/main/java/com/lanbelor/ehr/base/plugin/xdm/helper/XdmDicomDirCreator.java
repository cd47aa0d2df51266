/*
 * Builds a DICOMDIR for a list of DICOM files in one pass. Each file's header is read and sorted
 * into a tree of PATIENT, STUDY, SERIES and IMAGE records. The tree is flattened in pre-order,
 * each record's byte offset is computed from the sizes of the records before it, and then the
 * records are written with next-sibling and first-child offsets. The whole file is assembled in
 * memory and written only at the end, so a failure while reading a DICOM file leaves the DICOMDIR
 * untouched.
 */
package com.lanbelor.ehr.base.plugin.xdm.helper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Writes the DICOMDIR of the DICOM files of an XDM medium (explicit VR little endian): a PATIENT,
 * STUDY, SERIES and IMAGE record hierarchy whose IMAGE records refer to the files by their path
 * relative to the DICOMDIR.
 */
public class XdmDicomDirCreator
{
	private static final String	MEDIA_STORAGE_DIRECTORY	= "1.2.840.10008.1.3.10";
	private static final String	EXPLICIT_VR_LE			= "1.2.840.10008.1.2.1";

	/**
	 * Its parent folder is the base for the relative file ids, so every DICOM file must lie in
	 * that folder or below it.
	 */
	private final File			dicomDir;

	/**
	 * @param dicomDir the DICOMDIR file to write; the DICOM files lie in its folder or below
	 */
	public XdmDicomDirCreator(File dicomDir)
	{
		this.dicomDir = dicomDir;
	}

	/**
	 * One directory record: its type, its attributes (tag, VR, value) and its lower-level records.
	 */
	private static class Rec
	{
		final String				type;
		/**
		 * Each entry is {Integer tag, String VR, String value}; record casts them in that order.
		 */
		final List<Object[]>		attrs		= new ArrayList<Object[]>();
		final Map<String, Rec>		children	= new LinkedHashMap<String, Rec>();
		/**
		 * Absolute byte position of this record's item in the DICOMDIR, set before any record is
		 * written.
		 */
		long						offset;

		Rec(String type)
		{
			this.type = type;
		}

		Rec child(String key, String type)
		{
			// The LinkedHashMap keeps records in the order their key is first met. A repeated key
			// returns the existing record, which groups files by patient, study and series.
			return children.computeIfAbsent(key, k -> new Rec(type));
		}
	}

	/**
	 * Writes the DICOMDIR of the files.
	 */
	public void create(List<File> dicomFiles) throws IOException
	{
		Rec root = new Rec(null);
		for (File file : dicomFiles)
		{
			Dataset ds = DcmObjectFactory.getInstance().newDataset();
			try (InputStream in = new FileInputStream(file))
			{
				// Reading stops at tag 0x7FE00010, so only the header attributes before it are
				// loaded.
				ds.readFile(in, null, 0x7FE00010);
			}
			Rec patient = root.child(ds.getString(0x00100020), "PATIENT");
			// Patient, study and series attributes are taken only from the first file with that
			// key; later files with the same key add nothing.
			if (patient.attrs.isEmpty())
			{
				patient.attrs.add(new Object[] { 0x00100010, "PN", ds.getString(0x00100010) });
				patient.attrs.add(new Object[] { 0x00100020, "LO", ds.getString(0x00100020) });
			}
			Rec study = patient.child(ds.getString(0x0020000D), "STUDY");
			if (study.attrs.isEmpty())
			{
				study.attrs.add(new Object[] { 0x00080020, "DA", ds.getString(0x00080020) });
				study.attrs.add(new Object[] { 0x00080030, "TM", ds.getString(0x00080030) });
				study.attrs.add(new Object[] { 0x00080050, "SH", ds.getString(0x00080050) });
				study.attrs.add(new Object[] { 0x0020000D, "UI", ds.getString(0x0020000D) });
				study.attrs.add(new Object[] { 0x00200010, "SH", ds.getString(0x00200010) });
			}
			Rec series = study.child(ds.getString(0x0020000E), "SERIES");
			if (series.attrs.isEmpty())
			{
				series.attrs.add(new Object[] { 0x00080060, "CS", ds.getString(0x00080060) });
				series.attrs.add(new Object[] { 0x0020000E, "UI", ds.getString(0x0020000E) });
				series.attrs.add(new Object[] { 0x00200011, "IS", ds.getString(0x00200011) });
			}
			// The IMAGE record has no isEmpty check, so two files with the same value at
			// 0x00080018 share one record, and both sets of attributes are appended to it.
			Rec image = series.child(ds.getString(0x00080018), "IMAGE");
			image.attrs.add(new Object[] { 0x00041500, "CS", fileId(file) });
			image.attrs.add(new Object[] { 0x00041510, "UI", ds.getString(0x00080016) });
			image.attrs.add(new Object[] { 0x00041511, "UI", ds.getString(0x00080018) });
			image.attrs.add(new Object[] { 0x00041512, "UI", ds.getFileMetaInfo().getTransferSyntaxUID() });
			image.attrs.add(new Object[] { 0x00200013, "IS", ds.getString(0x00200013) });
		}
		byte[] meta = meta();
		List<Rec> order = new ArrayList<Rec>();
		flatten(root, order);
		// the records' offsets (from the start of the file) follow from their sizes, which do not
		// depend on the offsets written into them
		// file set id (12 bytes), first and last root offsets (12 each), consistency (10), sequence (12)
		long position = 128 + 4 + meta.length + 12 + 12 + 12 + 10 + 12;
		for (Rec rec : order)
		{
			rec.offset = position;
			// Passing null siblings gives a next offset of 0, and the first child's offset is
			// still unset here, but both are fixed 4-byte values, so the length matches the record
			// written later.
			position += record(rec, null).length;
		}
		List<Rec> roots = new ArrayList<Rec>(root.children.values());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[128]);
		out.write("DICM".getBytes(StandardCharsets.US_ASCII));
		out.write(meta);
		element(out, 0x00041130, "CS", text("XDM", false));
		// With no files both root offsets are 0.
		element(out, 0x00041200, "UL", ul(roots.isEmpty() ? 0 : roots.get(0).offset));
		element(out, 0x00041202, "UL", ul(roots.isEmpty() ? 0 : roots.get(roots.size() - 1).offset));
		element(out, 0x00041212, "US", new byte[] { 0, 0 });
		// The sequence has undefined length, so it must be closed by the delimiter written after
		// the records.
		header(out, 0x00041220, "SQ", 0xFFFFFFFFL);
		for (Rec rec : order)
			out.write(record(rec, siblingsOf(root, rec)));
		tag(out, 0xFFFEE0DD);
		out.write(ul(0));
		try (OutputStream file = new FileOutputStream(dicomDir))
		{
			out.writeTo(file);
		}
	}

	private static void flatten(Rec rec, List<Rec> order)
	{
		// Pre-order: each record is followed by its whole subtree before its next sibling, so a
		// patient comes before its studies and each study before its series.
		for (Rec child : rec.children.values())
		{
			order.add(child);
			flatten(child, order);
		}
	}

	/**
	 * Depth-first search for the record whose children contain rec, returning a copy of those
	 * children; patient records are found among the root's children. Rec does not override equals,
	 * so records match by identity. The search walks the tree again for every record written.
	 */
	private static List<Rec> siblingsOf(Rec parent, Rec rec)
	{
		if (parent.children.containsValue(rec))
			return new ArrayList<Rec>(parent.children.values());
		for (Rec child : parent.children.values())
		{
			List<Rec> found = siblingsOf(child, rec);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The item of a record, with its next and lower-level offsets (0 without siblings).
	 */
	private static byte[] record(Rec rec, List<Rec> siblings) throws IOException
	{
		// Next is the offset of the following sibling, or 0 for the last one; lower is the offset
		// of the first child, or 0 for IMAGE records.
		long next = 0;
		if (siblings != null)
		{
			int i = siblings.indexOf(rec);
			if (i + 1 < siblings.size())
				next = siblings.get(i + 1).offset;
		}
		long lower = rec.children.isEmpty() ? 0 : rec.children.values().iterator().next().offset;
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		element(body, 0x00041400, "UL", ul(next));
		element(body, 0x00041410, "US", new byte[] { (byte) 0xFF, (byte) 0xFF });
		element(body, 0x00041420, "UL", ul(lower));
		element(body, 0x00041430, "CS", text(rec.type, false));
		for (Object[] a : rec.attrs)
			element(body, (Integer) a[0], (String) a[1], text((String) a[2], "UI".equals(a[1])));
		ByteArrayOutputStream item = new ByteArrayOutputStream();
		tag(item, 0xFFFEE000);
		item.write(ul(body.size()));
		body.writeTo(item);
		return item.toByteArray();
	}

	private static byte[] meta() throws IOException
	{
		ByteArrayOutputStream group = new ByteArrayOutputStream();
		element(group, 0x00020001, "OB", new byte[] { 0, 1 });
		element(group, 0x00020002, "UI", text(MEDIA_STORAGE_DIRECTORY, true));
		// A new UID for each DICOMDIR, built from a random UUID read as an unsigned 128-bit
		// integer, so the number is never negative.
		element(group, 0x00020003, "UI", text("2.25." + new java.math.BigInteger(1, uuidBytes()), true));
		element(group, 0x00020010, "UI", text(EXPLICIT_VR_LE, true));
		element(group, 0x00020012, "UI", text("2.25.107051126309203261440936961102085440525", true));
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		// The group length written first counts only the elements after it.
		element(meta, 0x00020000, "UL", ul(group.size()));
		group.writeTo(meta);
		return meta.toByteArray();
	}

	private static byte[] uuidBytes()
	{
		UUID uuid = UUID.randomUUID();
		return java.nio.ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
	}

	/**
	 * The path of the file relative to the DICOMDIR's folder, its components backslash separated.
	 */
	private String fileId(File file)
	{
		String base = dicomDir.getAbsoluteFile().getParentFile().toPath().toString();
		// Cuts off the base folder and its separator and switches to backslashes, so a file at
		// base/IHE_XDM/SUBSET01/IMG1 gives IHE_XDM\SUBSET01\IMG1. A file outside the base folder
		// gives a wrong id or throws StringIndexOutOfBoundsException.
		return file.getAbsoluteFile().toPath().toString().substring(base.length() + 1).replace(File.separatorChar, '\\');
	}

	private static void element(OutputStream out, int tag, String vr, byte[] value) throws IOException
	{
		header(out, tag, vr, value.length);
		out.write(value);
	}

	private static void header(OutputStream out, int tag, String vr, long length) throws IOException
	{
		tag(out, tag);
		out.write(vr.getBytes(StandardCharsets.US_ASCII));
		// In explicit VR these VRs take two reserved zero bytes and a 4-byte length; all others
		// take a 2-byte length, which keeps only the low 16 bits.
		if ("OB".equals(vr) || "SQ".equals(vr) || "UN".equals(vr))
		{
			out.write(new byte[] { 0, 0 });
			out.write(ul(length));
		}
		else
		{
			out.write((int) (length & 0xFF));
			out.write((int) ((length >> 8) & 0xFF));
		}
	}

	private static void tag(OutputStream out, int tag) throws IOException
	{
		// Group and element are each written as 2 little-endian bytes, so 0x00041220 becomes 04 00
		// 20 12.
		int group = tag >>> 16, element = tag & 0xFFFF;
		out.write(group & 0xFF);
		out.write(group >> 8);
		out.write(element & 0xFF);
		out.write(element >> 8);
	}

	private static byte[] ul(long value)
	{
		// Little endian, keeping only the low 32 bits of the value.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/**
	 * The value padded to even length (UIDs with 0, other text with a space).
	 */
	private static byte[] text(String value, boolean uid)
	{
		// A null value is written as empty; characters are encoded as ISO-8859-1, and padding to
		// an even length turns "STUDY" into "STUDY ".
		byte[] v = (value == null ? "" : value).getBytes(StandardCharsets.ISO_8859_1);
		if (v.length % 2 == 0)
			return v;
		byte[] padded = java.util.Arrays.copyOf(v, v.length + 1);
		padded[v.length] = (byte) (uid ? 0 : ' ');
		return padded;
	}
}
