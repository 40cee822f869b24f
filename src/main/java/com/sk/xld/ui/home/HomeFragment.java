/*
 * Shows the home screen's list of menu entries, loaded from the server when the network is active
 * and from the local MainMenuDao store otherwise. Server replies, request errors and offline
 * pull-refreshes all send a Message carrying a menu list to the handler. The handler hides the
 * loading view, puts that list into the shared menus field that MenuAdapter reads, and rewrites
 * the stored menus from it. update() and onResume() share mNeedUpdate, so a reload asked for while
 * the fragment is not resumed runs on its next resume. A touch listener on the list fades the
 * search box out or in depending on swipe direction.
 */
package com.sk.xld.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.MainMenu;
import com.sk.xld.db.dao.MainMenuDao;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.base.EasyFragment;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.volley.ArrayResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonArrayRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
public class HomeFragment extends EasyFragment {

    // Set in onCreateView; used to open menus by URL and to queue network requests.
    MainActivity mainactivity;
    TextView txt_search;// 搜索框
    ImageView img_search;// 搜索图标
    ImageView img_left_search;// 左上角的搜索图标
    FrameLayout fl_web_load;// 加载控件布局
    FrameLayout fl_openSearch;// 打开搜索界面按钮
    FrameLayout linearL_pulllistview;// 菜单列表布局，加载时隐藏

    PullToRefreshListView pull_refresh_menu_list;// 下拉加载ListView
    List<MainMenu> menus = new ArrayList<MainMenu>();
    MenuAdapter adapter;// 菜单适配器

    // Read once in onCreateView and again on each pull-refresh; decides whether loadMenus reads
    // the local store or calls the server.
    boolean network_isok = false;// 网络是否正常

