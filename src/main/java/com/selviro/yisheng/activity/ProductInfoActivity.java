/*
 * Shows one product's details from Intent extras: a serialized DataBean under "info" supplies the
 * banner image URLs, the name and the description, and an optional "pid" string changes how banner
 * images are scaled. initData fills a banner through a Glide-backed adapter and ties the line
 * indicator to the banner's ViewPager2, so both use the same image count.
 */
package com.selviro.yisheng.activity;

import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.BarUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.bean.ProductListBean;
import com.selviro.yisheng.databinding.ActivityProductInfoBinding;

public class ProductInfoActivity extends BaseActivity<BasePresenterI, ActivityProductInfoBinding> {

    @Override
    public ActivityProductInfoBinding getViewBinding() {
        return ActivityProductInfoBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {

        BarUtils.setStatusBarColor(this,getColor(R.color.color_tran));

        // Callers must put a DataBean under "info", because bean and its image list are used below
        // without a null check.
        ProductListBean.DataBean bean = (ProductListBean.DataBean) getIntent().getSerializableExtra("info");
        String pid = (String) getIntent().getSerializableExtra("pid");

        mViewBinding.bannerAdvertising.setStartPosition(0);

        mViewBinding.bannerAdvertising.setAdapter(new BannerImageAdapter<String>(bean.getImage()) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                // Only pid "9" or "12" switches the image to FIT_CENTER; any other value, or no
                // pid extra, keeps the holder's default scale type.
                if (pid!=null && (pid.equals("9") || pid.equals("12"))){
                    holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Each page loads its URL with 20-pixel rounded corners applied as a bitmap
                // transform.
                Glide.with(ProductInfoActivity.this.context)
                        .load(data)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                        .into(holder.imageView);
            }
        });
        // The indicator is hidden for zero or one image, since there is nothing to page through;
        // two or more images show it.
        mViewBinding.indicatorLine.setVisibility(bean.getImage().size()<=1 ? View.GONE:View.VISIBLE);
        mViewBinding.indicatorLine.setUpWidthViewPager(mViewBinding.bannerAdvertising.getViewPager2(),bean.getImage().size());
        mViewBinding.tvName.setText(bean.getName());
        mViewBinding.tvInfo.setText(bean.getDesc());
        mViewBinding.ivBack.setOnClickListener(view -> finish());
    }


    @Override
    public void showDataError(String errorMsg) {

    }

    @Override
    public void showContentView() {

    }
}
