// Stand-in for the Bluetooth thermal printer SDK's text formatting: each font method returns its text as it is, emphasis adds nothing.
package com.analogics.thermalAPI;

public class Bluetooth_Printer_3inch_ThermalAPI {
    public String font_Courier_28(String text) {
        return text;
    }

    public String font_Courier_38(String text) {
        return text;
    }

    public String font_Courier_41(String text) {
        return text;
    }

    public String font_Courier_72(String text) {
        return text;
    }

    public String font_SansSerif_12(String text) {
        return text;
    }

    public String font_SansSerif_48(String text) {
        return text;
    }

    public String font_SansSerif_52(String text) {
        return text;
    }

    public String font_Emphasized_On() {
        return "";
    }

    public String font_Emphasized_Off() {
        return "";
    }
}
