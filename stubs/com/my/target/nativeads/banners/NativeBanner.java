// Stand-in for the myTarget SDK's NativeBanner: the assets of a loaded native banner ad, read
// from an AdInventory entry.
package com.my.target.nativeads.banners;

import com.google.android.gms.ads.AdInventory;
import com.my.target.common.models.ImageData;

public class NativeBanner {

    private final AdInventory.Ad ad;
    private final ImageData image;

    public NativeBanner(AdInventory.Ad ad) {
        this.ad = ad;
        this.image = ad.image != null || ad.imageUrl != null ? new ImageData(ad.imageUrl, ad.image) : null;
    }

    public String getDescription() {
        return ad.body;
    }

    public String getCtaText() {
        return ad.callToAction;
    }

    public String getDisclaimer() {
        return ad.disclaimer;
    }

    public ImageData getImage() {
        return image;
    }
}
