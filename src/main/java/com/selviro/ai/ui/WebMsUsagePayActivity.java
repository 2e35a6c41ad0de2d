/*
 * Hosts one WebView that loads the URL passed in the launching Intent and tracks whether the
 * current page is under HOME_URL_START, so back navigation either walks web history or closes the
 * screen. initData reads the extras, picks a background and loads the page. initView wires the
 * WebView clients: they set the title, grant microphone capture to pages on the home URL's scheme
 * and host, hand non-http links to other apps, and save long-pressed images after a storage
 * permission prompt where one is needed. isHome is written by onProgressChanged and read by both
 * the hardware back key handler and the back button.
 */
package com.selviro.ai.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.content.res.AppCompatResources;

import com.permissionx.guolindev.PermissionX;
import com.selviro.ai.R;
import com.selviro.ai.api.UsageReportApi;
import com.selviro.ai.databinding.AiActivityWebBinding;
import com.selviro.ai.manager.UserDeviceUsageManager;
import com.selviro.ai.ui.base.BaseActivity;
import com.selviro.ai.ui.dialog.MsgDialogFragment;
import com.selviro.ai.ui.dialog.PermissionHintDialogFragment;
import com.selviro.ai.util.DebounceListener;
import com.selviro.ai.util.GalleryUtil;
import com.selviro.ai.util.LogUtil;
import com.selviro.ai.util.StringUtil;
import com.selviro.ai.util.ThemeUtil;
import com.selviro.ai.util.ToastUtil;

public class WebMsUsagePayActivity extends BaseActivity<AiActivityWebBinding> {
    private static final String SCHEME_HTTP = "http";
    /**
     * Page titles containing this substring are never shown in the title bar.
     */
    private static final String NOT_TITLE_STR = "ai.vendor.example";

    /**
     * Used both as the prefix that decides isHome and as the scheme and host that microphone
     * requests must match; it is built once, at class load, from the API base URL.
     */
    public static final String HOME_URL_START = UsageReportApi.getBaseUrl() + "/pay/#/pages/user/index";

    /**
     * Title passed by the caller; when non-empty it takes priority over any page title.
     */
    private String title;
    private final MsgDialogFragment msgDialogFragment = new MsgDialogFragment();
    private final PermissionHintDialogFragment perHintDialogFragment = new PermissionHintDialogFragment();

    /**
     * True while the last fully loaded page URL starts with HOME_URL_START. It starts true, so
     * back closes the screen before any page finishes loading.
     */
    private boolean isHome = true;

    /**
     * Both flags are read from extras in initData and are used there only to pick backgrounds.
     */
    private boolean isDayAndNight;
    private boolean isTransparentMode;

