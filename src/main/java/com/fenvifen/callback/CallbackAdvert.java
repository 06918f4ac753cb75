package com.fenvifen.callback;

import com.fenvifen.bean.AdvertBean;

import java.util.List;

public interface CallbackAdvert {
    void OnUpdating();

    void OnDownloading(AdvertBean advert);

    void OnDownloadSuccess(AdvertBean advert);

    void OnFinish(List<AdvertBean> list);

    /**
     * Failures here come as message strings, unlike the int codes of CallbackBusiness.
     */
    void OnFail(AdvertBean advert, String exceptionMsg);

    void OnException(String exceptionMsg);
}
