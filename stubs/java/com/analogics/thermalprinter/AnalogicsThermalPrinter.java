// Stand-in for the Bluetooth thermal printer SDK's connection: "prints" by appending each slip to the file named by
// System property norritia.printer.file (default ${java.io.tmpdir}/norritia-printer.txt).
package com.analogics.thermalprinter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class AnalogicsThermalPrinter {

    /** Connects to the printer at this address; fails unless it is a bonded device of the default adapter. */
    public void openBT(String address) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getAddress().equals(address)) return;
            }
        }
        throw new IOException("Could not connect to printer " + address);
    }

    /** Closes the connection that openBT made; the stand-in holds none. */
    public void closeBT() throws IOException {
    }

    public void printData(String data) {
        String file = System.getProperty("norritia.printer.file",
                System.getProperty("java.io.tmpdir") + "/norritia-printer.txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8")) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
