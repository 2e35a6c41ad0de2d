/*
 * Presenter for the product screens: it loads the advertisement list and the product list of a
 * category through ProductModel. Both requests carry a fresh timestamp and sign, Address.TOKEN and
 * Constant.LANGUAGE. A 0 code hands the whole reply bean, not just its data, to the view. Other
 * codes are toasted through CodeParseUtil, and thrown errors go to showDataError.
 */
package com.selviro.yisheng.presenter;

import android.content.Context;

import com.selviro.yisheng.base.Address;
import com.selviro.yisheng.base.BasePresenter;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.contract.ProductContract;
import com.selviro.yisheng.model.ProductModel;
import com.selviro.yisheng.util.CodeParseUtil;
import com.selviro.yisheng.util.TimeStampSignUtil;
import com.selviro.yisheng.util.ToastUtil;

/**
 * 产品数据 Presenter
 */
public class ProductPresenter extends BasePresenter<ProductContract.View> implements ProductContract.Presenter {

    private final ProductModel productModel = new ProductModel();
    private Context mContext;

    public ProductPresenter(Context context) {
        mContext = context;
    }


    @Override
    public void postAdList() {
        addSubscription(productModel.postAdList(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, Constant.LANGUAGE)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        // The view receives the full bean, error code included, and unwraps the
                        // data itself.
                        mView.postAdListSucc(bean);
                    } else {
                        // A failure code only toasts the parsed message, and the view gets no
                        // callback for it.
                        ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }

                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }

    @Override
    public void postProductList(String cateId) {
        // cateId is forwarded unchanged. A failure code leaves the view without any callback.
        addSubscription(productModel.postProductList(TimeStampSignUtil.getTimeStemp(), TimeStampSignUtil.getSign(), Address.TOKEN, Constant.LANGUAGE, cateId)
                .subscribe(bean -> {
                    if (bean.getErrorCode() == 0) {
                        mView.postProductListSucc(bean);
                    } else {
                        ToastUtil.showShort(CodeParseUtil.getMessage(bean.getErrorCode()));
                    }
                }, t -> {
                    mView.showDataError(t.getMessage());
                }));
    }


}
