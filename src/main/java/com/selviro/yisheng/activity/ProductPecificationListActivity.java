/*
 * Lists products passed in as a serialized List under "list" and opens each one's instructions
 * page in H5Activity. A tap tells the adapter which row was chosen, then builds the page link from
 * Constant.product_instructions and that item's cate id. The search field's IME search action only
 * hides the soft keyboard and does not filter the list. The InputMethodManager fetched there is
 * kept in imm, so unRegisterSomething can hide the keyboard again when the screen is torn down.
 */
package com.selviro.yisheng.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.selviro.yisheng.R;
import com.selviro.yisheng.adapter.ProductListAdapter;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.base.BasePresenterI;
import com.selviro.yisheng.base.Constant;
import com.selviro.yisheng.bean.ProductListBean;
import com.selviro.yisheng.databinding.ActivityProductPecificationListBinding;

import java.util.List;

public class ProductPecificationListActivity extends BaseActivity<BasePresenterI, ActivityProductPecificationListBinding> implements View.OnClickListener {

    private List<ProductListBean.DataBean> productBeanList;
    private ProductListAdapter productListAdapter;

    @Override
    public ActivityProductPecificationListBinding getViewBinding() {
        return ActivityProductPecificationListBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {

        // Unchecked cast of the extra; the adapter and the click listener share this same list, so
        // a tapped position indexes directly into it.
        productBeanList = (List<ProductListBean.DataBean>) getIntent().getSerializableExtra("list");

        productListAdapter =  new ProductListAdapter(R.layout.item_product_list);
        productListAdapter.setList(productBeanList);

        productListAdapter.setOnItemClickListener(onItemClickListener);

        mViewBinding.rvProduct.setAdapter(productListAdapter);
        mViewBinding.rvProduct.setLayoutManager(new LinearLayoutManager(this));

        mViewBinding.ivBack.setOnClickListener(this);

        mViewBinding.etSearch.setOnEditorActionListener(editorActionListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Returns true only for IME_ACTION_SEARCH, which consumes the action; every other action
     * returns false and is passed on to the default handling.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //EditText 没有焦点也就意味着没有dispatching touch 也就没有光标，导致点击软键盘搜索不起作用
                //所以要获取当前焦点
                imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                //拿到焦点

                View v = getCurrentFocus();

                // getCurrentFocus returns null when no view holds focus, and then there is no
                // window token to hide the keyboard from.
                if (v != null) {
                    //隐藏键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                return true;
            }
            return false;
        }
    };

    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position) {

            // The adapter is told the tapped position before the next screen opens.
            productListAdapter.setPosition(position);

            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra("title","产品说明书");
            // The link is the base string with the cate id appended; for example, a cate id of 3
            // gives Constant.product_instructions followed by "3".
            intent.putExtra("link", Constant.product_instructions+productBeanList.get(position).getCateId());
            startActivity(intent);
        }
    };




    @Override
    public void showDataError(String errorMsg) {

    }

    @Override
    public void showContentView() {

    }

    private String product;


    /**
     * Stays null until the first search action assigns it, so unRegisterSomething hides the
     * keyboard only after a search has been made.
     */
    private InputMethodManager imm;

    /**
     * The base cleanup runs first, then the keyboard is hidden for whichever view still has focus.
     */
    @Override
    public void unRegisterSomething() {
        super.unRegisterSomething();
        View view = getCurrentFocus();
        if (view!=null){
            if (imm!=null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
