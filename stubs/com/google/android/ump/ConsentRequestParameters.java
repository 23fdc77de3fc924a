// Stand-in for the User Messaging Platform request parameters
// (com.google.android.ump.ConsentRequestParameters). It carries nothing.
package com.google.android.ump;

public final class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static final class Builder {

        public Builder() {
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
