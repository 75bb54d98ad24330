package org.zalrovan.awesome;

import android.view.Gravity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game activity that AwesomeSDK talks to. The launcher activity fills in the package data
 * before onCreate; the callbacks are overridden by XmasActivity.
 */
public class GarviDexActivity extends Cocos2dxActivity {
    public String mVersionName;
    public int mVersionCode;
    public boolean mIsDebug;
    public String mPackageName;

    public void adNetworksReady() {
    }

    public void onProductPurchased(String sku) {
    }

    public void onConsumablePurchased(String sku) {
    }

    public void onRewardReceived() {
    }

    public int getDefaultBannersGravity() {
        return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