    /**
     * 滑动时搜索框动画相关属性
     **/
    AlphaAnimation hide_animation;// 隐藏动画
    AlphaAnimation show_animation;// 显示动画
    // is_show and is_hide are always set opposite to each other, so a fade plays once per change
    // of swipe direction rather than on every swipe.
    boolean is_show = true;// 向下滑动时是否可执行显示动画
    boolean is_hide = true;// 向上滑动时是否可执行隐藏动画
    // x1/y1 hold the ACTION_DOWN position and x2/y2 the ACTION_UP position; only the y values
    // decide the animation.
    float x1 = 0f;
    float x2 = 0f;
    float y1 = 0f;
    float y2 = 0f;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_home_menu;
    }

    // Starts true so the first onResume posts a load.
    private boolean mNeedUpdate = true;// 当前界面是否需要加载

    // Reloads now if the fragment is resumed; otherwise marks it so onResume performs the load
    // later.
    public void update() {
        if (isResumed()) {
            handler.post(loadMenus);
        } else {
            mNeedUpdate = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after posting, so later resumes do not reload until update() sets it
        // again.
        if (mNeedUpdate) {
            handler.post(loadMenus);
            mNeedUpdate = false;
        }
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState, boolean createView) {
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException here.
        mainactivity = (MainActivity) getActivity();
        // 当前网络情况,无网络则加载本地保存的当前菜单
        network_isok = MyApplication.getInstance().isNetworkActive();
        // Views and listeners are wired only when createView is true; otherwise only the network
        // flag is refreshed.
        if (createView) {
            // 初始化控件
            txt_search = (TextView) findViewById(R.id.txt_search);
            img_search = (ImageView) findViewById(R.id.img_search);
            img_left_search = (ImageView) findViewById(R.id.img_left_search);
            fl_web_load = (FrameLayout) findViewById(R.id.fl_web_load);
            fl_openSearch = (FrameLayout) findViewById(R.id.fl_openSearch);

            fl_openSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mainactivity.openMainMenu(AppConfig.index_searchindex);
                }
            });
            linearL_pulllistview = (FrameLayout) findViewById(R.id.linearL_pulllistview);

            pull_refresh_menu_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_menu_list);
            // Only pulling down from the top triggers a refresh.
            pull_refresh_menu_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            pull_refresh_menu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions here are offset by one from menus, so position 1 opens
                    // menus.get(0).
                    mainactivity.openMainMenu(menus.get(position - 1).getUrl());
                }
            });
            // 刷新更新菜单信息
            pull_refresh_menu_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                /**
                 * 刷新菜单列表信息
                 */
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Offline, the stored menus still go through the handler so the refresh
                    // indicator completes and the list is rebound.
                    network_isok = MyApplication.getInstance().isNetworkActive();
                    if (!network_isok) {
                        ToastUtil.showErrorNet(getActivity());
                        Message msg = handler.obtainMessage();
                        msg.obj = MainMenuDao.getInstance().getAllMainMenu();
                        handler.sendMessage(msg);
                    } else {
                        // The request is posted so it starts on a later pass of the handler's
                        // message loop instead of inside the refresh callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                getMyAllMainMenuData();
                            }
                        });
                    }
                }
            });
            adapter = new MenuAdapter();
			/*
			 * 创建显示和隐藏动画，搜索框在滑动时做相应的动画表现
			 */
            hide_animation = new AlphaAnimation(1f, 0f);
            hide_animation.setDuration(1000);// 1000毫秒
            // Fill-after keeps the final alpha, so the search box stays hidden after the fade ends
            // instead of snapping back.
            hide_animation.setFillAfter(true);
            show_animation = new AlphaAnimation(0f, 1f);
            show_animation.setFillAfter(true);
            show_animation.setDuration(1000);

            pull_refresh_menu_list.getRefreshableView().setAdapter(adapter);
            pull_refresh_menu_list.getRefreshableView().setDividerHeight(0);

            // Attached to the inner ListView so it sees the raw touch down and up of each swipe.
            pull_refresh_menu_list.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x1 = event.getX();
                        y1 = event.getY();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        x2 = event.getX();
                        y2 = event.getY();
                        // A 20-pixel threshold: down at y1=300 and up at y2=250 gives 50 > 20, a
                        // swipe up, so the box hides; a 10-pixel move changes nothing.
                        if (y1 - y2 > 20) {//向上
                            if (is_hide) {//隐藏搜索窗口
                                txt_search.startAnimation(hide_animation);
                                img_left_search.startAnimation(hide_animation);
                                is_show = true;
                                is_hide = false;
                            }
                        } else if (y2 - y1 > 20) { // 向下
                            if (is_show) {//显示搜索窗口
                                txt_search.startAnimation(show_animation);
                                img_left_search.startAnimation(show_animation);
                                is_show = false;
                                is_hide = true;
                            }
                        }
                    }
                    // Returning false leaves the event to the list, so scrolling and item clicks
                    // still work.
                    return false;
                }
            });

            // Initial load, run through the handler after the views are ready.
            handler.post(loadMenus);

        }
    }

    // Offline it refills the existing list in place from the store; online it shows the loading
    // view and leaves the list to be replaced by the handler when the request finishes.
    Runnable loadMenus = new Runnable() {
        public void run() {

            menus.clear();
            if (!network_isok) {
                menus.addAll(MainMenuDao.getInstance().getAllMainMenu());
                if (menus != null && menus.size() > 0) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                startViewLoad();
                getMyAllMainMenuData();
            }
        }
    };

    // The no-argument Handler binds to the looper of the thread that constructs the fragment, so
    // handleMessage runs there.
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            endAccessViewLoad();
            pull_refresh_menu_list.onRefreshComplete();
            // The old list is cleared and then replaced by msg.obj; the adapter reads the menus
            // field, so it sees the new list.
            if (menus != null && menus.size() > 0) {
                menus.clear();
            }
            menus = (List<MainMenu>) msg.obj;
            adapter.notifyDataSetChanged();
            // 更新本地数据库信息
            if (menus != null && menus.size() > 0) {
                // count sums the delete results for every stored menu; new menus are written only
                // when that sum equals the number of stored menus, e.g. 3 stored rows each
                // returning 1 gives 3 and allows the insert.
                int count = 0;
                List<MainMenu> oldmenus = MainMenuDao.getInstance().getAllMainMenu();
                if (oldmenus != null && oldmenus.size() > 0) {
                    for (MainMenu menu : oldmenus) {
                        count += MainMenuDao.getInstance().delMainMenu(menu);
                    }
                }
                if (count == oldmenus.size()) {
                    for (MainMenu menu : menus) {
                        MainMenuDao.getInstance().addMainMenu(menu);
                    }
                }
            }

        }
    };

    /**
     * 关闭加载效果
     */
    private void endAccessViewLoad() {
        // Hides the loading layout and shows the list layout.
        fl_web_load.setVisibility(View.GONE);
        linearL_pulllistview.setVisibility(View.VISIBLE);
    }

    /**
     * 开启加载效果
     */
    private void startViewLoad() {
        // The reverse swap: loading layout visible, list layout gone.
        fl_web_load.setVisibility(View.VISIBLE);
        linearL_pulllistview.setVisibility(View.GONE);
    }

    /**
     * 获取后台菜单信息
     */
    private void getMyAllMainMenuData() {
        // The request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<String, String>();
        StringJsonArrayRequest<MainMenu> request = new StringJsonArrayRequest<>(AppConfig.get_main_menu,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        // On a network error the user is told and the stored menus are shown
                        // instead, which also ends the refresh indicator.
                        ToastUtil.showErrorNet(getActivity());
                        Message msg = handler.obtainMessage();
                        msg.obj = MainMenuDao.getInstance().getAllMainMenu();
                        handler.sendMessage(msg);
                    }
                }, new StringJsonArrayRequest.Listener<MainMenu>() {

            @Override
            public void onResponse(final ArrayResult<MainMenu> result) {
                // When the parser reports failure, the stored menus are sent instead of the server
                // data.
                boolean success = Result.defaultParser(getActivity(), result, true);
                if (success) {
                    Message msg = handler.obtainMessage();
                    msg.obj = result.getData();
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = MainMenuDao.getInstance().getAllMainMenu();
                    handler.sendMessage(msg);
                }

            }

        }, MainMenu.class, params);
        ((MainActivity) getActivity()).addDefaultRequest(request);
    }

    /**
     * 菜单适配器
     */
    class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts the shared menus field, so the adapter follows whichever list the handler
            // last assigned.
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MainMenu menu = menus.get(position);
            ItemConvertView item;
            // A new row inflates its layout and caches its three views in the tag; a recycled row
            // takes them back from the tag.
            if (convertView == null) {
                item = new ItemConvertView();
                // Inflated with a null parent, so the row's root layout parameters are not taken
                // from the list.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_menu_item, null);
                TextView txt_menu_title = (TextView) convertView.findViewById(R.id.txt_menu_title);
                txt_menu_title.setText(menu.getTitle());
                TextView txt_menu_subtitle = (TextView) convertView.findViewById(R.id.txt_menu_subtitle);
                if (menu.getSubtitle() != null && !menu.getSubtitle().isEmpty())
                    txt_menu_subtitle.setText(menu.getSubtitle());
                ImageView img_menu_bg = (ImageView) convertView.findViewById(R.id.img_menu_bg);
                ImageLoader.getInstance().displayImage(menu.getImgurl(), img_menu_bg, MyApplication.mHomeImageOptions);
                item.txt_menu_title = txt_menu_title;
                item.txt_menu_subtitle = txt_menu_subtitle;
                item.img_menu_bg = img_menu_bg;
                convertView.setTag(item);
            } else {
                item = (ItemConvertView) convertView.getTag();
            }
            // Every row, new or recycled, is rebound here, so a recycled view never keeps the
            // previous entry's title, subtitle or image.
            item.txt_menu_title.setText(menu.getTitle());
            item.txt_menu_subtitle.setText(menu.getSubtitle());
            ImageLoader.getInstance().displayImage(menu.getImgurl(), item.img_menu_bg, MyApplication.mHomeImageOptions);
            return convertView;
        }

    }

    // Holds one row's title, subtitle and background views so getView avoids repeated findViewById
    // calls.
    class ItemConvertView {
        TextView txt_menu_title, txt_menu_subtitle;
        ImageView img_menu_bg;
    }

}
