package com.cyvilix.adsmanager;

/**
 * One ad of a placement, whatever network serves it. The reviewer's answer sets the allowed
 * flags: an ad that is not allowed is not ready, and the image and icon show only when allowed.
 */
public abstract class AdInstance {

    public interface SuccessCallback {
        void run();
    }

    public interface ErrorCallback {
        void run();
    }

    private boolean adAllowed;
    private boolean imageAllowed;
    private boolean iconAllowed;

    public abstract void load(SuccessCallback onSuccess, ErrorCallback onError);

    public abstract boolean isLoaded();

    /**
     * Drops the network's ad object.
     */
    public abstract void clearAd();

    public abstract String getSourceName();

    public abstract boolean hasIcon();

    public abstract boolean hasImage();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    /**
     * Networks without one of these assets leave it null.
     */
    public String getHeadline() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getBody() {
        return getDescription();
    }

    public String getDescription() {
        return null;
    }

    public String getCtaText() {
        return null;
    }

    public String getDisclaimer() {
        return null;
    }

    /**
     * Clears the ad and its allowed flags, so the placement can load a new one.
     */
    public void reset() {
        clearAd();
        adAllowed = imageAllowed = iconAllowed = false;
    }

    public boolean isReady() {
        return isLoaded() && adAllowed;
    }

    public boolean isAvailable() {
        return isReady();
    }

    public boolean canShow() {
        return isAvailable();
    }

    public boolean shouldShowMedia() {
        return imageAllowed;
    }

    public boolean shouldShowIcon() {
        return iconAllowed;
    }

    public void setAdAllowed(boolean adAllowed) {
        this.adAllowed = adAllowed;
    }

    public void setImageAllowed(boolean imageAllowed) {
        this.imageAllowed = imageAllowed;
    }

    public void setIconAllowed(boolean iconAllowed) {
        this.iconAllowed = iconAllowed;
    }
}
