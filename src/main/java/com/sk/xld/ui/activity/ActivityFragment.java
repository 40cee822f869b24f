/*
 * Shows three collapsible lists (the user's activities, the newest activities and nearby groups)
 * in a pull-to-refresh expandable list, loading each from the server with Volley. Expanding a
 * group, pulling, typing in the search box, resuming or returning from another screen sets
 * activity_index and calls loadData. loadData picks one of three loaders. Each loader stores its
 * page in activityMaps under the group's label and posts the group index to handler, which ends
 * the refresh and redraws the adapter. The adapter reads activityMaps directly. Only one group is
 * kept expanded at a time.
 */
package com.sk.xld.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.view.IphoneTreeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.AppConfig;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.ActivityResultData;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.base.EasyFragment;
import com.sk.xld.ui.message.RoomInfoActivity;
import com.sk.xld.util.ProgressDialogUtil;
import com.sk.xld.util.TimeUtils;
import com.sk.xld.util.ToastUtil;
import com.sk.xld.view.ClearEditText;
import com.sk.xld.volley.ArrayResult;
import com.sk.xld.volley.Result;
import com.sk.xld.volley.StringJsonArrayRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by MainActivity: onAttach casts the host, and the loaders and click handlers call
 * its request queue and detail screen.
 */
public class ActivityFragment extends EasyFragment {
	private Button btn_add_friend_action,btn_find_left;
	
	private LayoutInflater mInflater;
	private IphoneTreeViewAdapter adapter;
	private IphoneTreeView iphoneTreeView;
	private PullToRefreshExpandableListView mPullRefreshExLv;
	private ClearEditText mClearEditText;
	private ProgressDialog dialog;
	
	private MainActivity mainactivity;
	
	/**
	 * Keyed by the group labels in groups; a missing key means that group has not loaded yet, and
	 * the adapter then reports zero children for it.
	 */
	private Map<String,List<ActivityResultData>> activityMaps=new HashMap<String,List<ActivityResultData>>();
	
	/**
	 * Order matters: index 0, 1 and 2 select the loader in loadData, the icon in group_images and
	 * the message code the handler reacts to.
	 */
	private String []groups = {"我的活动","最新活动","附近群组"};
	/**
	 * Zero-based page numbers sent to the server for each group; they only advance on a pull that
	 * returned a full page and are reset to 0 by a refresh.
	 */
	private int my_page_index=0,new_page_index=0,nearby_group_page_index=0;
	/**
	 * Index of the group whose loader loadData runs; -1 means no group is selected, so loadData
	 * does nothing until a group is expanded or update or onActivityResult sets it to 0.
	 */
	private int activity_index=-1;
	/**
	 * is_pull is set by a pull gesture and cleared by a full refresh; it decides whether a full
	 * page moves the page index forward.
	 */
	private boolean is_search=false,is_pull=false;
	/**
	 * Trimmed search text, sent as the title or keyword filter by every loader.
	 */
	private String filter="";
	
	/**
	 * Request code passed to startActivityForResult when the create button opens CreateActivity.
	 */
	public static final int CREATE_ACTIVITY_REQUEST=1001;
	public static final int CREATE_ACTIVITY_OK_RESULT=1002;
	public static final int CREATE_ACTIVITY_FAIL_RESULT=1003;
	
	public static final int UPDATE_ACTIVITY_OK_RESULT=1004;
	public static final int UPDATE_ACTIVITY_FAIL_RESULT=1005;
	public static final int UPDATE_ACTIVITY_REQUEST=1006;
	
	
	/**
	 * Becomes true once a group has been expanded; before that, a pull is completed at once
	 * because there is nothing to reload.
	 */
	boolean is_expand=false;
	
