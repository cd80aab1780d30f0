// Stand-in for the AMap location SDK: a fix as AMap reports it, here a copy of the platform's fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public AMapLocation(Location location) {
        super(location);
    }
}
