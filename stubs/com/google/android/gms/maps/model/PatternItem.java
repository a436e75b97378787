// Stand-in for the Google Maps SDK class PatternItem: the Maps SDK is not served to this build;
// this is one piece (dash or gap) of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    PatternItem() {
    }
}
