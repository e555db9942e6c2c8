// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (not served by any registry):
// a plain value holder built by its Builder; the stand-in ad views ignore its content.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private final Location location;
    private final int gender;

    private AdRequest(Builder builder) {
        location = builder.location;
        gender = builder.gender;
    }

    public static final class Builder {
        private Location location;
        private int gender;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