    @Override
    protected AiActivityWebBinding getViewBinding() {
        return AiActivityWebBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initView() {
        binding.ivRefresh.setVisibility(View.VISIBLE);
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                // A page title is shown only when it lacks NOT_TITLE_STR and no caller title was
                // given, so a caller title is never overwritten.
                if (!receivedTitle.contains(NOT_TITLE_STR)) {
                    if (StringUtil.isNullOrEmpty(title)) {
                        binding.tvTitle.setText(receivedTitle);
                    }
                }
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                String[] resources = request.getResources();
                // Only audio capture is granted, and only when the requesting origin has the same
                // host (ignoring case) and scheme as HOME_URL_START. Any other resources in the
                // same request are not included in the grant. An origin on another host falls
                // through to the default handling.
                Uri base = Uri.parse(HOME_URL_START);
                Uri origin = request.getOrigin();
                for (String resource : resources) {
                    if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource) && origin != null
                            && base.getHost() != null && base.getHost().equalsIgnoreCase(origin.getHost())
                            && base.getScheme() != null && base.getScheme().equalsIgnoreCase(origin.getScheme())) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                        return;
                    }
                }
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                String url = view.getUrl();
                // isHome is recomputed only at 100 percent with a known URL, so intermediate
                // progress on a page doesn't flip it.
                if(!StringUtil.isNullOrEmpty(url) && newProgress == 100){
                    LogUtil.debug(TAG, "onProgressChanged: " + newProgress + " " + url);
                    isHome = url.startsWith(HOME_URL_START);
                }
            }
        });

        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                String scheme = uri.getScheme();
                // A scheme containing "http", such as http or https, stays in the WebView.
                // Anything else, e.g. a tel: or mailto: link, is offered to the system as
                // ACTION_VIEW.
                if (scheme != null && scheme.contains(SCHEME_HTTP)) {
                    return super.shouldOverrideUrlLoading(view, request);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    return true;
                }
            }
        });

        WebSettings webSettings = binding.webView.getSettings();
        // Pages are always fetched from the network rather than from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true); // web页面处理js
        webSettings.setDomStorageEnabled(true); // 缓存
        webSettings.setAllowFileAccess(true);
        // File URLs may load, but their scripts can't read other files or other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);
        // Lets media start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // The key listener sits on the WebView itself. Returning false hands the key to the
        // Activity, which closes the screen when on the home page or with no history.
        binding.webView.setOnKeyListener((v, keyCode, event) -> {
            // Check to see if the back key was pressed and webView can navigate backward
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                    && binding.webView.canGoBack() && !isHome) {
                // go back in web history and skip having the Activity handle it
                binding.webView.goBack();
                return true;
            }
            // we did not consume the event, free the Activity up to handle it
            return false;
        });

        binding.webView.setOnLongClickListener(v -> {
            WebView.HitTestResult result = binding.webView.getHitTestResult();
            // Only image hits are handled; any other long press returns false, so the default
            // behaviour proceeds.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 获取长按的图片的地址
                final String url = result.getExtra();
                if(!StringUtil.isNullOrEmpty(url) && url.startsWith("http")){
                    LogUtil.info(TAG,"url "+url);
                    // The write permission is checked only on API 30 and below; on newer versions
                    // the download starts at once.
                    if (!PermissionX.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        showPermissionDialog(getString(R.string.ysai_storage_permission_write_prompt), new MsgDialogFragment.OnDialogClick() {
                            @Override
                            public void onConfirm() {
                                // The hint stays up while the system prompt is shown and is hidden
                                // in the callback whatever the result; the image downloads only if
                                // the permission was granted.
                                showPerHint(getString(R.string.ysai_storage_permission_write_prompt));
                                PermissionX.init(WebMsUsagePayActivity.this)
                                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request((allGranted, grantedList, deniedList) -> {
                                            hidePerHint();
                                            if (allGranted) {
                                                downloadImage(url);
                                            }
                                        });
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else {
                        downloadImage(url);
                    }
                    // The long press counts as consumed once an http image URL is found, even if
                    // the user later cancels the dialog.
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    private void downloadImage(String url) {
        // A success shows a toast; a failure is only logged.
        GalleryUtil.downloadImageAndAddToGallery(this, url,(isSuccess, uri) -> {
            LogUtil.info(TAG, "onDownloadFinished isSuccess " + isSuccess);
            if (isSuccess) {
                ToastUtil.showToast(this, getString(R.string.ysai_image_save_success_tip));
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isDayAndNight = intent.getBooleanExtra("is_day_and_night", false);
        isTransparentMode = intent.getBooleanExtra("is_transparent_mode", false);

        if (!StringUtil.isNullOrEmpty(title)) {
            binding.tvTitle.setText(title);
        }

        String url = intent.getStringExtra("url");
        // Without a url extra nothing loads, and the backgrounds keep whatever the layout set.
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        LogUtil.debug(TAG, "URL = " + url);

        // Transparent mode shows the drawable behind a see-through WebView. Otherwise the
        // container has no background, and the WebView is black only when isDayAndNight is set and
        // dark mode is on; in every other case it is white.
        if (isTransparentMode) {
            binding.clWebView.setBackground(AppCompatResources.getDrawable(this, R.drawable.ai_bg_default));
            binding.webView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            binding.clWebView.setBackground(null);
            if (isDayAndNight) {
                binding.webView.setBackgroundColor(ThemeUtil.isDarkMode(this) ? Color.BLACK : Color.WHITE);
            } else {
                binding.webView.setBackgroundColor(Color.WHITE);
            }
        }
        binding.webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
        binding.ivBack.setOnClickListener(v -> {
            // Uses the same rule as the back key: go back in web history while off the home page,
            // otherwise finish.
            if (binding.webView.canGoBack() && !isHome) {
                binding.webView.goBack();
            } else {
                finish();
            }
        });

        binding.ivRefresh.setOnClickListener(new DebounceListener() {
            @Override
            protected void onClick() {
                binding.webView.reload();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The page is blanked and its history cleared first. The WebView is then detached from its
        // parent, and destroy is called only after that.
        binding.webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        binding.webView.clearHistory();

        ((ViewGroup) binding.webView.getParent()).removeView(binding.webView);
        binding.webView.destroy();
        // Each close of this screen triggers a fresh device usage fetch before the Activity is
        // torn down.
        UserDeviceUsageManager.getInstance().fetchDeviceUsage();
        super.onDestroy();
    }

    private void showPermissionDialog(String msg, MsgDialogFragment.OnDialogClick onDialogClick){
        // One fragment instance is reused; if it is already showing, the new message and callback
        // are dropped.
        if(msgDialogFragment.isAdded()){
            return;
        }
        msgDialogFragment.setIconResId(0);
        msgDialogFragment.setShowCancel(true);
        msgDialogFragment.setTitle(getString(R.string.ysai_tip));
        msgDialogFragment.setMsg(msg);
        msgDialogFragment.setOnDialogClick(onDialogClick);
        msgDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void showPerHint(String msg) {
        // Same reuse rule as the message dialog: a second request while the hint is shown is
        // ignored.
        if (perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.setTitle(getString(R.string.ysai_permission_hint));
        perHintDialogFragment.setMsg(msg);
        perHintDialogFragment.show(getSupportFragmentManager(), TAG);
    }

    private void hidePerHint() {
        // Does nothing when the hint isn't attached, so the permission callback can call it
        // unconditionally.
        if (!perHintDialogFragment.isAdded()) {
            return;
        }
        perHintDialogFragment.dismiss();
    }
}
