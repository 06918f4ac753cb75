package com.fenvifen.callback;

import com.fenvifen.bean.AdvertBean;

import java.util.List;

public interface CallbackAdvert {
    void OnUpdating();

    void OnDownloading(AdvertBean advert);

    void OnDownloadSuccess(AdvertBean advert);

    void OnFinish(List<AdvertBean> list);

    /**
     * Failure codes here are strings, unlike CallbackBusiness.
     */
    void OnFail(AdvertBean advert, String code);

    void OnException(String code);
}
