// Stand-in for the myTarget SDK's NativePromoBanner: the assets of a loaded native ad, read from
// an AdInventory entry.
package com.my.target.nativeads.banners;

import com.google.android.gms.ads.AdInventory;
import com.my.target.common.models.ImageData;

/**
 * Assets come from the AdInventory entry passed in, not from an ad server; image and icon stay
 * null when the entry has neither a bitmap nor a url.
 */
public class NativePromoBanner {

    private final AdInventory.Ad ad;
    private final ImageData image;
    private final ImageData icon;

    public NativePromoBanner(AdInventory.Ad ad) {
        this.ad = ad;
        this.image = ad.image != null || ad.imageUrl != null ? new ImageData(ad.imageUrl, ad.image) : null;
        this.icon = ad.icon != null || ad.iconUrl != null ? new ImageData(ad.iconUrl, ad.icon) : null;
    }

    public String getTitle() {
        return ad.headline;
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

    public String getDomain() {
        return ad.domain;
    }

    public String getAgeRestrictions() {
        return ad.ageRestrictions;
    }

    public String getAdvertisingLabel() {
        return ad.advertisingLabel;
    }

    /**
     * "store" or "web".
     */
    public String getNavigationType() {
        return ad.navigationType;
    }

    public float getRating() {
        return ad.starRating != null ? ad.starRating.floatValue() : 0f;
    }

    public int getVotes() {
        return ad.votes;
    }

    public String getCategory() {
        return ad.category;
    }

    public String getSubCategory() {
        return ad.subCategory;
    }

    public ImageData getImage() {
        return image;
    }

    public ImageData getIcon() {
        return icon;
    }
}
