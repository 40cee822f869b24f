/*
 * Searches for users or rooms by keyword, or for nearby users by the device's current position,
 * and lists the results. queryData takes clicks from three query views, checks the login, and
 * calls queryFriendGroupData with type 1, 2 or 3. A successful response replaces datalist and
 * posts a message to handler, which refreshes the adapter. While rendering, getView tags each row
 * with its item and sets the item's type to 1 (user) or 2 (room). The item click listener reads
 * that type back from the tag, so a row must be rendered before its click can route correctly.
 */
package com.sk.xld.ui.find;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.QueryFriendResult;
import com.sk.xld.helper.AvatarHelper;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.base.BaseActivity;
import com.sk.xld.ui.circle.BasicInfoActivity;
import com.sk.xld.ui.message.RoomInfoActivity;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.util.ViewHolder;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ArrayResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonArrayRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @功能 查询好友和群组
 * 
 */
@SuppressLint("CutPasteId")
public class QueryFriendAndGroupActivity extends BaseActivity {
	
	/**
	 * Created in initView and dismissed in the request callbacks and in onResume, so initView must
	 * run before onResume.
	 */
	private ProgressDialog dialog;
	//查询数据为空提示
	TextView query_data_empty;
	//查询列表
	ListView lv_result;
	//查询文本
	ClearEditText query_edit;
	/**
	 * Posts the adapter refresh through the message queue of the thread that created the Handler;
	 * the message content is ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};
	BaseAdapter adapter = new BaseAdapter(){
		@SuppressLint("ViewHolder") @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.query_group_friend_item_layout, null);
			ImageView avatar_img = ViewHolder.get(view, R.id.chat_head_iv);
			QueryFriendResult user = datalist.get(position);
			String img_url;
			TextView friend_group_name = ViewHolder.get(view, R.id.txt_friend_group_name);
			TextView query_desc = ViewHolder.get(view, R.id.txt_query_desc);
			// An empty or null description marks the row as a user, shown with an avatar URL built
			// from the user id, the nickname and type 1. Otherwise it is a room, shown with its
			// name, description and avatar URL, with type 2.
			if (user.getDesc() == null || user.getDesc().isEmpty()) {
				// 显示头像
				img_url = AvatarHelper.getAvatarUrl(user.getUserId(), true);
				ImageLoader.getInstance().displayImage(img_url, avatar_img, MyApplication.mAvatarRoundImageOptions);
				query_desc.setVisibility(View.GONE);
				friend_group_name.setText(user.getNickname());
				datalist.get(position).setType(1);
			} else {
				friend_group_name.setText(user.getName());
				query_desc.setText(user.getDesc());
				ImageLoader.getInstance().displayImage(user.getAvatarurl(), avatar_img, MyApplication.mAvatarRoundImageOptions);
				datalist.get(position).setType(2);
			}
			// Zero doubles as "no location", so a distance is shown only when both coordinates of
			// both points are non-zero.
			double latitude = 0.0, longitude = 0.0;
			double latitude_end = 0.0, longitude_end = 0.0;
			if (user != null && user.getLoc() != null) {
				latitude = user.getLoc().getLat();
				longitude = user.getLoc().getLng();
			}
			// The other end of the distance is the device's own position from the location helper,
			// if it has one.
			if (MyApplication.getInstance().getBdLocationHelper().getLatitude() != 0
					&& MyApplication.getInstance().getBdLocationHelper().getLongitude() != 0) {
				latitude_end = MyApplication.getInstance().getBdLocationHelper().getLatitude();
				longitude_end = MyApplication.getInstance().getBdLocationHelper().getLongitude();
			}
			TextView query_location = ViewHolder.get(view, R.id.txt_query_location);
			if (latitude != 0 && longitude != 0 && latitude_end != 0 && longitude_end != 0) {
				LatLng point_start = new LatLng(latitude, longitude);
				LatLng point_end = new LatLng(latitude_end, longitude_end);
				double distance = DistanceUtil.getDistance(point_start, point_end);
				// The pattern forces no integer digit and at most two decimals, so a distance of
				// 1234.5678 shows as "1234.57" and 0.5 shows as ".5".
				DecimalFormat df = new DecimalFormat(".##"); 
				String value = df.format(distance);
				query_location.setText("距离 "+ value + " 米");
			} else {
				query_location.setText("该好友未公开位置信息");
			}
			// 设置TAG
			view.setTag(user);
			return view;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}
		
		@Override
		public int getCount() {
			return datalist.size();
		}
	};
	//查询好友和群组列表
	List<QueryFriendResult> datalist = new ArrayList<QueryFriendResult>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.query_friend_and_group_layout);
		initView();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Closes a progress dialog left showing, for example when coming back from a profile or
		// room screen opened by a click.
		if(dialog.isShowing())
			dialog.dismiss();
	}
	
	private void initView() {
		super.initView(R.string.query_friend_group, 0);
		dialog = ProgressDialogUtil.init(this, null, getString(R.string.please_wait));
		query_data_empty = (TextView) findViewById(R.id.txt_query_data_empty);
		lv_result = (ListView) findViewById(R.id.lv_result);
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The type was set by getView when the row was rendered. Type 1 opens the user's
				// profile by userId, and any other type opens room info by jid and id.
				QueryFriendResult user = (QueryFriendResult)view.getTag();
				if (user.getType() == 1) {
					String userId = user.getUserId();
					Intent intent = new Intent(QueryFriendAndGroupActivity.this, BasicInfoActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
				} else {
					String jid = user.getJid();
					String rid = user.getId();
					Intent intent = new Intent(QueryFriendAndGroupActivity.this, RoomInfoActivity.class);
					intent.putExtra("roomjid", jid);
					intent.putExtra("roomId", rid);
					startActivity(intent);
				}
			}
		});
		query_edit = (ClearEditText) findViewById(R.id.edt_query_str);
		query_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the text hides the empty-result message and shows the list again, but
				// datalist keeps the previous results.
				if (s.length() == 0) {
					lv_result.setVisibility(View.VISIBLE);
					query_data_empty.setVisibility(View.GONE);
					query_data_empty.setText("");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	//查询请求
	private void queryFriendGroupData(String keyword,int query_type)
	{
		// Type 1 searches users, type 2 searches rooms, and type 3 searches users near the current
		// longitude and latitude. Any other value leaves the URL empty.
		HashMap<String, String> params = new HashMap<String, String>();
		String url_str = "";
		switch (query_type) 
		{
			case 1:
				url_str = mConfig.NEARBY_USER;
				break;
			case 2:
				url_str = mConfig.NEARBY_ROOM;
				break;
			case 3:
				params.put("longitude", String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLongitude()));
				params.put("latitude", String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLatitude()));
				url_str = mConfig.NEARBY_USER;
				break;
		}
		if (!keyword.isEmpty()) {
			params.put("keyword", keyword);
		}
		// Only the first page of at most 50 results is requested; nothing requests later pages.
		params.put("pageSize", "50");
		params.put("pageIndex", "0");
		params.put("access_token", MyApplication.getInstance().getmToken());
		// This put writes the keyword even when it is empty, so a nearby search with blank text
		// still sends the key.
		params.put("keyword", keyword);
		
		// The dialog stays up until one of the two callbacks below dismisses it.
		ProgressDialogUtil.show(dialog);
		StringJsonArrayRequest<QueryFriendResult> request = new StringJsonArrayRequest<QueryFriendResult>(
				url_str,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the list is hidden and the failure message is shown,
						// but datalist and the adapter keep their old contents.
						ToastUtil.showErrorNet(mContext);
						lv_result.setVisibility(View.GONE);
						ProgressDialogUtil.dismiss(dialog);
						//显示查询为空
						query_data_empty.setVisibility(View.VISIBLE);
						query_data_empty.setText("网络异常查询失败！");
					}
				}, new StringJsonArrayRequest.Listener<QueryFriendResult>() {

					@Override
					public void onResponse(ArrayResult<QueryFriendResult> result) {
						// The shared parser decides success. On failure the old datalist is kept
						// but hidden behind the error message.
						boolean success = Result.defaultParser(mContext, result, true);
						ProgressDialogUtil.dismiss(dialog);
						if (success) {
							datalist.clear();
							datalist.addAll(result.getData());
							// An empty successful result hides the list and shows the "no data"
							// message instead of an empty list.
							if (datalist.size() == 0) {
								//没有您要查找的数据！
								lv_result.setVisibility(View.GONE);
								//显示查询为空
								query_data_empty.setVisibility(View.VISIBLE);
								query_data_empty.setText("没有您要找的数据！");
							} else {
								lv_result.setVisibility(View.VISIBLE);
								query_data_empty.setVisibility(View.GONE);
							}
							// The refresh goes through the handler, so notifyDataSetChanged runs
							// on the thread the Handler was created on.
							handler.sendEmptyMessage(0);
						} else {
							lv_result.setVisibility(View.GONE);
							//显示查询为空
							query_data_empty.setVisibility(View.VISIBLE);
							query_data_empty.setText("获取活动数据失败！");
						}
					}

				}, QueryFriendResult.class, params);
		// The base activity method queues the request; the listeners above handle its outcome.
		addDefaultRequest(request);
	}


	public void queryData(View v) {
		// Nothing happens unless LoginHelper accepts the current user.
		if (!LoginHelper.isUserValidation(MyApplication.getInstance().getmUser())) {
			return;
		}
		String filter = query_edit.getText().toString().trim();
		// Friend and group searches need non-blank text and show a toast otherwise. The nearby
		// search runs even with blank text, and then relies on location alone.
		switch (v.getId()) {
			case R.id.linear_query_friend:
				if (filter.isEmpty()) {
					ToastUtil.showToast(mContext, "请输入您要查询的内容");
				} else {
					queryFriendGroupData(query_edit.getText().toString().trim(), 1);
				}
				break;
			case R.id.linear_query_group:
				if (filter.isEmpty()) {
					ToastUtil.showToast(mContext, "请输入您要查询的内容");
				} else {
					queryFriendGroupData(query_edit.getText().toString().trim(), 2);
				}
				break;
			case R.id.linear_nearby_friend:
				queryFriendGroupData(query_edit.getText().toString().trim(), 3);
				break;
		}
	}
	
	/*
	 * 重写父类方法，返回时触发
	 */
	@Override
	protected boolean onHomeAsUp() {
		// Hides the soft keyboard from the search field before the screen closes, so it is not
		// left showing.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        if (imm.isActive()) {  
            imm.hideSoftInputFromWindow(query_edit.getWindowToken(), 0); 
        }  
		// Returning true tells the base class that the up action has been handled.
		finish();
		return true;
	}
	
	@Override  
    public void onBackPressed() {  
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
        if (imm.isActive()) {  
            imm.hideSoftInputFromWindow(query_edit.getWindowToken(), 0); 
        }  
		finish();
        // Back does more than close this screen: it also starts MainActivity.
        Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
    }
}
