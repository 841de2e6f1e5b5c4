/*
 * Runs fingerprint capture on a background thread and reports to the UI through a Handler. start
 * creates the thread once. The thread opens the scanner, over USB host or directly depending on
 * Registration_Activity.mUsbHostMode, and reads the image size once. It then loops capturing into
 * Registration_Activity.mImageFP until Registration_Activity.mStop is set. Messages use what code
 * 1 for status text carried in obj, 3 after each capture, and 4 when the thread gives up on an
 * error. stop sets the flag, wakes the thread and joins it, so it blocks until the device is
 * closed.
 */
package com.norritia.supervisor.UI.util;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.norritia.supervisor.UI.Registration_Activity;
import com.garvilia.Scanner;
import com.garvilia.UsbDeviceDataExchangeImpl;

public class FPScanNewUserHelper {
	
    private final Handler mHandler;
    private ScanThread mScanThread;
    /**
     * Used to open the device in USB host mode, and closed again if that open fails.
     */
    private UsbDeviceDataExchangeImpl context_usb_host = null;

	public FPScanNewUserHelper(UsbDeviceDataExchangeImpl context, Handler handler) {

		mHandler = handler;
		context_usb_host = context;

	}
	
	/**
     * Start the threads to start the fp scan
     *
     */
    public synchronized void start() {
        // Start the scan thread if it is not running yet
        if (mScanThread == null) {
            // A second start is ignored while a thread exists. Nothing here resets
            // Registration_Activity.mStop, which cancel sets to true, so a thread started after
            // stop leaves its loop at once unless that flag is cleared elsewhere first.
            mScanThread = new ScanThread();
            mScanThread.start();
        }
    }
 
    /**
     * Stop all threads
     */
    public synchronized void stop() {
        if (mScanThread != null) {
        	// cancel blocks in join until run returns, and stop holds this object's lock the whole
        	// time, so start cannot run meanwhile.
        	mScanThread.cancel();
        	mScanThread = null;
        }

    }
	
	private class ScanThread extends Thread {

        private Scanner devScan = null;
        private int errCode;
        private boolean bRet;
        private String strInfo;
        /**
         * Set once the device is open and its image size is known, so that setup runs only on the
         * first pass.
         */
        private boolean bGetInfo = false;
        private int flag;
        private int mask;

        public ScanThread() {

            devScan = new Scanner();
           
        }

        public void run() {
            // A shared static flag, set by cancel and checked once per capture cycle.
            while (!Registration_Activity.mStop) {
                if (!bGetInfo) {

                    Log.i("FUTRONIC", "Run fp scan");

                    if (Registration_Activity.mUsbHostMode) {
                        // If opening fails, the error text is sent as MESSAGE_SHOW_MSG, then
                        // MESSAGE_ERROR, and the thread ends without capturing.
                        if (!devScan.OpenDeviceOnInterfaceUsbHost(context_usb_host)) {

                            context_usb_host.CloseDevice();


                            mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, devScan.GetErrorMessage()).sendToTarget();
                            mHandler.obtainMessage(Registration_Activity.MESSAGE_ERROR).sendToTarget();
                            return;
                        }
                    } else {

                        if (!devScan.OpenDevice()) {
                            mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, devScan.GetErrorMessage()).sendToTarget();
                            mHandler.obtainMessage(Registration_Activity.MESSAGE_ERROR).sendToTarget();
                            return;
                        }

                    }

                    if (!devScan.GetImageSize()) {
                        mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, devScan.GetErrorMessage()).sendToTarget();
                        if (Registration_Activity.mUsbHostMode) {
                            devScan.CloseDeviceUsbHost();
                        } else {
                            devScan.CloseDevice();
                        }
                        mHandler.obtainMessage(Registration_Activity.MESSAGE_ERROR).sendToTarget();
                        return;
                    }


                    // The image dimensions are passed to Registration_Activity before the first
                    // capture.
                    Registration_Activity.InitFingerPictureParameters(devScan.GetImageWidth(), devScan.GetImaegHeight());
                    bGetInfo = true;
                }

                // Scanner option flags and mask
                flag = 0;
                // The options are reapplied every cycle; a failure is reported as
                // MESSAGE_SHOW_MSG, but capture still goes ahead.
                mask = 65;

                if (!devScan.SetOptions(mask, flag)) {
                    mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, devScan.GetErrorMessage()).sendToTarget();
                }

                // Start time, used to report how long the capture took.
                long stime = SystemClock.uptimeMillis();
                // mFrame chooses between a single GetFrame call and GetImage2 with argument 4;
                // either one writes into Registration_Activity.mImageFP.
                if (Registration_Activity.mFrame) {
                    bRet = devScan.GetFrame(Registration_Activity.mImageFP);
                } else {
                    bRet = devScan.GetImage2(4, Registration_Activity.mImageFP);
                }
                if (bRet) {
                    if (Registration_Activity.mFrame) {
                        strInfo = String.format("OK. GetFrame time is %d(ms)", SystemClock.uptimeMillis() - stime);
                    } else {
                        strInfo = String.format("OK. GetImage2 time is %d(ms)", SystemClock.uptimeMillis() - stime);
                    }
                    mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, strInfo).sendToTarget();

                } else {

                    mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_MSG, -1, -1, devScan.GetErrorMessage()).sendToTarget();
                    // The three listed codes keep the loop running for another attempt; any other
                    // code closes the device, sends MESSAGE_ERROR and ends the thread.
                    errCode = devScan.GetErrorCode();
                    // Keep scanning on recoverable frame errors
                    if ((errCode == 4306) ||
                            (errCode == 536870913) ||
                            (errCode == 536870914))
                        ;
                    else {
                        if (Registration_Activity.mUsbHostMode) {
                            devScan.CloseDeviceUsbHost();
                        } else {
                            devScan.CloseDevice();
                        }
                        mHandler.obtainMessage(Registration_Activity.MESSAGE_ERROR).sendToTarget();
                        return;
                    }
                }

                // MESSAGE_SHOW_IMAGE is sent while this lock is held. A receiver that calls notify
                // on mSyncObjNew must wait for wait to release the lock, so its notify cannot be
                // lost. The wait ends on notify, or after 2 seconds, and then the next capture
                // starts.
                synchronized (Registration_Activity.mSyncObjNew) {
                    mHandler.obtainMessage(Registration_Activity.MESSAGE_SHOW_IMAGE).sendToTarget();
                    try {
                        Registration_Activity.mSyncObjNew.wait(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reached once mStop ends the loop; closes the device in the same mode it was opened
            // in.
            if (Registration_Activity.mUsbHostMode) {
                devScan.CloseDeviceUsbHost();
            } else {
                devScan.CloseDevice();
            }

        }

        /**
         * Sets the stop flag, wakes the thread if it is waiting, then joins it. If joining is
         * interrupted, the trace is printed and the method returns before the thread has finished.
         */
        public void cancel() {
            Registration_Activity.mStop = true;
            try {
                synchronized (Registration_Activity.mSyncObjNew) {
                    Registration_Activity.mSyncObjNew.notifyAll();
                }
                join();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }      
}
