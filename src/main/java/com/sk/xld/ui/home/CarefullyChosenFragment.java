package com.sk.xld.ui.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.js.ShareSDKUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.Friend;
import com.sk.xld.bean.User;
import com.sk.xld.broadcast.CardcastUiUpdateUtil;
import com.sk.xld.db.dao.FriendDao;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.base.EasyFragment;
import com.sk.xld.ui.message.ChatActivity;
import com.sk.xld.util.ScrollWebView;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class CarefullyChosenFragment extends EasyFragment {
    /**
     * Set up and loaded only on the first onCreateView; later calls reuse it, so page state
     * survives and the initial URL is not reloaded.
     */
    private ScrollWebView mWebView;
    /**
     * Set by onReceivedError and cleared at each onPageStarted; onPageFinished reads it to choose
     * between the page and the failure panel.
     */
    private boolean is_error = false;
    /**
     * Failure panel holding the network-settings and refresh buttons; shown in place of the page
     * after a load error.
     */
    LinearLayout relative_fail;
    private ProgressBar load_progress_bar;
    /**
     * True once a "&kf=" link has been intercepted, so load errors do not swap the page for the
     * failure panel; onPageFinished clears it when it meets an error.
     */
    boolean is_chat_customer = false;
    /**
     * 0 when the last intercepted link contained "Brand/brandindex", otherwise 1; only at 1 does
     * lifting a finger hide the host toolbars.
     */
    int touch_state = 0;
    public String function = "";

    @Override
    protected int inflateLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            mWebView.resumeTimers();
            // After returning from login, a pending callback is run as function(userId), e.g.
            // "javascript:onUid(12345)". The id is inserted without quotes, and the name is
            // cleared so the call runs once.
            if (!function.isEmpty() && !MyApplication.getInstance().mUser.getUserId().isEmpty()) {
                String js_function = "javascript:" + function + "(" + MyApplication.getInstance().mUser.getUserId() + ")";
                mWebView.loadUrl(js_function);
                function = "";
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one; onResume resumes them.
            mWebView.pauseTimers();
        }

    }

    /**
     * Left empty; setup happens in the public onCreateView below, which takes its view from the
     * base class.
     */
    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button btn_net_set = (Button) view.findViewById(R.id.btn_net_set);
        relative_fail = (LinearLayout) view.findViewById(R.id.relative_fail);
        load_progress_bar = (ProgressBar) view.findViewById(R.id.load_progress_bar);
        btn_net_set.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (mainactivity != null) {
                                                   mainactivity.setNetworkInetn();
                                               }
                                           }
                                       }
        );
        Button btn_freshen = (Button) view.findViewById(R.id.btn_freshen);
        btn_freshen.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               if (mWebView != null) {
                                                   // Reloading fires onPageStarted again, which clears
                                                   // is_error and hides the failure panel.
                                                   mWebView.reload();
                                               }
                                           }
                                       }
        );
        // The null check keeps settings, listeners and the first load to a single run per fragment
        // instance.
        if (mWebView == null) {
            mWebView = (ScrollWebView) view.findViewById(R.id.web_view);
            //允许javascript
            mWebView.getSettings().setJavaScriptEnabled(true);
            //解决文字乱码
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            // 开启 DOM storage API 功能
            mWebView.getSettings().setDomStorageEnabled(true);
            //开启 Application Caches 功能
            mWebView.getSettings().setAppCacheEnabled(true);
            //缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setDatabaseEnabled(true);
            String dir = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
            mWebView.getSettings().setDatabasePath(dir);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            String appCacheDir = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
            mWebView.getSettings().setAppCachePath(appCacheDir);
            // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app-cache limit.
            mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Progress runs 0 to 100; the bar hides at 100 and otherwise shows the current
                    // value.
                    if (newProgress == 100) {
                        load_progress_bar.setVisibility(View.GONE);
                    } else {
                        load_progress_bar.setVisibility(View.VISIBLE);
                        load_progress_bar.setProgress(newProgress);
                    }
                }
            });

            mWebView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mainactivity.showTools();
                                            }
                                        }
            );
            mWebView.setOnScrollListener(new ScrollWebView.OnScrollListener() {
                @Override
                public void onTouchDown() {
                    // Touching down always shows the toolbars; the hide on touch up depends on
                    // touch_state.
                    mainactivity.showTools();
                }

                @Override
                public void onTouchUp() {
                    if (touch_state == 1) {
                        mainactivity.hideTools();
                    }
                }
            });
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格
            final WebViewClient webclient = new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Catches the user-id request when the page loads it as a resource rather than
                    // navigating to it. The callback name is stored and a login broadcast is sent,
                    // leaving onResume to answer.
                    String url_str = "http://jscmd/getCurrentUserId&";
                    if (url.contains(url_str)) {
                        function = url.substring(url_str.length());
                        LoginHelper.broadcastUserLogin(getActivity());
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Shows the page when the load had no error. On an error, the failure panel is
                    // shown unless a chat link is active, in which case only the flag is reset.
                    if (!is_error) {
                        mWebView.setVisibility(View.VISIBLE);
                        relative_fail.setVisibility(View.GONE);
                    } else {
                        if (!is_chat_customer) {
                            mWebView.setVisibility(View.GONE);
                            relative_fail.setVisibility(View.VISIBLE);
                        } else {
                            is_chat_customer = false;
                        }
                    }
                    load_progress_bar.setVisibility(View.GONE);
                    // Toolbars are restored after every finished load, whatever its outcome.
                    mainactivity.showTools();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Error state is per load, so it is reset here before any error callback for
                    // this load.
                    is_error = false;
                    // "&kf=" URLs are stopped here as well, so chat links never render. Other
                    // loads hide both the page and the panel until onPageFinished decides which to
                    // show.
                    if (mWebView == null || relative_fail == null || url.contains("&kf=")) {
                        view.stopLoading();
                    } else {
                        mWebView.setVisibility(View.GONE);
                        relative_fail.setVisibility(View.GONE);
                    }
                }


                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    is_error = true;
                    // While a chat link is active, the error is recorded but the view stays as it
                    // is.
                    if (relative_fail == null || is_chat_customer) {
                        return;
                    }
                    mWebView.setVisibility(View.GONE);
                    relative_fail.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Sets touch_state, the toolbar mode for the new page, before the URL is
                    // dispatched below.
                    if (url.contains("Brand/brandindex")) {
                        touch_state = 0;
                    } else {
                        touch_state = 1;
                    }
                    if (url.contains("&kf=")) {
                        is_chat_customer = true;
                        view.stopLoading();
                        // Everything after "&kf=" becomes the user id: "...?a=1&kf=10086" gives
                        // "10086", and any later parameters stay attached.
                        String custom_id = url.substring(url.indexOf("&kf=") + 4);
                        if (custom_id != null) {
                            loadOthersInfoFromNet(custom_id);
                        }
                    } else if (url.contains("http://jscmd/getCurrentUserId")) {
                        mWebView.stopLoading();
                        String url_str = "http://jscmd/getCurrentUserId&";
                        if (url.contains(url_str)) {
                            function = url.substring(url_str.length());
                            // With no logged-in user, the name is kept for onResume and login is
                            // requested. Otherwise the callback runs now and the name is cleared.
                            if (MyApplication.getInstance().mUser.getUserId().isEmpty()) {
                                LoginHelper.broadcastUserLogin(getActivity());
                            } else {
                                mWebView.loadUrl("javascript:" + function + "(" + MyApplication.getInstance().mUser.getUserId() + ")");
                                function = "";
                            }
                        }
                    } else if (url.startsWith("tel:")) {
                        // "tel:" URLs go to the system as an ACTION_VIEW intent instead of loading
                        // in the WebView.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        view.loadUrl(url);
                    }
                    // Returning true tells the WebView this client has handled every URL,
                    // including those it loads itself.
                    return true;
                }
            };

            mWebView.setWebViewClient(webclient);
            // 第三方分享
            ShareSDKUtils.prepare(mWebView, webclient);

            String cityname = MyApplication.getInstance().getBdLocationHelper().getCityName();
            String lng = String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLongitude());
            String lat = String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLatitude());
            User user = MyApplication.getInstance().mUser;
            // URL_POSTFIX is a MessageFormat pattern filled with arguments 0 to 5: user id, phone,
            // the constant 1, city, longitude and latitude. Because the coordinates are passed as
            // strings, they go in as is, without locale number formatting.
            String url = AppConfig.carefully_chosen + MessageFormat.format(AppConfig.URL_POSTFIX, user.getUserId(), user.getTelephone(), 1, cityname, lng, lat);
            mWebView.loadUrl(url);
        }

        // The host gets the view on every call, including when the existing WebView is reused.
        mainactivity.mWebView = mWebView;
        return view;
    }

    /**
     * Opens ChatActivity for the given user id. A friend already in the local table is used
     * directly; otherwise the user is fetched from the server first.
     */
    private void loadOthersInfoFromNet(final String mUserId) {
        // Looked up by the current user's id and the target id.
        Friend mFriend = FriendDao.getInstance().getFriend(MyApplication.getInstance().getmUser().getUserId(), mUserId);
        if (mFriend != null) {
            CardcastUiUpdateUtil.broadcastUpdateUi(mainactivity);
            mainactivity.invalidateOptionsMenu();
            Intent intent = new Intent(mainactivity, ChatActivity.class);
            intent.putExtra("friend", mFriend);
            startActivity(intent);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", MyApplication.getInstance().getmToken());
            params.put("userId", mUserId);
            // The request carries the access token and target id. A network error shows the
            // network toast. A parsed non-null Friend opens the chat, and any other result shows a
            // generic failure toast.
            StringJsonObjectRequest<Friend> request = new StringJsonObjectRequest<>(
                    mainactivity.mConfig.USER_GET_URL,

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            ToastUtil.showErrorNet(mainactivity);
                        }
                    },

                    new StringJsonObjectRequest.Listener<Friend>() {
                        @Override
                        public void onResponse(ObjectResult<Friend> result) {
                            // Only when the default parser reports success and data is present is
                            // the response treated as a usable Friend.
                            boolean success = Result.defaultParser(mainactivity, result, true);
                            if (success && result.getData() != null) {
                                Friend mFriend = result.getData();
                                CardcastUiUpdateUtil.broadcastUpdateUi(mainactivity);
                                Intent intent = new Intent(mainactivity, ChatActivity.class);
                                intent.putExtra("friend", mFriend);
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(mainactivity, "操作失败，请稍后再试！");
                            }
                        }

                    }, Friend.class, params);
            mainactivity.addDefaultRequest(request);
        }
    }
}
