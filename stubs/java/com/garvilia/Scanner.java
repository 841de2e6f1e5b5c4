// Stand-in for the fingerprint scanner SDK's Scanner: a 320x480 device whose every capture is the same synthetic grey ridge pattern.
package com.garvilia;

public class Scanner {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 480;

    private boolean open;
    private boolean sizeKnown;
    private String errorMessage = "";
    private int errorCode;

    public boolean OpenDeviceOnInterfaceUsbHost(UsbDeviceDataExchangeImpl usb) {
        open = usb != null && usb.isOpen();
        return result(open, "Can't open scanner device");
    }

    public boolean OpenDevice() {
        return result(false, "Scanner device not found");
    }

    public boolean GetImageSize() {
        sizeKnown = open;
        return result(open, "Scanner device is not open");
    }

    public int GetImageWidth() {
        return sizeKnown ? WIDTH : 0;
    }

    public int GetImaegHeight() {
        return sizeKnown ? HEIGHT : 0;
    }

    public boolean SetOptions(int mask, int flag) {
        return result(open, "Scanner device is not open");
    }

    public boolean GetFrame(byte[] frame) {
        if (!open || frame == null || frame.length < WIDTH * HEIGHT) return result(false, "Scanner device is not open");
        // Concentric ridges around a point above the centre, like a fingertip's whorl.
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                double dx = x - WIDTH / 2.0, dy = (y - HEIGHT * 0.45) * 0.8;
                double r = Math.sqrt(dx * dx + dy * dy);
                frame[y * WIDTH + x] = (byte) (r > 150 ? 255 : 128 + 100 * Math.sin(r / 2.5));
            }
        }
        return result(true, "");
    }

    public boolean GetImage2(int dose, byte[] frame) {
        return GetFrame(frame);
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetErrorMessage() {
        return errorMessage;
    }

    public boolean CloseDevice() {
        open = false;
        return true;
    }

    public boolean CloseDeviceUsbHost() {
        return CloseDevice();
    }

    private boolean result(boolean ok, String message) {
        errorCode = ok ? 0 : 1;
        errorMessage = message;
        return ok;
    }
}
