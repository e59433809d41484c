package com.wellavel.fixx.utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Image resizing for avatars and attachment thumbnails.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Reads the image at srcPath (any format ImageIO reads: JPEG, PNG, GIF, BMP), scales it to
     * exactly width x height and writes it to dstPath as JPEG. The image is scaled to cover the
     * box with its proportions kept and the overflow is cut evenly from both sides, so it is not
     * distorted. Transparent areas become white. Failures are rethrown as RuntimeException.
     *
     * @param srcPath the source image file
     * @param dstPath the JPEG file to write (replaced if it exists; no extension is added)
     * @param width the width of the result in pixels
     * @param height the height of the result in pixels
     * @param quality the JPEG quality, 0 to 100
     */
    public static void resize(String srcPath, String dstPath, int width, int height, int quality) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width and height must be positive");
        }
        BufferedImage src;
        try {
            src = ImageIO.read(new File(srcPath));
        } catch (IOException e) {
            throw new RuntimeException("Could not read image " + srcPath + ": " + e.getMessage(), e);
        }
        if (src == null) {
            throw new IllegalArgumentException("Not a readable image: " + srcPath);
        }

        double scale = Math.max((double) width / src.getWidth(), (double) height / src.getHeight());
        int scaledWidth = (int) Math.ceil(src.getWidth() * scale);
        int scaledHeight = (int) Math.ceil(src.getHeight() * scale);

        BufferedImage dst = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.drawImage(src, (width - scaledWidth) / 2, (height - scaledHeight) / 2, scaledWidth, scaledHeight, null);
        } finally {
            g.dispose();
        }

        writeJpeg(dst, new File(dstPath), quality);
    }

    private static void writeJpeg(BufferedImage image, File target, int quality) {
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            throw new IllegalStateException("No JPEG writer available");
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
        if (target.exists() && !target.delete()) {
            throw new RuntimeException("Could not replace " + target);
        }
        ImageOutputStream out = null;
        try {
            out = ImageIO.createImageOutputStream(target);
            if (out == null) {
                throw new RuntimeException("Could not open " + target + " for writing");
            }
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException e) {
            throw new RuntimeException("Could not write image " + target + ": " + e.getMessage(), e);
        } finally {
            writer.dispose();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // the write already succeeded or failed; nothing more to do
                }
            }
        }
    }
}
