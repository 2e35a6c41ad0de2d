/*
 * Shows a product screen made of an ad banner and a two-column product grid, both filled through
 * ProductPresenter. initView creates and attaches the presenter, wires the grid and the buttons,
 * and then starts a short timer. The timer's callbacks request the ad list and, when the timer
 * ends, the product list. The presenter answers through postAdListSucc and postProductListSucc,
 * which fill the banner and the grid. productListBeanData is shared by the grid, its item clicks
 * and the manuals button, so all three work from the same list in the same order.
 */
package com.selviro.yisheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.selviro.yisheng.R;
import com.selviro.yisheng.activity.H5Activity;
import com.selviro.yisheng.activity.ProductInfoActivity;
import com.selviro.yisheng.activity.ProductPecificationListActivity;
import com.selviro.yisheng.adapter.ProblemAdapter;
import com.selviro.yisheng.base.BaseFragment;
import com.selviro.yisheng.bean.AdvertisingBean;
import com.selviro.yisheng.bean.ProductListBean;
import com.selviro.yisheng.contract.ProductContract;
import com.selviro.yisheng.databinding.FragmentProductBinding;
import com.selviro.yisheng.presenter.ProductPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment<ProductPresenter, FragmentProductBinding> implements View.OnClickListener, ProductContract.View {
    /**
     * Entries from the latest ad response; advertisingImgList holds their image URLs in the same
     * order, so a banner position also indexes this list.
     */
    private List<AdvertisingBean.DataBean> advertisingBeanData;
    private List<String> advertisingImgList;
    private ProblemAdapter problemAdapter;
    private ProductPresenter presenter;
    private List<ProductListBean.DataBean> productListBeanData;

    /**
     * Null until initView has run, because the presenter is created there rather than at
     * construction.
     */
    @Override
    public ProductPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMsg) {

    }

    @Override
    public FragmentProductBinding getViewBinding() {
        return FragmentProductBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        // The presenter must be set before the timer starts, because both timer callbacks call it.
        presenter = new ProductPresenter(getContext());
        presenter.attachView(this, getContext());
        countDownTimer.start();

        problemAdapter = new ProblemAdapter(R.layout.item_problem);
        mViewBinding.rvProblem.setAdapter(problemAdapter);
        // With two columns, positions run across rows: 0 and 1 on the first row, 2 and 3 on the
        // next.
        mViewBinding.rvProblem.setLayoutManager(new GridLayoutManager(getContext(), 2));

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.tvProduct.setOnClickListener(this);

        // position indexes productListBeanData directly, which matches the grid because
        // postProductListSucc gives that same list to the adapter; the whole bean goes as "info"
        // and its pid again as "pid".
        problemAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getContext(), ProductInfoActivity.class);
            intent.putExtra("info", productListBeanData.get(position));
            intent.putExtra("pid", productListBeanData.get(position).getPid());
            startActivity(intent);
        });

    }

    @Override
    public void onClick(View v) {
        // The back button closes the whole host activity, not just this fragment. The manuals
        // entry hands on the product list the grid shows.
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().finish();
                break;
            case R.id.tv_product:
                Intent intent = new Intent(getContext(), ProductPecificationListActivity.class);
                // The cast throws ClassCastException if the list's runtime class is not
                // Serializable.
                intent.putExtra("list", (Serializable) productListBeanData);
                startActivity(intent);
                break;
        }
    }


    // 首次 tick 请求广告，结束时请求产品列表
    CountDownTimer countDownTimer = new CountDownTimer(500, 200) {

        @Override
        public void onTick(long millisUntilFinished) {
            // With a 500 ms span and a 200 ms interval, the ad request is made on any tick that
            // has more than 200 ms left.
            if (millisUntilFinished > 200) {
                Log.e("---请求广告 ", "");
                presenter.postAdList();
            }
        }

        @Override
        public void onFinish() {
            Log.e("---请求产品 ", "");
            // The product list is requested once, with an empty string, when the 500 ms span ends.
            presenter.postProductList("");
        }
    };


    /**
     * Opens H5Activity with the article title under "title" and the page URL under "link".
     */
    private void startH5(String article, String h5Url) {
        Intent intent = new Intent(getContext(), H5Activity.class);
        intent.putExtra("title", article);
        intent.putExtra("link", h5Url);
        startActivity(intent);
    }

    @Override
    public void postAdListSucc(AdvertisingBean advertisingBean) {
        Log.e("---广告列表", new Gson().toJson(advertisingBean));
        advertisingBeanData = advertisingBean.getData();
        advertisingImgList = new ArrayList<>();
        // Only the image URLs reach the banner, kept in the order of the ad entries.
        for (AdvertisingBean.DataBean data : advertisingBeanData) {
            advertisingImgList.add(data.getImage());
        }
        mViewBinding.bannerAdvertising.setAdapter(new BannerImageAdapter<String>(advertisingImgList) {
            @Override
            public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                // Each banner image is loaded through Glide with its corners rounded to a 20-pixel
                // radius.
                Glide.with(ProductFragment.this.getContext()).load(data)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                        .into(holder.imageView);
            }
        });
    }

    @Override
    public void postProductListSucc(ProductListBean productListBean) {
        Log.e("---产品列表", new Gson().toJson(productListBean));
        // The list is stored before the adapter gets it, so item clicks and the manuals button
        // read the list now on screen.
        productListBeanData = productListBean.getData();
        problemAdapter.setList(productListBeanData);
        problemAdapter.notifyDataSetChanged();
    }

}
