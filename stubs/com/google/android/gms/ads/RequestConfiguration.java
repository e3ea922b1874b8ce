// Stand-in for the Mobile Ads SDK's RequestConfiguration: the global ad settings (here only the
// maximum ad content rating; null when none is set).
package com.google.android.gms.ads;

public class RequestConfiguration {
    public final String maxAdContentRating;

    public RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        public String maxAdContentRating;

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
