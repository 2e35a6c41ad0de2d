/*
 * Shows the signed-in user's avatar, nickname and phone number, taken from intent extras. From
 * here the user can change the nickname, pick a new avatar from the camera or gallery, open
 * ModificationActivity for the phone number or password, or log off. An avatar goes through
 * onActivityResult, getPath and the presenter's upload, whose success callback stores the returned
 * URL. The nickname popup updates the local value directly. Both values reach the server through
 * postEditUserinfo when the back icon or back key is used.
 */
package com.selviro.yisheng.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.selviro.yisheng.R;
import com.selviro.yisheng.base.BaseActivity;
import com.selviro.yisheng.contract.PersonalInformationContract;
import com.selviro.yisheng.databinding.ActivityPersonalInformationBinding;
import com.selviro.yisheng.presenter.PersonalInformationPresenter;
import com.selviro.yisheng.util.GlideCircleTransUtils;
import com.selviro.yisheng.util.SharePreferencesUtil;
import com.selviro.yisheng.util.ToastUtil;
import com.selviro.yisheng.weight.AppManager;
import com.selviro.yisheng.weight.PopBottom;
import com.selviro.yisheng.weight.PopReset;
import com.selviro.yisheng.weight.PopSetName;

import java.io.File;
import java.util.List;

public class PersonalInformationActivity extends BaseActivity<PersonalInformationPresenter, ActivityPersonalInformationBinding> implements View.OnClickListener, PersonalInformationContract.View {

    private static final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Current avatar URL and nickname. They change locally through the upload callback and the
     * nickname popup, and are sent on back.
     */
    private String iconUrl;
    private String nickName;
    /**
     * MediaStore row created in requestCamera; it is read back when request code 0 returns.
     */
    private Uri photoUri;
    private PopSetName popSetName;
    private PopBottom popBottom;
    private PopReset popReset;
    private PersonalInformationPresenter personalInformationPresenter;

    @Override
    public PersonalInformationPresenter getPresenter() {
        return personalInformationPresenter;
    }

    @Override
    public ActivityPersonalInformationBinding getViewBinding() {
        return ActivityPersonalInformationBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initData() {
        personalInformationPresenter = new PersonalInformationPresenter(context);
        personalInformationPresenter.attachView(this, this);

        iconUrl = getIntent().getStringExtra("iconUrl");
        nickName = getIntent().getStringExtra("nickName");
        String number = getIntent().getStringExtra("number");
        // Loads the avatar through a circle transform, falling back to mine_avtor if the load
        // fails.
        Glide.with(this).load(iconUrl).error(R.mipmap.mine_avtor).transform(new GlideCircleTransUtils(context)).into(mViewBinding.tvAvtor);
        mViewBinding.tvNick.setText(nickName);
        mViewBinding.tvPhone.setText(number);

        mViewBinding.ivBack.setOnClickListener(this);
        mViewBinding.llNick.setOnClickListener(this);
        mViewBinding.llAvtor.setOnClickListener(this);
        mViewBinding.llPhone.setOnClickListener(this);
        mViewBinding.llPsw.setOnClickListener(this);
        mViewBinding.llWriteOff.setOnClickListener(this);
    }

    @Override
    public void showContentView() {

    }

    @Override
    public void showDataError(String errorMessage) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The back icon does not finish directly; the screen closes in
                // postEditUserinfoSucc once the edit request succeeds.
                personalInformationPresenter.postEditUserinfo(iconUrl, nickName);
                break;
            case R.id.ll_nick:
                // A new nickname popup is built on every tap, unlike the cached avatar and logoff
                // popups.
                popSetName = new PopSetName(context);
                popSetName.setInfo("修改昵称", "请输入昵称");
                popSetName.setOnPopClick(nickNamePopClick);
                popSetName.showPopupWindow();
                break;
            case R.id.ll_avtor:
                XXPermissions.with(this).permission(permissions).request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (popBottom == null) {
                            popBottom = new PopBottom(context);
                            popBottom.setOnPopClick(photoSourcePopClick);
                        }
                        popBottom.showPopupWindow();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.showShort("请开启权限");
                    }
                });
                break;
            case R.id.ll_phone:
                // Type 1 is used for the phone row and type 0 for the password row.
                startModification(1);
                break;
            case R.id.ll_psw:
                startModification(0);
                break;
            case R.id.ll_write_off:
                if (popReset == null) {
                    popReset = new PopReset(context);
                    popReset.setOnPopClick(logoffPopClick);
                }
                popReset.setInfo("提示", "是否注销当前账户？");
                popReset.setButton("否", "是");
                popReset.showPopupWindow();
                break;
        }
    }

    /**
     * Passes the type plus the current, possibly unsaved, icon URL and nickname; for type 1 this
     * screen also finishes.
     */
    private void startModification(int type) {
        Intent intent = new Intent(context, ModificationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("nickName", nickName);
        startActivity(intent);
        if (type == 1) {
            finish();
        }
    }

    PopBottom.OnPopClick photoSourcePopClick = new PopBottom.OnPopClick() {
        @Override
        public void clickPhotograph() {
            popBottom.dismiss();
            requestCamera();
        }

        @Override
        public void clickAlbum() {
            popBottom.dismiss();
            choosePhoto();
        }

        @Override
        public void clickCancel() {

        }
    };

    PopReset.OnPopClick logoffPopClick = new PopReset.OnPopClick() {
        @Override
        public void onClick() {
            personalInformationPresenter.postLogoff();
        }
    };

    PopSetName.OnPopClick nickNamePopClick = new PopSetName.OnPopClick() {
        @Override
        public void onClick(String content) {
            nickName = content;
            mViewBinding.tvNick.setText(content);
            popSetName.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 0 and 1 match requestCamera and choosePhoto. Only the camera branch checks
        // RESULT_OK. In the gallery branch, a null intent or path throws inside the try, and the
        // exception is only printed.
        if (requestCode == 0 && resultCode == RESULT_OK) {//拍照
            String path = getPath(photoUri);
            if (path != null) {
                personalInformationPresenter.postPicUpload(new File(path));
            }
        } else if (requestCode == 1) {//相册
            try {
                Uri selectedImage = data.getData();
                String path = getPath(selectedImage);
                personalInformationPresenter.postPicUpload(new File(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row; it returns null when the query gives no cursor.
     */
    public String getPath(Uri selectedImage) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    public void choosePhoto() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    private void requestCamera() {
        Intent getImageByCamera = new Intent();
        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues contentValues = new ContentValues();
        // 指定照片存储路径
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(getImageByCamera, 0);
    }

    @Override
    public void postEditUserinfoSucc() {
        finish();
    }

    @Override
    public void postEditAccountSucc() {

    }

    @Override
    public void postEditPasswordSucc() {

    }

    @Override
    public void postPicUploadSucc(String url) {
        iconUrl = url;
        Glide.with(this).load(iconUrl).error(R.mipmap.mine_avtor).transform(new GlideCircleTransUtils(context)).into(mViewBinding.tvAvtor);
    }

    @Override
    public void postLogoffSucc() {
        // Clears the stored user_info before closing every activity and opening the login screen.
        new SharePreferencesUtil().putString(context, "user_info", "");

        AppManager.getAppManager().finishAllActivity();
        startActivity(LoginActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Unlike the back icon, the system back key closes the screen first and then sends the
        // edit request.
        super.onBackPressed();
        personalInformationPresenter.postEditUserinfo(iconUrl, nickName);
    }
}
