package com.ralbetro.BlueToothPrinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralbetro.Objects.Terminal;
import com.ralbetro.Services.PrinterService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * ESC/POS commands for the thermal printer, written through PrinterService.mService. Nothing is
 * printed while no printer is connected.
 */
public class Printer {

    private static final int LINE_WIDTH = 32;

    /**
     * align: 1 centre, 2 left, 3 right. size: 1 small (font B), 2 double height and width,
     * 3 normal. bold prints the text emphasized.
     */
    public static void PrintText(Context context, boolean bold, int align, int size, String text) {
        int mode = size == 1 ? 0x01 : size == 2 ? 0x30 : 0x00;
        if (bold) {
            mode |= 0x08;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B); out.write('t'); out.write(2);        // code page PC850
        out.write(0x1B); out.write('a'); out.write(align == 1 ? 1 : align == 3 ? 2 : 0);
        out.write(0x1B); out.write('!'); out.write(mode);
        byte[] bytes = (text + "\n").getBytes(Charset.forName("IBM850"));
        out.write(bytes, 0, bytes.length);
        out.write(0x1B); out.write('!'); out.write(0);
        write(out.toByteArray());
    }

    /**
     * A separator across the paper: '=' when bold, '-' otherwise.
     */
    public static void PrintLine(Context context, boolean bold) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < LINE_WIDTH; i++) {
            line.append(bold ? '=' : '-');
        }
        PrintText(context, false, 2, 3, line.toString());
    }

    /**
     * Feeds the paper past the cutter by the terminal's indentation at the end of print.
     */
    public static void PrintCr(Context context) {
        feed(Terminal.getTerminal(false).getIndentationEndOfPrint());
    }

    /**
     * Preview of an indentation: a text line, then the feed it would give.
     */
    public static void PrintCrText(Context context, int indentation) {
        PrintText(context, true, 1, 3, "Recuo " + indentation);
        feed(indentation);
    }

    /**
     * Prints the bitmap centred, scaled to width dots, as an ESC/POS raster image (GS v 0).
     */
    public static void PrintLogo(Context context, Bitmap bitmap, int width) {
        if (bitmap == null) {
            return;
        }
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, false);
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B); out.write('a'); out.write(1);
        out.write(0x1D); out.write('v'); out.write('0'); out.write(0);
        out.write(bytesPerRow & 0xFF); out.write(bytesPerRow >> 8);
        out.write(height & 0xFF); out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int bits = 0;
                for (int i = 0; i < 8; i++) {
                    int x = b * 8 + i;
                    if (x < width) {
                        int pixel = scaled.getPixel(x, y);
                        int luminance = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                        if (Color.alpha(pixel) > 127 && luminance < 128) {
                            bits |= 0x80 >> i;
                        }
                    }
                }
                out.write(bits);
            }
        }
        out.write('\n');
        write(out.toByteArray());
    }

    private static void feed(int dots) {
        write(new byte[]{0x1B, 'J', (byte) Math.min(255, Math.max(0, dots))});
    }

    private static void write(byte[] bytes) {
        if (PrinterService.mService != null) {
            PrinterService.mService.write(bytes);
        }
    }
}
