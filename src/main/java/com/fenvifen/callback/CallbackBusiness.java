/*
 * Reports business category loading: start, each item, end of items, the sorted list, or an int
 * failure code.
 */
package com.fenvifen.callback;

import com.fenvifen.bean.BusinessCategoriy;

import java.util.List;

/**
 * 业务类型回调
 */
public interface CallbackBusiness {
    void OnUpdateing();
    void OnGetItem(BusinessCategoriy businessCategoriy);
    void OnGetItemEnd();
    void OnGetAllBySort(List<BusinessCategoriy> list);
    void OnFail(int code);
}
