package com.elrara.dsp.dtdsp.gdt;

import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * Wraps a GDT native ad reference. Exposures and clicks are passed straight to the SDK object. The
 * creation time is recorded so the entity can expire 30 minutes later. Text and image getters read
 * the reference directly.
 */
public class GdtNativeEntity extends AbsNativeEntity {

    private NativeADDataRef adRef;
    private long createTime;

    /**
     * The creation time is taken when the wrapper is built, not when the ad was loaded.
     */
    GdtNativeEntity(NativeADDataRef ref) {
        adRef = ref;
        createTime = System.currentTimeMillis();
    }

    @Override
    public void onExposured(View v) {
        adRef.onExposured(v);
    }

    @Override
    public void onClick(View v) {
        adRef.onClicked(v);
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public boolean isAvailable() {
        // The limit is 30*60*1000 = 1,800,000 ms. An entity made at time t is available at
        // t+1,799,999 and expired at t+1,800,000.
        return (System.currentTimeMillis() - createTime < 30 * 60 * 1000);
    }

    @Override
    public int getAction() {
        // App ads map to action 1 and all others to 0, which picks the download or details button
        // text.
        return adRef.isAPP() ? 1 : 0;
    }

    @Override
    public String getBtnText() {
        String ret;
        if (getAction() == 1) {
            ret = "立即下载";
        } else {
            ret = "查看详情";
        }
        return ret;
    }

    @Override
    public String getTitle() {
        return adRef.getTitle();
    }

    @Override
    public String getDesc() {
        return adRef.getDesc();
    }

    @Override
    public int getStarNum() {
        return 5;
    }

    @Override
    public String getIcon() {
        return adRef.getIconUrl();
    }

    @Override
    public String getPic() {
        return adRef.getImgUrl();
    }

    @Override
    public long getDownloadNum() {
        return adRef.getDownloadCount();
    }
}
