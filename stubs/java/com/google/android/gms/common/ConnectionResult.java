// Stand-in for Google Play services' ConnectionResult (the real client cannot connect under Robolectric); only the type is used.
package com.google.android.gms.common;

public class ConnectionResult {
}
