/*
 * Builds a key object selection DICOM file byte by byte in Implicit VR Little Endian, runs
 * KeyObjectAETitleChanger over it, and reads the result back with dcm4che. The helpers build the
 * bytes from the bottom up: header writes a tag and a 32-bit length, element puts a header before
 * a value, item wraps content in an item of defined length, explicit writes a meta element with
 * its VR and a 16-bit length, text pads odd strings, and concat joins arrays.
 */
package com.lanbelor.exchange.in.xdm.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.FileFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class KeyObjectAETitleChangerTest {

	/**
	 * Used both in the file meta group and in the dataset itself.
	 */
	private static final String KOS = "1.2.840.10008.5.1.4.1.1.88.59";

	@TempDir
	File tmp;

	@Test
	public void changesTheRetrieveAETitleOfTheReferencedSeries() throws Exception {
		File kos = new File(tmp, "kos.dcm");
		Files.write(kos.toPath(), implicitVrKos());

		File changed = new KeyObjectAETitleChanger().changeAETitle(kos, "NEWAE");

		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		try (InputStream in = new FileInputStream(changed)) {
			// The third argument is the tag at which dcm4che stops reading.
			ds.readFile(in, FileFormat.DICOM_FILE, 0x7fe00010);
		}
		// The transfer syntax and the values outside the evidence sequence are checked to confirm
		// they survive the rewrite unchanged.
		assertEquals("1.2.840.10008.1.2.1", ds.getFileMetaInfo().getTransferSyntaxUID());
		assertEquals("1.2.3.4.5", ds.getString(0x00080018));
		assertEquals("Doe^John", ds.getString(0x00100010));
		Dataset evidence = ds.get(0x0040a375).getItem(0);
		// The first referenced series had OLDAE, which must now be NEWAE, while its series UID
		// stays the same.
		assertEquals("NEWAE", evidence.get(0x00081115).getItem(0).getString(0x00080054));
		assertEquals("1.2.3.4.6", evidence.get(0x00081115).getItem(0).getString(0x0020000e));
		// a series without a retrieve AE title gets none
		assertNull(evidence.get(0x00081115).getItem(1).getString(0x00080054));
	}

	/**
	 * A Key Object Selection file in Implicit VR Little Endian: the evidence sequence of undefined
	 * length, its referenced series sequence of defined length.
	 */
	private static byte[] implicitVrKos() throws Exception {
		// The meta elements are collected first so their total byte count can be written as the
		// group length ahead of them.
		ByteArrayOutputStream meta = new ByteArrayOutputStream();
		explicit(meta, 0x00020002, "UI", text(KOS, 0));
		explicit(meta, 0x00020003, "UI", text("1.2.3.4.5", 0));
		explicit(meta, 0x00020010, "UI", text("1.2.840.10008.1.2", 0));

		ByteArrayOutputStream series = new ByteArrayOutputStream();
		// The first series item holds a retrieve AE title and a series UID, the second only a
		// series UID; both items have defined lengths.
		item(series, concat(element(0x00080054, text("OLDAE", ' ')), element(0x0020000e, text("1.2.3.4.6", 0))));
		item(series, element(0x0020000e, text("1.2.3.4.7", 0)));
		ByteArrayOutputStream evidence = new ByteArrayOutputStream();
		evidence.write(element(0x0020000d, text("1.2.3.4", 0)));
		evidence.write(element(0x00081115, series.toByteArray()));

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(new byte[128]);
		file.write("DICM".getBytes(StandardCharsets.US_ASCII));
		// Group length as four little endian bytes with only the low byte filled, so the meta
		// group has to stay below 256 bytes.
		explicit(file, 0x00020000, "UL", new byte[] {(byte) meta.size(), 0, 0, 0});
		meta.writeTo(file);
		file.write(element(0x00080016, text(KOS, 0)));
		file.write(element(0x00080018, text("1.2.3.4.5", 0)));
		// The name is padded with a space while UIDs are padded with a zero byte, as text's pad
		// argument selects.
		file.write(element(0x00100010, text("Doe^John", ' ')));
		// undefined length sequence with one undefined length item
		file.write(header(0x0040a375, 0xFFFFFFFF));
		file.write(header(0xFFFEE000, 0xFFFFFFFF));
		evidence.writeTo(file);
		// The two zero-length headers end the undefined-length item and then the sequence, in that
		// order.
		file.write(header(0xFFFEE00D, 0));
		file.write(header(0xFFFEE0DD, 0));
		return file.toByteArray();
	}

	private static void item(ByteArrayOutputStream out, byte[] content) throws Exception {
		out.write(header(0xFFFEE000, content.length));
		out.write(content);
	}

	private static byte[] element(int tag, byte[] value) {
		return concat(header(tag, value.length), value);
	}

	/**
	 * Implicit VR header: the group's two bytes low first, then the element's two bytes low first,
	 * then the length's four bytes low first. For example, tag 0x00100010 gives 10 00 10 00.
	 */
	private static byte[] header(int tag, int length) {
		return new byte[] {(byte) (tag >> 16), (byte) (tag >> 24), (byte) tag, (byte) (tag >> 8), (byte) length, (byte) (length >> 8),
				(byte) (length >> 16), (byte) (length >> 24)};
	}

	/**
	 * Explicit VR form used for the meta group: the tag laid out as in header, two ASCII VR
	 * letters, then a 16-bit little endian length.
	 */
	private static void explicit(ByteArrayOutputStream out, int tag, String vr, byte[] value) throws Exception {
		out.write(new byte[] {(byte) (tag >> 16), (byte) (tag >> 24), (byte) tag, (byte) (tag >> 8)});
		out.write(vr.getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[] {(byte) value.length, (byte) (value.length >> 8)});
		out.write(value);
	}

	/**
	 * Pads an odd-length string with one pad byte. For example, Doe^John is 8 bytes and stays as
	 * it is, while 1.2.3.4.5 is 9 bytes and gets one zero byte.
	 */
	private static byte[] text(String s, int pad) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		return b.length % 2 == 0 ? b : concat(b, new byte[] {(byte) pad});
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}
}
