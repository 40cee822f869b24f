/*
 * Shows the app's menu web page in a ScrollWebView and connects that page to native screens.
 * onAttach takes the host activity as the source of the menu URL and as the close callback.
 * onCreateView sets up the WebView once and installs a WebViewClient whose
 * shouldOverrideUrlLoading treats special URLs as commands: close the page, pass the user id to a
 * JavaScript callback, open a group, chat or profile, edit an activity, or switch menu tabs. It
 * then loads the menu URL with user and location parameters appended. The fields is_error,
 * is_chat_customer and function are shared state between these callbacks and onResume.
 */
package com.sk.xld.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.activity.ActivityFragment;
import com.sk.xld.ui.activity.CreateActivity;
import com.sk.xld.ui.base.EasyFragment;
import com.sk.xld.ui.circle.BasicInfoActivity;
import com.sk.xld.ui.message.ChatActivity;
import com.sk.xld.ui.message.RoomInfoActivity;
import com.sk.xld.util.ScrollWebView;
import com.sk.xld.util.ScrollWebView.OnScrollListener;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.view.DivideRadioGroup;
import com.sk.xld.volley.ObjectResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonObjectRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript is enabled deliberately in onCreateView, so the lint warning for it is suppressed on
 * the class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeMenuFragment extends EasyFragment{
	DivideRadioGroup bottom_menu;
	/**
	 * Failure panel holding the network-settings and refresh buttons; it replaces the web view
	 * when a load error is recorded, unless a chat or profile link was being handled.
	 */
	LinearLayout relative_fail;
	private ScrollWebView mWebView;
	private ProgressBar load_progress_bar;
	private String temp_url;
	/**
	 * Set by onReceivedError and cleared at each onPageStarted, so onPageFinished can tell whether
	 * the page that just ended failed.
	 */
	private boolean is_error = false;
	IUrlCallListener listener;
	/**
	 * True after a &kf= or &uid= link is intercepted and false after an ordinary link; while true,
	 * errors leave the failure panel hidden because that load was stopped on purpose.
	 */
	boolean is_chat_customer = false;
	/**
	 * Name of the page's JavaScript callback still waiting for the user id; empty means nothing is
	 * pending, and it is cleared after each call so the callback runs once.
	 */
	public String function = "";
	public String url_address = "";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host must implement IUrlCallListener and be a MainActivity, otherwise these casts
		// throw ClassCastException at attach time.
		listener = (IUrlCallListener) activity;
		mainactivity = (MainActivity) activity;
	}

	/**
	 * Contract the host fulfils: closeFragment is called for the page's backindex commands, and
	 * getMenuUrl supplies the base URL loaded in onCreateView.
	 */
	public interface IUrlCallListener
	{
		public void closeFragment();

		public String getMenuUrl();
	}

	@Override
	protected int inflateLayoutId()
	{
		return R.layout.activity_web_view;
	}

	/**
	 * Left empty; all view setup happens in the LayoutInflater overload of onCreateView below.
	 */
	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView)
	{

	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mWebView != null)
		{
			// Restarts the page and its timers that onPause halted; WebView timers are
			// process-wide, so pausing them affects every WebView in the app.
			mWebView.onResume();
			mWebView.resumeTimers();
			// Completes a getCurrentUserId request that was deferred for login, e.g. function "cb"
			// and user id 1001 give "javascript:cb(1001)"; the id is inserted without quotes.
			if(!function.isEmpty() && !MyApplication.getInstance().mUser.getUserId().isEmpty())
			{
				String js_function = "javascript:"+function+"("+MyApplication.getInstance().mUser.getUserId()+")";
				mWebView.loadUrl(js_function);
				function = "";
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mWebView != null)
		{
			mWebView.onPause();
			mWebView.pauseTimers();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		load_progress_bar = (ProgressBar) view.findViewById(R.id.load_progress_bar);
		// 网络错误页面
		Button btn_net_set = (Button) view.findViewById(R.id.btn_net_set);
		relative_fail = (LinearLayout) view.findViewById(R.id.relative_fail);
		btn_net_set.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mainactivity != null) mainactivity.setNetworkInetn();
			}
		});
		Button btn_freshen = (Button) view.findViewById(R.id.btn_freshen);
		btn_freshen.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mWebView != null) mWebView.reload();
			}
		});
		// When a WebView is already held from an earlier call, it is only blanked before the menu
		// URL is loaded below, so the settings and clients are installed just once.
		if (mWebView != null)
		{
			mWebView.loadUrl("about:blank");
		} else
		{

			mWebView = (ScrollWebView) view.findViewById(R.id.web_view);

			WebSettings w_Setting = mWebView.getSettings();
			w_Setting.setDefaultTextEncodingName("utf-8");
			w_Setting.setJavaScriptEnabled(true);
			w_Setting.setDomStorageEnabled(true);
			// The application cache is limited to 8 MB (8 * 1024 * 1024 bytes) and stored in the
			// app's cache directory.
			w_Setting.setAppCacheMaxSize(8 * 1024 * 1024);
			w_Setting.setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());
			w_Setting.setAllowFileAccess(true);
			w_Setting.setAppCacheEnabled(true);

			// Before KitKat, images are held back so text renders first; onPageFinished turns
			// image loading back on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				w_Setting.setLoadsImagesAutomatically(true);
			} else
			{
				w_Setting.setLoadsImagesAutomatically(false);
			}
			mWebView.setWebChromeClient(new WebChromeClient()
			{

				@Override
				public void onProgressChanged(WebView view, int newProgress)
				{
					super.onProgressChanged(view, newProgress);
					// The progress bar shows the percentage while loading and is hidden once the
					// value reaches 100.
					if (newProgress == 100)
					{
						load_progress_bar.setVisibility(ProgressBar.GONE);
					} else
					{
						load_progress_bar.setVisibility(ProgressBar.VISIBLE);
						load_progress_bar.setProgress(newProgress);
					}
				}

			});

			// Clicking or touching down on the page shows the main activity's tools, and lifting
			// the finger hides them.
			mWebView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mainactivity.showTools();
				}
			});
			mWebView.setOnScrollListener(new OnScrollListener()
			{

				@Override
				public void onTouchDown()
				{
					mainactivity.showTools();

				}

				@Override
				public void onTouchUp()
				{

					mainactivity.hideTools();
                    
				}
			});

            WebViewClient webclient = new WebViewClient()
            {

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    // Re-enables the image loading that was deferred on older releases.
                    if (!mWebView.getSettings().getLoadsImagesAutomatically())
                    {
                        mWebView.getSettings().setLoadsImagesAutomatically(true);
                    }
                    // A clean load shows the page; a failed one swaps in the failure panel unless
                    // a chat or profile link was intercepted.
                    if (!is_error)
                    {
                        mWebView.setVisibility(View.VISIBLE);
                        relative_fail.setVisibility(View.GONE);
                    } else
                    {
                        if(!is_chat_customer)
                        {
                            mWebView.setVisibility(View.GONE);
                            relative_fail.setVisibility(View.VISIBLE);
                        }
                    }

                    // The progress bar is hidden here too, because a page can finish without a
                    // progress callback reaching 100.
                    load_progress_bar.setVisibility(ProgressBar.GONE);
                    mainactivity.showTools();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon)
                {
                    super.onPageStarted(view, url, favicon);
                    is_error = false;
                    // Links with &kf= or &uid= are stopped here as well, since
                    // shouldOverrideUrlLoading handles them natively; for other pages the view
                    // stays hidden until onPageFinished shows either the page or the failure
                    // panel.
                    if (mWebView == null || relative_fail == null || url.contains("&kf=") || url.contains("&uid="))
                    {
                        view.stopLoading();
                    } else
                    {
                        mWebView.setVisibility(View.GONE);
                        relative_fail.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Recording the error lets onPageFinished keep the failure panel showing for
                    // this load.
                    is_error = true;
                    if (relative_fail != null)
                    {
                        if (!is_chat_customer)
                        {
                            mWebView.setVisibility(View.GONE);
                            relative_fail.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Each of the three backindex commands stops loading and asks the host to
                    // close the fragment.
                    if (url.equals("http://jscmd/backindex&0") || url.equals("http://jscmd/backindex&jumb") || url.contains("http://jscmd/backindex&actid"))
                    {
                        mWebView.stopLoading();
                        listener.closeFragment();
                    } else if(url.contains("http://jscmd/getCurrentUserId")){
                        mWebView.stopLoading();
                        String url_str = "http://jscmd/getCurrentUserId&";
                        if(url.contains(url_str)){
                            function = url.substring(url_str.length());
                            if (MyApplication.getInstance().mUser.getUserId().isEmpty())
                            {
                                LoginHelper.broadcastUserLogin(getActivity());
                            } else{
                                mWebView.loadUrl("javascript:"+function+"("+MyApplication.getInstance().mUser.getUserId()+")");
                                function = "";
                            }
                        }
                    }else if(url.contains("http://jscmd/addgroup&")){
                        mWebView.stopLoading();
                        String[] params = url.split("&");
                        if (params.length==3) {
                            String rid = params[1];
                            String rid_value = rid.substring(rid.indexOf("=")+1);
                            String jid = params[2];
                            String jid_value = jid.substring(jid.indexOf("=")+1);
                            if (MyApplication.getInstance().mUser.getUserId().isEmpty())
                            {
                                LoginHelper.broadcastUserLogin(getActivity());
                            } else{
                                Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
                                intent.putExtra("roomjid", jid_value);
                                intent.putExtra("roomId", rid_value);
                                startActivity(intent);
                            }
                        }
                    }else if(url.contains("&kf=")){
                        is_chat_customer = true;
                        view.stopLoading();
                        // The id is everything after "&kf=", which is four characters long, so
                        // "...&kf=88" gives "88"; any later parameters would stay attached to the
                        // id.
                        String custom_id = url.substring(url.indexOf("&kf=") + 4);
                        if (custom_id != null) loadOthersInfoFromNet(custom_id);
                    }else if(url.contains("&uid=")) {
                        is_chat_customer = true;
                        view.stopLoading();
                        // The same slicing is done after "&uid=", which is five characters long; a
                        // logged-out user is sent to login instead of the profile.
                        String user_id = url.substring(url.indexOf("&uid=") + 5);
                        if (user_id != null) {
                            if (MyApplication.getInstance().mUser.getUserId().isEmpty()) {
                                LoginHelper.broadcastUserLogin(getActivity());
                            } else {
                                getFriendData(user_id);
                            }
                        }
                    }else if(url.contains("&aid=")){
                        // Opens CreateActivity for the id after "&aid="; onActivityResult reloads
                        // this page when that request returns.
                        String activity_id = url.substring(url.indexOf("&aid=") + 5);
                        Intent intent = new Intent(getActivity(), CreateActivity.class);
                        intent.putExtra("activity_id",activity_id);
                        startActivityForResult(intent,ActivityFragment.UPDATE_ACTIVITY_REQUEST);
                    }else {
                        is_chat_customer = false;
                        Intent mIntent = new Intent("jump_menu");//带参数有意图
                        // Tab links broadcast "jump_menu" with the tab index and the full URL, and
                        // backappindex maps to tab 0. tel: links go to a phone app through
                        // ACTION_VIEW. Any other URL is loaded in this WebView.
                        if(url.contains("appmenu=0") || url.contains("backappindex")) {
                            mIntent.putExtra("index",0);
                            mIntent.putExtra("jump_menu_url",url);
                            getActivity().sendBroadcast(mIntent);
                        }else if(url.contains("appmenu=1")){
                            mIntent.putExtra("index",1);
                            mIntent.putExtra("jump_menu_url",url);
                            getActivity().sendBroadcast(mIntent);
                        }else if(url.contains("appmenu=2")){
                            mIntent.putExtra("index",2);
                            mIntent.putExtra("jump_menu_url",url);
                            getActivity().sendBroadcast(mIntent);
                        }else if(url.contains("appmenu=3")){
                            mIntent.putExtra("index",3);
                            mIntent.putExtra("jump_menu_url",url);
                            getActivity().sendBroadcast(mIntent);
                        }else if(url.startsWith("tel:")){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }else{
                            view.loadUrl(url);
                        }
                    }
                    // Returning true means the WebView never navigates on its own; each URL goes
                    // through the branches above, and plain links are loaded explicitly with
                    // view.loadUrl.
                    return true;
                }
            };
            mWebView.setWebViewClient(webclient);
            ShareSDKUtils.prepare(mWebView,webclient);
		}

		User user = MyApplication.getInstance().mUser;
		url_address = listener.getMenuUrl();
		String cityname = MyApplication.getInstance().getBdLocationHelper().getCityName();
		String lng = String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLongitude());
		String lat = String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLatitude());
		// AppConfig.URL_POSTFIX is filled as a MessageFormat pattern with the user id, telephone,
		// 1, city name, longitude and latitude, and the result is appended to the host's base URL.
		String url = url_address + MessageFormat.format(AppConfig.URL_POSTFIX, user.getUserId(), user.getTelephone(), 1, cityname, lng, lat);
		mWebView.loadUrl(url);

		// Hands the WebView to the main activity so it can reach the page shown here.
		mainactivity.mWebView = mWebView;
		return view;
	}
	
	/**
	 * Opens a chat with the given user. A friend stored under the current user's id opens at once;
	 * otherwise the user is fetched from USER_GET_URL with the access token, which opens the chat
	 * on success or shows a toast on a network error or an empty reply.
	 */
	private void loadOthersInfoFromNet(String mUserId) {
        // 判断用户是否为自己的好友查看详情
        Friend mFriend = FriendDao.getInstance().getFriend(MyApplication.getInstance().getmUser().getUserId(), mUserId);
        if (mFriend != null) {
            // 是自己的好友直接跳转到聊天界面
            CardcastUiUpdateUtil.broadcastUpdateUi(mainactivity);
            mainactivity.invalidateOptionsMenu();
            Intent intent = new Intent(mainactivity, ChatActivity.class);
            intent.putExtra("friend", mFriend);
            startActivity(intent);
        } else {

            // 否则是陌生人，要去网络下载好友的信息
            Map<String, String> params = new HashMap<String, String>();
            params.put("access_token", MyApplication.getInstance().getmToken());
            params.put("userId", mUserId);

            StringJsonObjectRequest<Friend> request = new StringJsonObjectRequest<Friend>(mainactivity.mConfig.USER_GET_URL, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showErrorNet(mainactivity);
                }
            }, new StringJsonObjectRequest.Listener<Friend>() {

                @Override
                public void onResponse(ObjectResult<Friend> result) {
                    // The chat opens only if the parser accepts the result and the data is not
                    // null.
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

	/**
	 * 打开用户资料页
	 */
	private void getFriendData(String mUserId) {
        // Reached only when a user is logged in, since the &uid= branch sends a login broadcast
        // instead when the id is empty.
        CardcastUiUpdateUtil.broadcastUpdateUi(mainactivity);
		Intent intent = new Intent(getActivity(), BasicInfoActivity.class);
		intent.putExtra("userId", mUserId);
		startActivity(intent);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after CreateActivity returns for this request code, whatever the result code, so
        // the page shows the edited activity.
        if(requestCode==ActivityFragment.UPDATE_ACTIVITY_REQUEST){
            mWebView.reload();
        }
    }
}