	/**
	 * Starts true so the first onResume loads; update sets it again, so the next resume reloads
	 * once more.
	 */
	private boolean mNeedUpdate=true;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cast fails with ClassCastException if the fragment is attached to any other activity
		// type.
		mainactivity = (MainActivity)activity;
	}
	
	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_find;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		// Builds the views only when the layout is freshly inflated, so listeners are not
		// registered twice on a reused view.
		if (createView) {
			initView(savedInstanceState);
		}
	}	

	/**
	 * Switches to the user's activities and empties the other two lists, so stale newest and
	 * nearby data is not shown when those groups are opened again.
	 */
	public void update(){
		activity_index=0;
		activityMaps.put(groups[1], new ArrayList<ActivityResultData>());
		activityMaps.put(groups[2], new ArrayList<ActivityResultData>());
		loadData();
		// Set after loadData so the next onResume fetches the user's activities again.
		mNeedUpdate=true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loads at most once per update: the flag is cleared right after the request is queued.
		if(mNeedUpdate){
			loadData();
			mNeedUpdate=false;
		}
	}
	
	private void initView(Bundle savedInstanceState) {
			// The progress dialog is only dismissed here, in the request callbacks.
			dialog=ProgressDialogUtil.init(getActivity(), null, getString(R.string.please_wait));
	        btn_add_friend_action=(Button)findViewById(R.id.btn_add_friend_action);
	        btn_add_friend_action.setVisibility(View.GONE);
	        btn_find_left=(Button)findViewById(R.id.btn_find_left);
	        btn_find_left.setVisibility(View.GONE);
	        mPullRefreshExLv = (PullToRefreshExpandableListView)findViewById(R.id.prs_friend);
	        // Only pulling down from the top triggers refresh; there is no pull-up load.
	        mPullRefreshExLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	        mPullRefreshExLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<IphoneTreeView>() {
				@Override
				public void onRefresh(
						PullToRefreshBase<IphoneTreeView> refreshView) {
					// With no group expanded there is no request whose callback would end the
					// refresh, so the spinner is stopped here.
					if(!is_expand){
						 mPullRefreshExLv.onRefreshComplete();
					}
					// Full refresh: drops all cached lists and page numbers, then reloads only the
					// selected group; the other groups stay empty until they are expanded again.
					activityMaps.clear();
					adapter.notifyDataSetChanged();
					my_page_index=0;
					new_page_index=0;
					nearby_group_page_index=0;
					is_pull=false;
					loadData();
				}
			});
	        mPullRefreshExLv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<IphoneTreeView>() {
	            @Override
	            public void onPullEvent(PullToRefreshBase<IphoneTreeView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
	                	// Each pull event marks the load as a paging pull, so a full page will
	                	// move the selected group's page index forward.
	                	if(!is_expand){
                			mPullRefreshExLv.onRefreshComplete();
	                	}
	                	is_pull=true;
	                	loadData();
	            }
	        });
	        mInflater = LayoutInflater.from(getActivity());
	        
	        iphoneTreeView = mPullRefreshExLv.getRefreshableView();
	        //设置HeaderView
	        iphoneTreeView.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.list_head_view, iphoneTreeView, false));
	        // The default arrow is removed because getGroupView draws its own expanded and
	        // collapsed indicator.
	        iphoneTreeView.setGroupIndicator(null);
	        adapter=new IphoneTreeViewAdapter();
	        iphoneTreeView.setAdapter(adapter);
	        
	        iphoneTreeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
	            @Override
	            public void onGroupExpand(int groupPosition) {
	            	// Expanding a new group collapses the previously selected one and resets its
	            	// header status to 0, which keeps a single group open. On the first expansion
	            	// activity_index is -1, so collapseGroup gets -1 and status -1 is stored.
	            	if(activity_index!=groupPosition&&!is_search){
	            		iphoneTreeView.collapseGroup(activity_index);
	            		adapter.groupStatusMap.put(activity_index, 0);
	            		activity_index=groupPosition;
	            		is_expand=true;
	            		loadData();
	            	}
	            }
	        });
	        iphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

	            public boolean onChildClick(ExpandableListView groupView, View arg1,
	                    int groupPosition, int childPosition, long id) {
	            	// A row with a non-empty description is a nearby group and opens the room
	            	// screen by jid and id; any other row opens activity details, so its id must
	            	// parse as an integer or Integer.valueOf throws NumberFormatException.
	            	ActivityResultData activity=activityMaps.get(groups[groupPosition]).get(childPosition);
	            	if(activity.getDesc()!=null&& !activity.getDesc().isEmpty()){
	            		Intent intent = new Intent(getActivity(),
                                RoomInfoActivity.class);
	                    intent.putExtra("roomjid", activity.getJid());
	                    intent.putExtra("roomId", activity.getId());
	                    startActivity(intent);
	            	}else{
	            		((MainActivity) getActivity())
		                    .showActivityDetail(Integer.valueOf(activity.getId()));
	            	}
	                return true;
	            }
	        });
	        mClearEditText=(ClearEditText)findViewById(R.id.edt_search_friend);
	        // Hands the search field to MainActivity so the host can reach it.
	        mainactivity.activity_mClearEditText=mClearEditText;
	        mClearEditText.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before,
	                    int count) {
	            	// Every keystroke reloads the selected group with the new trimmed filter; no
	            	// request is sent while activity_index is -1.
	            	filter=mClearEditText.getText().toString().trim();
	            	loadData();
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {

	            }

	            @Override
	            public void afterTextChanged(Editable s) {
	            }
	            
	        });
	}
	/**
	 * Bundles one activity with the views of its row while getChildView fills them.
	 */
	private class ViewHolder {
		ActivityResultData activity;
		ImageView img_activity_coverurl;
		TextView txt_activity_title;
		TextView txt_activity_time;
		TextView txt_activity_address;
		TextView txt_activity_tags;
		TextView txt_activity_usernum;
	}
	
	/**
	 * 得到我的所有活动数据
	 */
	private void getMyAllActivityData() {
		// A user with an empty id gets no request; the list holds only the id "0" placeholder that
		// getChildView draws as the create button.
		if(MyApplication.getInstance().mUser.getUserId().isEmpty()){
			List<ActivityResultData> result=new ArrayList<ActivityResultData>();
			ActivityResultData activity=new ActivityResultData();
			activity.setId("0");
			result.add(0,activity);
			activityMaps.put(groups[0], result);
			handler.sendEmptyMessage(0);
		}else{
		HashMap<String, String> params=new HashMap<String, String>();
   	 	params.put("userId", MyApplication.getInstance().mUser.getUserId());
   	 	// Pages hold 50 items; the placeholder added below makes a full page 51 rows.
   	 	params.put("pageSize","50");
   	 	params.put("pageIndex",my_page_index+"");
   	 	params.put("title", filter);
   	 	StringJsonArrayRequest<ActivityResultData> req = new StringJsonArrayRequest<ActivityResultData>(AppConfig.get_user_activity_list, 
   			  new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                		// Network failure shows a toast, stops the pull spinner and dismisses the
                		// dialog; the cached list is left unchanged.
                		ToastUtil.showErrorNet(getActivity());
                		mPullRefreshExLv.onRefreshComplete();
                		ProgressDialogUtil.dismiss(dialog);
                 }
             }, new StringJsonArrayRequest.Listener<ActivityResultData>() {
                 @Override
                 public void onResponse(ArrayResult<ActivityResultData> result) {
                	 	ProgressDialogUtil.dismiss(dialog);
                		// defaultParser judges success; its third argument is true in all three
                		// loaders.
                		boolean succ = Result.defaultParser(getActivity(), result, true);
                		mPullRefreshExLv.onRefreshComplete();
                		if(succ){
                			// A placeholder with id "0" is inserted at position 0 so the first row
                			// of "my activities" is always the create button; a full page is 50
                			// server items plus the placeholder.
                			ActivityResultData activity=new ActivityResultData();
                    		activity.setId("0");
                			result.getData().add(0,activity);
                			// Example: a pull that returns 50 server rows gives 51 with the
                			// placeholder, so the next pull asks for page my_page_index+1. A
                			// shorter page leaves the index unchanged.
                			if(is_pull&&result.getData().size()==51){
                				my_page_index++;
                			}
                			// Replaces rather than appends, so the group shows only the latest
                			// page.
                			activityMaps.put(groups[0], result.getData());
                			// Message 0 makes the handler expand group 0 as well as redraw.
                			handler.sendEmptyMessage(0);
                		}else{
                			ToastUtil.showToast(getActivity(), "获取活动数据失败！");
                		}
                 }
             }, ActivityResultData.class, params);
   	 	((MainActivity) getActivity()).addDefaultRequest(req);
   	 } 
	}
	
	/**
	 * 得到所有最新活动
	 */
	private void getAllNewActivityData() {
		// Without a user id no request is made; message -1 only ends the refresh and redraws.
		if(MyApplication.getInstance().mUser.getUserId().isEmpty()){
			handler.sendEmptyMessage(-1);
		}else{
		HashMap<String, String> params=new HashMap<String, String>();
   	 	params.put("pageSize","50");
   	 	params.put("pageIndex",new_page_index+"");
   	 	params.put("title", filter);
   	 	StringJsonArrayRequest<ActivityResultData> req = new StringJsonArrayRequest<ActivityResultData>(AppConfig.get_new_activity_list, 
   			  new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                		ToastUtil.showErrorNet(getActivity());
                		mPullRefreshExLv.onRefreshComplete();
                		ProgressDialogUtil.dismiss(dialog);
                 }
             }, new StringJsonArrayRequest.Listener<ActivityResultData>() {
                 @Override
                 public void onResponse(ArrayResult<ActivityResultData> result) {
                	 	boolean succ = Result.defaultParser(getActivity(), result, true);
                		mPullRefreshExLv.onRefreshComplete();
                		ProgressDialogUtil.dismiss(dialog);
                		if(succ){
                			// No placeholder is added here, so a full page is exactly 50 rows.
                			if(is_pull&&result.getData().size()==50){
                				new_page_index++;
                			}
                			activityMaps.put(groups[1], result.getData());
                			handler.sendEmptyMessage(1);
                		}else{
                			ToastUtil.showToast(getActivity(), "获取活动数据失败！");
                		}
                 }
             }, ActivityResultData.class, params);
   	 	((MainActivity) getActivity()).addDefaultRequest(req);
   	 } 
	}
	
	private void getNearbyGroupData() {
		if(MyApplication.getInstance().mUser.getUserId().isEmpty()){
			handler.sendEmptyMessage(-1);
		}else{
		HashMap<String, String> params=new HashMap<String, String>();
   	 	params.put("pageSize","50");
   	 	params.put("pageIndex",nearby_group_page_index+"");
		// The nearby search sends the filter as keyword, and the location helper's current
		// coordinates and the session token.
		params.put("keyword",filter);
		params.put("longitude",String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLongitude()));
		params.put("latitude",String.valueOf(MyApplication.getInstance().getBdLocationHelper().getLatitude()));
		params.put("access_token", MyApplication.getInstance().getmToken());
   	 	// The endpoint comes from the host's config object rather than AppConfig.
   	 	StringJsonArrayRequest<ActivityResultData> req = new StringJsonArrayRequest<ActivityResultData>(mainactivity.mConfig.NEARBY_ROOM, 
   			  new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError error) {
                		ProgressDialogUtil.dismiss(dialog);	
	                	mPullRefreshExLv.onRefreshComplete();
                 		ToastUtil.showErrorNet(getActivity());
                 		ProgressDialogUtil.dismiss(dialog);
                 }
             }, new StringJsonArrayRequest.Listener<ActivityResultData>() {
                 @Override
                 public void onResponse(ArrayResult<ActivityResultData> result) {
                	 	ProgressDialogUtil.dismiss(dialog);
                		boolean succ = Result.defaultParser(getActivity(), result, true);
                		mPullRefreshExLv.onRefreshComplete();
                		if(succ){
                			// Same paging rule as the newest list: only a full page of 50 advances
                			// the index.
                			if(is_pull&&result.getData().size()==50){
                				nearby_group_page_index++;
                			}
                			activityMaps.put(groups[2], result.getData());
                			handler.sendEmptyMessage(2);
                		}else{
                			ToastUtil.showToast(getActivity(), "获取活动数据失败！");
                		}
                 }
             }, ActivityResultData.class, params);
   	 	((MainActivity) getActivity()).addDefaultRequest(req);
   	 } 
	}
	 
	/**
	 * Dispatches on activity_index; any value outside 0 to 2, such as the initial -1, sends
	 * nothing.
	 */
	private void loadData(){
		switch (activity_index) {
		case 0:
			getMyAllActivityData();
			break;
		case 1:
			getAllNewActivityData();
			break;
		case 2:
			getNearbyGroupData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads activityMaps and groups from the fragment, so the two arrays and the map must stay in
	 * step; it also feeds the pinned header shown by IphoneTreeView.
	 */
	public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter{
		/**
		 * Indexed by group position, in the same order as groups.
		 */
		private Integer[]group_images=new Integer[] {
	            R.drawable.my_activity_icon,
	            R.drawable.new_activity_icon,
	            R.drawable.group_icon,
	        };
	        
		/**
		 * Header status per group position, written by header clicks and by the fragment;
		 * positions never written read back as 0.
		 */
		public HashMap<Integer,Integer> groupStatusMap = new HashMap<Integer,Integer>();
	        
		@SuppressLint("UseSparseArrays") 
		public IphoneTreeViewAdapter() {
	            
		}
	    //子元素绑定器
		public Object getChild(int groupPosition, int childPosition) {
			return activityMaps.get(groups[groupPosition]).get(childPosition);
		}
	
		public long getChildId(int groupPosition, int childPosition) {
			// Child and group ids are their positions, which hasStableIds reports as stable.
			return childPosition;
		}
	    //子元素数量
		public int getChildrenCount(int groupPosition) {
			// A group whose list has not loaded yet counts as having no children instead of
			// failing on a null list.
			return activityMaps.get(groups[groupPosition])==null?0:activityMaps.get(groups[groupPosition]).size();
		}
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}
		
		//父元素长度
		public int getGroupCount() {
			return groups.length;
		}
		
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}
		
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		public boolean hasStableIds() {
			return true;
		}

		//子元素绑定到View
		@SuppressLint("InflateParams") 
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Chooses one of three row layouts: a nearby-group row when the description is
			// non-empty, the create button for the id "0" placeholder, and an activity card
			// otherwise. A fresh view is inflated each time; convertView is not reused.
			ActivityResultData activitydata=activityMaps.get(groups[groupPosition]).get(childPosition);
			View view;
			if(activitydata.getDesc()!=null&&!activitydata.getDesc().isEmpty()){
	            view =LayoutInflater.from(getActivity()).inflate(R.layout.query_group_friend_item_layout, null);
	        	ImageView avatar_img=(ImageView)view.findViewById(R.id.chat_head_iv);
	        	TextView query_desc=(TextView)view.findViewById(R.id.txt_query_desc);
	        	query_desc.setText(activitydata.getDesc());
	    		TextView friend_group_name=(TextView)view.findViewById(R.id.txt_friend_group_name);
	    		friend_group_name.setText(activitydata.getName());
	    		ImageLoader.getInstance().displayImage(activitydata.getAvatarurl(),
	    				avatar_img, MyApplication.mAvatarNormalImageOptions);
	    		
	    		// Zero stands for an unknown position on either side; the distance is only
	    		// computed when all four coordinates are non-zero.
	    		double latitude=0,longitude=0,latitude_end=0,longitude_end=0;
	    		if(activitydata!=null&&activitydata.getLoc()!=null){
	    			latitude=activitydata.getLoc().getLat();
	    			longitude=activitydata.getLoc().getLng();
	    		}
	    		if(MyApplication.getInstance().getBdLocationHelper().getLatitude()!=0&&MyApplication.getInstance().getBdLocationHelper().getLongitude()!=0){
	    			latitude_end=MyApplication.getInstance().getBdLocationHelper().getLatitude();
	    			longitude_end=MyApplication.getInstance().getBdLocationHelper().getLongitude();
	    		}
	            TextView query_location=(TextView)view.findViewById(R.id.txt_query_location);
	            query_location.setVisibility(View.VISIBLE);
    			if(latitude!=0&&longitude!=0&&latitude_end!=0&&longitude_end!=0){
    				LatLng point_start=new LatLng(latitude,longitude);
    				LatLng point_end=new LatLng(latitude_end,longitude_end);
    				double distance=DistanceUtil.getDistance(point_start,point_end);
    				// DistanceUtil returns metres; ".##" keeps at most two decimals, so 1234.5678
    				// shows as "1234.57" and 0.5 as ".5".
    				DecimalFormat df=new DecimalFormat(".##");
    				String value=df.format(distance);
	            query_location.setText("距离 "+value+" 米");
    			}else{
    				query_location.setText("该群未公开位置信息");
    			}
	        }else if(activitydata.getId().equals("0")){
	        	// Placeholder row: the button opens CreateActivity for a result only if
	        	// LoginHelper accepts the current user.
	        	view=mInflater.inflate(R.layout.friend_item_button_layout, parent, false);
				Button create_activity=(Button)view.findViewById(R.id.btn_create_group);
				create_activity.setText(R.string.create_action);
				create_activity.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(LoginHelper.isUserValidation(MyApplication.getInstance().getmUser())){
							Intent intent=new Intent(getActivity(),CreateActivity.class);
        					startActivityForResult(intent, CREATE_ACTIVITY_REQUEST);
        				}
					}
				});
			}else{
				view=mInflater.inflate(R.layout.action_item_layout, parent, false);
				ViewHolder views = new ViewHolder();
				views.activity=activitydata;
				views.img_activity_coverurl=(ImageView)view.findViewById(R.id.img_activity_coverurl);
				views.txt_activity_title=(TextView)view.findViewById(R.id.txt_activity_title);
				views.txt_activity_time=(TextView)view.findViewById(R.id.txt_activity_time);
				views.txt_activity_address=(TextView)view.findViewById(R.id.txt_activity_address);
				views.txt_activity_tags=(TextView)view.findViewById(R.id.txt_activity_tags);
				views.txt_activity_usernum=(TextView)view.findViewById(R.id.txt_activity_usernum);
				
				ImageLoader.getInstance().displayImage(views.activity.getCoverurl(),views.img_activity_coverurl,MyApplication.mHomeImageOptions);
				views.txt_activity_title.setText(views.activity.getTitle());
				// Server times are in seconds and are multiplied by 1000 for the millisecond-based
				// TimeUtils calls; 1700000000 becomes 1700000000000.
				long start_=views.activity.getStarttime()*1000L;
				long end_=views.activity.getEndtime()*1000L;
				String starttime_short=TimeUtils.s_long_2_str(start_);
				String endtime_short=TimeUtils.s_long_2_str(end_);
				// If start and end format to the same string with s_long_2_str, one date and
				// weekday are shown with the time range; otherwise both ends get their own date
				// and weekday.
				if(starttime_short.equals(endtime_short)){
					String week=TimeUtils.getWeekOfDate(new Date(start_));
					String start_h_m=TimeUtils.getSimpleTime(TimeUtils.f_long_2_str(start_));
					String end_h_m=TimeUtils.getSimpleTime(TimeUtils.f_long_2_str(end_));
					starttime_short=TimeUtils.ss_long_2_str(start_);
					views.txt_activity_time.setText(views.activity.getAddress()+" | "+starttime_short+week+start_h_m+"-"+end_h_m);
				}else{
					String start_week=TimeUtils.getWeekOfDate(new Date(start_));
					String end_week=TimeUtils.getWeekOfDate(new Date(end_));
					String start_h_m=TimeUtils.getSimpleTime(TimeUtils.f_long_2_str(start_));
					String end_h_m=TimeUtils.getSimpleTime(TimeUtils.f_long_2_str(end_));
					starttime_short=TimeUtils.ss_long_2_str(start_);
					endtime_short=TimeUtils.ss_long_2_str(end_);
					views.txt_activity_time.setText(views.activity.getAddress()+" | "+starttime_short+start_week+start_h_m+"-"+endtime_short+end_week+end_h_m);
				}
				views.txt_activity_address.setText(views.activity.getAddress());
				if(views.activity.getTags()!=null&&!views.activity.getTags().isEmpty()){
					// Tags are separated by spaces and shown one per line; the view is only made
					// visible when tags exist.
					views.txt_activity_tags.setText(views.activity.getTags().replace(" ","\n"));
					views.txt_activity_tags.setVisibility(View.VISIBLE);
				}
				views.txt_activity_usernum.setText(views.activity.getUsernum()+"人想找人同去");
			}
			return view;
			}
	
		
		@SuppressLint("InflateParams") 
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group headers reuse convertView, unlike child rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_group_view, null);
			}
			TextView groupName = (TextView)convertView.findViewById(R.id.group_name);
			groupName.setText(groups[groupPosition]);
			
			ImageView group_icon = (ImageView)convertView.findViewById(R.id.group_icon);
			group_icon.setImageResource(group_images[groupPosition]);
				
			ImageView indicator = (ImageView)convertView.findViewById(R.id.group_indicator);
			if( isExpanded ){
				indicator.setImageResource(R.drawable.down_arrow);
			}else{
				indicator.setImageResource(R.drawable.item_right_icon);
			}
			return convertView;
		}
		
		/**
		 * Tells IphoneTreeView how to draw the pinned header: 2 when the position is the group's
		 * last child, so the next header can push it away; 0 for a collapsed group's own header,
		 * so nothing is pinned; 1 otherwise.
		 */
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			final int childCount = getChildrenCount(groupPosition);
	        if (childPosition == childCount - 1) {
	            return 2;
	        } else if (childPosition == -1
	                && !iphoneTreeView.isGroupExpanded(groupPosition)) {
	            return 0;
	        } else {
	            return 1;
	        }
		}
	        
		/**
		 * Sets the pinned header's label and icon to those of the group under it.
		 */
		public void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			((TextView) header.findViewById(R.id.group_name))
	    		.setText(groups[groupPosition]);
			ImageView head_icon=(ImageView)header.findViewById(R.id.head_icon);
			head_icon.setImageResource(group_images[groupPosition]);
		}
	
		/**
		 * Records a header click status so getHeadViewClickStatus can return it later.
		 */
		public void onHeadViewClick(int groupPosition, int status) {
			groupStatusMap.put(groupPosition, status);
		}
	
		public int getHeadViewClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
	            return groupStatusMap.get(groupPosition);
	        } else {
	            return 0;
	        }
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning screen, whatever the request and result codes, switches to and reloads the
		// user's activities.
		activity_index=0;
		loadData();
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// Runs on the main thread for every loader message, including -1, so the spinner
			// always stops and the adapter redraws.
			mPullRefreshExLv.onRefreshComplete();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			// Only the user's activities are opened by the handler; their header status is set to
			// 1 to match the expanded state.
			if(msg.what==0){
				iphoneTreeView.expandGroup(0);
				adapter.groupStatusMap.put(0, 1);
			}
		}
	};
	
}
