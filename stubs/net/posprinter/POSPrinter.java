/*
 * Stand-in for the net.posprinter printer SDK: ESC/POS commands sent at once. printBitmap scales
 * the image to the given width in dots, turns it black and white, and sends it as a GS v 0 raster
 * whose m byte is mode.
 */
package net.posprinter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class POSPrinter {
    private final IDeviceConnection connection;

    public POSPrinter(IDeviceConnection connection) {
        this.connection = connection;
    }

    /** ESC @ */
    public POSPrinter initializePrinter() {
        connection.sendData(new byte[]{0x1B, 0x40});
        return this;
    }

    /** GS ( K, function 49: print density. */
    public POSPrinter setDensity(int density) {
        connection.sendData(new byte[]{0x1D, 0x28, 0x4B, 0x02, 0x00, 0x31, (byte) density});
        return this;
    }

    /** ESC a align, then GS v 0 mode with the raster of bitmap scaled to width dots. */
    public POSPrinter printBitmap(Bitmap bitmap, int alignment, int mode, int width) {
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x61);
        out.write(alignment);
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(mode);
        out.write(rowBytes & 0xFF);
        out.write(rowBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        int[] pixels = new int[width];
        for (int y = 0; y < height; y++) {
            scaled.getPixels(pixels, 0, width, 0, y, width, 1);
            byte[] row = new byte[rowBytes];
            for (int x = 0; x < width; x++) {
                int pixel = pixels[x];
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    row[x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
            out.write(row, 0, rowBytes);
        }
        connection.sendData(out.toByteArray());
        return this;
    }

    /** LF */
    public POSPrinter feedLine() {
        connection.sendData(new byte[]{0x0A});
        return this;
    }
}
