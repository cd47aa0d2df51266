package com.lanbelor.dcmutils.icon;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.dcm4che.data.DcmElement;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmObjectFactory;

/**
 * Makes a JPEG picture of one frame of a DICOM image (uncompressed pixel data, monochrome or RGB),
 * scaled down to fit a size; monochrome values are stretched to the frame's range of values.
 */
public class IconCreator
{
	private static final int	SAMPLES_PER_PIXEL	= 0x00280002;
	private static final int	ROWS				= 0x00280010;
	private static final int	COLUMNS				= 0x00280011;
	private static final int	BITS_ALLOCATED		= 0x00280100;
	private static final int	PIXEL_REPRESENTATION	= 0x00280103;
	private static final int	PIXEL_DATA			= 0x7FE00010;

	/**
	 * @param dicom the DICOM file
	 * @param out where the JPEG goes
	 * @param maxRows the largest height of the picture
	 * @param maxCols the largest width of the picture
	 * @param frame the frame (1 the first; 0 is the first too)
	 */
	public void createIcon(InputStream dicom, OutputStream out, int maxRows, int maxCols, int frame) throws IOException
	{
		createIcon(dicom, out, maxRows, maxCols, frame, false);
	}

	/**
	 * As above; with scaleUp a picture smaller than the size is enlarged to fit it.
	 */
	public void createIcon(InputStream dicom, OutputStream out, int maxRows, int maxCols, int frame, boolean scaleUp) throws IOException
	{
		Dataset ds = DcmObjectFactory.getInstance().newDataset();
		ds.readFile(dicom, null, -1);
		int rows = ds.getInt(ROWS, 0);
		int cols = ds.getInt(COLUMNS, 0);
		int samples = ds.getInt(SAMPLES_PER_PIXEL, 1);
		int bytes = ds.getInt(BITS_ALLOCATED, 8) / 8;
		boolean signed = ds.getInt(PIXEL_REPRESENTATION, 0) == 1;
		DcmElement pixelData = ds.get(PIXEL_DATA);
		if (rows == 0 || cols == 0 || pixelData == null || pixelData.getByteBuffer() == null)
			throw new IOException("the DICOM object holds no image");
		ByteBuffer pixels = pixelData.getByteBuffer();
		int frameSize = rows * cols * samples * bytes;
		int offset = Math.max(frame - 1, 0) * frameSize;
		if (offset + frameSize > pixels.capacity())
			throw new IOException("the DICOM image has no frame " + frame + " (or compressed pixel data)");
		BufferedImage image = new BufferedImage(cols, rows, samples == 3 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		if (samples == 3)
		{
			for (int i = 0; i < rows * cols; i++)
				image.setRGB(i % cols, i / cols, ((pixels.get(offset + 3 * i) & 0xFF) << 16) | ((pixels.get(offset + 3 * i + 1) & 0xFF) << 8)
						| (pixels.get(offset + 3 * i + 2) & 0xFF));
		}
		else
		{
			int[] values = new int[rows * cols];
			int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
			for (int i = 0; i < values.length; i++)
			{
				int v = bytes == 1 ? pixels.get(offset + i) & 0xFF
						: signed ? pixels.getShort(offset + 2 * i) : pixels.getShort(offset + 2 * i) & 0xFFFF;
				values[i] = v;
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			byte[] gray = new byte[values.length];
			for (int i = 0; i < values.length; i++)
				gray[i] = (byte) (max == min ? 0 : (values[i] - min) * 255 / (max - min));
			image.getRaster().setDataElements(0, 0, cols, rows, gray);
		}
		double fit = Math.min((double) maxRows / rows, (double) maxCols / cols);
		double scale = scaleUp ? fit : Math.min(1.0, fit);
		BufferedImage icon = image;
		if (scale != 1.0)
		{
			icon = new BufferedImage(Math.max(1, (int) (cols * scale)), Math.max(1, (int) (rows * scale)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = icon.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, icon.getWidth(), icon.getHeight(), null);
			g.dispose();
		}
		ImageIO.write(icon, "jpeg", out);
		out.flush();
	}
}
