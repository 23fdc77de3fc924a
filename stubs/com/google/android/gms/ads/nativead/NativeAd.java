// Stand-in for the Google Mobile Ads SDK's NativeAd: the assets of one loaded native ad, built
// from an AdInventory entry.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.AdInventory;
import com.google.android.gms.ads.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's NativeAd, which has no public constructor, this one is built straight from an
 * AdInventory entry. Its text getters read the entry's fields at each call, and destroy releases
 * nothing.
 */
public class NativeAd {

    private final AdInventory.Ad ad;
    private final Image icon;
    private final List<Image> images = new ArrayList<>();
    private final MediaContent mediaContent;
    private final ResponseInfo responseInfo;

    public NativeAd(Context context, AdInventory.Ad ad) {
        this.ad = ad;
        this.icon = image(context, ad.icon, ad.iconUrl);
        Image image = image(context, ad.image, ad.imageUrl);
        if (image != null) {
            images.add(image);
        }
        Drawable mainImage = image != null ? image.getDrawable() : null;
        float aspectRatio = ad.image != null ? (float) ad.image.getWidth() / ad.image.getHeight() : 0f;
        this.mediaContent = image == null ? null : new MediaContent() {
            @Override
            public Drawable getMainImage() {
                return mainImage;
            }

            @Override
            public float getAspectRatio() {
                return aspectRatio;
            }
        };
        this.responseInfo = new ResponseInfo(ad.mediationAdapterClassName);
    }

    /**
     * An image exists when the entry gives its bitmap or its url.
     */
    private static Image image(Context context, Bitmap bitmap, String url) {
        if (bitmap == null && url == null) {
            return null;
        }
        Drawable drawable = bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
        return new InventoryImage(drawable, url != null ? Uri.parse(url) : null);
    }

    public String getHeadline() {
        return ad.headline;
    }

    public String getBody() {
        return ad.body;
    }

    public String getAdvertiser() {
        return ad.advertiser;
    }

    public String getStore() {
        return ad.store;
    }

    public String getCallToAction() {
        return ad.callToAction;
    }

    public Double getStarRating() {
        return ad.starRating;
    }

    public Image getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    /**
     * Null when the ad has no image.
     */
    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void destroy() {
        // Nothing to release: the stand-in holds no network or player resources.
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    private static final class InventoryImage extends Image {
        private final Drawable drawable;
        private final Uri uri;

        InventoryImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }
}
