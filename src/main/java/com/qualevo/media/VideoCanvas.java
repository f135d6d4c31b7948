/*
 * Shows decoded video frames on an AWT canvas. ProcessData decodes each packet into the shared
 * byte buffer and copies it into a new indexed image, using the gray palette when Bpp is 32 or the
 * color palette when Bpp is 8. It stores that image as memImage and repaints, and paint then
 * scales memImage to the canvas size.
 */
package com.qualevo.media;

import com.qualevo.media.codec.VideoCodecCore;
import com.qualevo.media.color.Colors;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Hashtable;

public class VideoCanvas extends Canvas {
	private static final long serialVersionUID = 1L;
	private Image memImage = null;
	private VideoCodecCore codecCore = null;
	private IndexColorModel colorModel = null;
	private IndexColorModel colorGrayModel = null;
	private byte[] imgbyteData = null;
	private int[] imgintdata = null;
	private int width;
	private int height;
	private int Bpp;

	public VideoCanvas(int width, int height, int Bpp) {
		this.width = width;
		this.height = height;
		this.Bpp = Bpp;
		this.setPreferredSize(new Dimension(width, height));
		this.codecCore = new VideoCodecCore();
		this.colorModel = Colors.createMacColors();
		this.colorGrayModel = Colors.createGrayMacColors();

		// Only 8 and 32 get a buffer, at one byte per pixel, so 640x480 gives 307200 bytes; with
		// any other Bpp, ProcessData decodes nothing and only repaints.
		if (Bpp == 8) {
			imgbyteData = new byte[width * height];
		} else if (Bpp == 32) {
			imgbyteData = new byte[width * height];
		}
	}

	public void paint(Graphics g) {
		g.drawImage(memImage, 0, 0, width, height, null);
	}

	/**
	 * Calling paint directly draws over the previous frame without the background fill that the
	 * default update does.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	/**
	 * A decoding IOException is printed and the repaint still happens, which leaves the previous
	 * memImage on screen.
	 */
	public void ProcessData(byte[] data, boolean jumping) {
		try {
			MyBufferedImage img = null;
			// In this mode the jumping flag is ignored, so every decoded frame replaces memImage.
			if (Bpp == 32) {
				codecCore.decode8(data, 0, data.length, imgbyteData,
						imgbyteData, width, height, true);
				img = new MyBufferedImage(width, height,
						BufferedImage.TYPE_BYTE_INDEXED, colorGrayModel);

				byte[] pixels = ((DataBufferByte) img.getRaster()
						.getDataBuffer()).getData();
				System.arraycopy(imgbyteData, 0, pixels, 0, width * height);
				memImage = img;
			} else if (Bpp == 8) {
				codecCore.decode8(data, 0, data.length, imgbyteData,
						imgbyteData, width, height, true);
				img = new MyBufferedImage(width, height,
						BufferedImage.TYPE_BYTE_INDEXED, colorModel);

				byte[] pixels = ((DataBufferByte) img.getRaster()
						.getDataBuffer()).getData();
				System.arraycopy(imgbyteData, 0, pixels, 0, width * height);
				// When jumping, the frame is still decoded into imgbyteData, but the image on
				// screen is kept.
				if(!jumping) {
					memImage = img;
				}		
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		repaint();
	}

	/**
	 * getColorModel returns the model kept in this class's own field, which setColorModel can swap
	 * later without rebuilding the raster.
	 */
	private static class MyBufferedImage extends BufferedImage {
		private ColorModel colorModel;

		public MyBufferedImage(ColorModel cm, WritableRaster raster,
				boolean isRasterPremultiplied, Hashtable<?, ?> properties) {
			super(cm, raster, isRasterPremultiplied, properties);
			this.colorModel = cm;
		}

		public MyBufferedImage(int width, int height, int imageType,
				IndexColorModel cm) {
			super(width, height, imageType, cm);
			this.colorModel = cm;
		}

		public MyBufferedImage(int width, int height, int imageType) {
			super(width, height, imageType);
		}

		@Override
		public ColorModel getColorModel() {
			return this.colorModel;
		}
		
		public void setColorModel(ColorModel newValue){
			this.colorModel = newValue;
		}
	}
}
