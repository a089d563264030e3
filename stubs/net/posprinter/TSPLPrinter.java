/*
 * Stand-in for the net.posprinter printer SDK: TSPL label commands, each sent as one GBK-encoded
 * line at once. Sizes are in millimetres and dots as TSPL takes them; a double quote inside text
 * is written as TSPL's \["].
 */
package net.posprinter;

import java.math.BigDecimal;
import java.nio.charset.Charset;

public class TSPLPrinter {
    private static final Charset GBK = Charset.forName("GBK");

    private final IDeviceConnection connection;

    public TSPLPrinter(IDeviceConnection connection) {
        this.connection = connection;
    }

    private TSPLPrinter command(String line) {
        connection.sendData((line + "\r\n").getBytes(GBK));
        return this;
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static String quoted(String text) {
        return "\"" + text.replace("\"", "\\[\"]") + "\"";
    }

    public TSPLPrinter sizeMm(double width, double height) {
        return command("SIZE " + number(width) + " mm," + number(height) + " mm");
    }

    public TSPLPrinter gapMm(double gap, double offset) {
        return command("GAP " + number(gap) + " mm," + number(offset) + " mm");
    }

    public TSPLPrinter speed(double speed) {
        return command("SPEED " + number(speed));
    }

    public TSPLPrinter density(int density) {
        return command("DENSITY " + density);
    }

    public TSPLPrinter direction(int direction) {
        return command("DIRECTION " + direction);
    }

    public TSPLPrinter reference(int x, int y) {
        return command("REFERENCE " + x + "," + y);
    }

    public TSPLPrinter cls() {
        return command("CLS");
    }

    public TSPLPrinter text(int x, int y, String font, int rotation, int xMultiplication, int yMultiplication, String content) {
        return command("TEXT " + x + "," + y + "," + quoted(font) + "," + rotation + "," + xMultiplication + ","
                + yMultiplication + "," + quoted(content));
    }

    public TSPLPrinter qrcode(int x, int y, String eccLevel, int cellWidth, String mode, int rotation, String model,
                              String mask, String content) {
        return command("QRCODE " + x + "," + y + "," + eccLevel + "," + cellWidth + "," + mode + "," + rotation + ","
                + model + "," + mask + "," + quoted(content));
    }

    public TSPLPrinter print(int copies) {
        return command("PRINT " + copies);
    }
}
