package com.elrara.dsp.dtdsp.dt;

import android.text.TextUtils;
import android.view.View;

import com.elrara.dsp.dtdsp.baseEntity.AbsNativeEntity;
import com.elrara.dsp.dtdsp.util.download.DspAdLauncher;
import com.elrara.dsp.dtdsp.util.h5.DspH5Activity;

/**
 * Adapts a DtAdData record and its list position to the native-ad interface. Both clicks and
 * exposures are reported with the ad id and position. A click opens the target by action type: 1
 * starts the download launcher with the link and download URLs, and 0 opens the link in the in-app
 * H5 page. Any other type is reported but opens nothing. The button text falls back on the action
 * type unless the ad supplies its own.
 */
public class DtNativeEntity extends AbsNativeEntity {

    private DtAdData adData;
    private int position;

    public DtNativeEntity(DtAdData adData, int position) {
        this.adData = adData;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        reportEvent(v, "click");

        // Reporting happens before the action type is checked, so every click is counted.
        if (getAction() == 1) {
            DspAdLauncher.launch(v.getContext(), adData.getLinkUrl(), adData.getDownloadUrl(), "");
        } else if (getAction() == 0) {
            DspH5Activity.launch(v.getContext(), adData.getLinkUrl(), "");
        }
    }

    @Override
    public void onExposured(View v) {
        reportEvent(v, "show");
    }

    @Override
    public long getCreateTime() {
        // Always 0, since no creation time is tracked for these entities.
        return 0;
    }

    @Override
    public int getAction() {
        return adData.getActionType();
    }

    @Override
    public String getBtnText() {
        String ret;
        if (getAction() == 1) {
            ret = "立即下载";
        } else {
            ret = "查看详情";
        }
        // A non-empty button text from the ad data overrides both defaults.
        if (!TextUtils.isEmpty(adData.getButtonText())) {
            ret = adData.getButtonText();
        }
        return ret;
    }

    @Override
    public String getTitle() {
        return adData.getTitle();
    }

    @Override
    public String getDesc() {
        return adData.getDesc();
    }

    @Override
    public int getStarNum() {
        return 5;
    }

    @Override
    public String getIcon() {
        return adData.getIcon();
    }

    @Override
    public String getPic() {
        return adData.getPic();
    }

    @Override
    public long getDownloadNum() {
        // -1 is returned in place of a download count.
        return -1;
    }

    @Override
    public boolean isAvailable() {
        // Always true; these entities never expire.
        return true;
    }

    private void reportEvent(View v, String event) {
        DtEventReporter.report(v.getContext(), adData.getId(), position, event);
    }
}
