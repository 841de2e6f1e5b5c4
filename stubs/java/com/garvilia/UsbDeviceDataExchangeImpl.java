// Stand-in for the fingerprint scanner SDK's USB-host link. System property norritia.scanner: "present" (default),
// "absent" (no device: OpenDevice fails, nothing pending) or "deny" (the user refuses USB access: message 256).
package com.garvilia;

import android.content.Context;
import android.os.Handler;

public class UsbDeviceDataExchangeImpl {
    /** Handler message: USB access granted, the device may be opened. */
    public static final int MESSAGE_ALLOW_DEVICE = 255;
    /** Handler message: USB access denied. */
    public static final int MESSAGE_DENY_DEVICE = 256;

    private final Handler handler;
    private boolean permitted;
    private boolean pending;
    private boolean open;

    public UsbDeviceDataExchangeImpl(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Opens the device. The first open asks for USB access: it returns false with an open pending and
     * the answer comes later as message 255 (granted) or 256 (denied). Once access is granted it opens at once.
     */
    public boolean OpenDevice(int instance, boolean askPermission) {
        String mode = System.getProperty("norritia.scanner", "present");
        if ("absent".equals(mode)) return false;
        if (permitted) {
            open = true;
            return true;
        }
        if (!askPermission) return false;
        pending = true;
        final boolean grant = !"deny".equals(mode);
        handler.post(new Runnable() {
            @Override
            public void run() {
                pending = false;
                permitted = grant;
                handler.obtainMessage(grant ? MESSAGE_ALLOW_DEVICE : MESSAGE_DENY_DEVICE).sendToTarget();
            }
        });
        return false;
    }

    public boolean IsPendingOpen() {
        return pending;
    }

    /** Completes the open after access was granted. */
    public boolean ValidateContext() {
        if (permitted) open = true;
        return open;
    }

    boolean isOpen() {
        return open;
    }

    public void CloseDevice() {
        open = false;
    }

    public void Destroy() {
        open = false;
        permitted = false;
        pending = false;
    }
}
