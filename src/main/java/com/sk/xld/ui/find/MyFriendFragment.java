/*
 * Shows the signed-in user's rooms and contacts as two expandable sections of a pull-to-refresh
 * tree list, with a search box that filters both sections by nickname or show name. loadData reads
 * both lists from FriendDao on a worker thread and posts two maps to handler, which swaps them in
 * on the UI thread. searchFriendMaps keeps the unfiltered lists, while friendMaps holds what
 * IphoneTreeViewAdapter draws. Both maps are keyed by the entries of groups, so a group index
 * picks its list through that array. The text watcher rebuilds friendMaps from searchFriendMaps on
 * each keystroke, and a child click opens a chat, profile or new-friends screen depending on the
 * section and the user id.
 */
package com.sk.xld.ui.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.view.IphoneTreeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.MyApplication;
import com.sk.xld.R;
import com.sk.xld.bean.Friend;
import com.sk.xld.broadcast.MsgBroadcast;
import com.sk.xld.db.dao.FriendDao;
import com.sk.xld.helper.AvatarHelper;
import com.sk.xld.helper.LoginHelper;
import com.sk.xld.ui.CreateGroupActivity;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.base.EasyFragment;
import com.sk.xld.ui.circle.BasicInfoActivity;
import com.sk.xld.ui.message.ChatActivity;
import com.sk.xld.ui.message.MucChatActivity;
import com.sk.xld.ui.message.NewFriendActivity;
import com.sk.xld.util.ViewHolder;
import com.sk.xld.view.ClearEditText;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendFragment extends EasyFragment {
	private PullToRefreshExpandableListView mPullRefreshExLv;
	private IphoneTreeView iphoneTreeView;
	private IphoneTreeViewAdapter adapter;
	private LayoutInflater mInflater;
	private ClearEditText mClearEditText;
	/**
	 * Lists the adapter currently draws, keyed by section title. handler replaces the whole map
	 * after each load, and the search watcher rebuilds it.
	 */
	private Map<String, List<Friend>> friendMaps = new HashMap<String, List<Friend>>();
	/**
	 * Unfiltered lists from the last load, kept so the search box can filter again without reading
	 * the database.
	 */
	private Map<String, List<Friend>> searchFriendMaps = new HashMap<String, List<Friend>>();
	/**
	 * Section titles in display order: index 0 holds rooms and index 1 holds contacts. The adapter
	 * maps group positions to map keys through this array.
	 */
	private String[] groups = { "群组", "好友" };
	private MainActivity mainactivity;
	/**
	 * Trimmed search text. loadData reads it on its worker thread, so a refresh keeps the current
	 * filter applied.
	 */
	String filter = "";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if any other activity hosts this fragment. The
		// reference is used to hand the search box to the activity.
		this.mainactivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private boolean mNeedUpdate = true;

	/**
	 * Reloads both lists in the background, and the list redraws when handler receives the result.
	 */
	public void update() {
		loadData();
		mNeedUpdate = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so rooms or contacts changed on other screens appear when the
		// user returns.
		loadData();

	}

	@Override
	protected int inflateLayoutId() {
		return R.layout.fragment_find;
	}

	@Override
	protected void onCreateView(Bundle savedInstanceState, boolean createView) {
		if (createView) {
			initView(savedInstanceState);
		}
	}

	Button btn_add_friend_action;

	private void initView(Bundle savedInstanceState) {
		btn_add_friend_action = (Button) findViewById(R.id.btn_add_friend_action);
		btn_add_friend_action.setVisibility(View.VISIBLE);
		btn_add_friend_action.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),
						QueryFriendAndGroupActivity.class));
			}
		});
		mPullRefreshExLv = (PullToRefreshExpandableListView) findViewById(R.id.prs_friend);
		// Pulling works from the top only. Each pull calls loadData, and its handler ends the
		// refresh indicator.
		mPullRefreshExLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		iphoneTreeView = mPullRefreshExLv.getRefreshableView();
		mInflater = LayoutInflater.from(getActivity());
		// Pinned header drawn by IphoneTreeView over the list. The adapter's getTreeHeaderState
		// and configureTreeHeader fill it for the section at the top.
		iphoneTreeView.setHeaderView(getActivity().getLayoutInflater().inflate(
				R.layout.list_head_view, iphoneTreeView, false));
		// 不显示group自带的箭头
		iphoneTreeView.setGroupIndicator(null);
		adapter = new IphoneTreeViewAdapter();
		iphoneTreeView.setAdapter(adapter);
		mPullRefreshExLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<IphoneTreeView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<IphoneTreeView> refreshView) {
						loadData();
					}
				});

		iphoneTreeView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Reads from friendMaps, the filtered lists, so childPosition matches the
						// visible row even while a search is active.
						Friend friend = friendMaps.get(groups[groupPosition])
								.get(childPosition);
						Intent intent = null;
						switch (groupPosition) {
						case 0:
							// Entries with roomFlag 0 open nothing. The message-count reset and
							// UI-update broadcasts below still fire for every click in this
							// section.
							if (friend.getRoomFlag() != 0) {
								intent = new Intent(getActivity(),
										MucChatActivity.class);
								intent.putExtra("userId", friend.getUserId());
								intent.putExtra("nickName",
										friend.getNickName());
								intent.putExtra("isGroupChat", true);
							}
							MsgBroadcast
									.broadcastMsgNumReset(getActivity());
							MsgBroadcast.broadcastMsgUiUpdate(
									getActivity());
							break;
						case 1:
							// Two fixed user ids are routed specially: one opens the new-friends
							// list, and the other opens a chat that carries the whole Friend.
							// Every other contact opens its profile.
							if (friend.getUserId().equals("10001")) {
								intent = new Intent(getActivity(),
										NewFriendActivity.class);
							} else if (friend.getUserId().equals(
									"10000")) {
								intent = new Intent(getActivity(),
										ChatActivity.class);
								intent.putExtra("friend", friend);
							} else {
								intent = new Intent(getActivity(),
										BasicInfoActivity.class);
								intent.putExtra("userId",
										friend.getUserId());
							}
							break;
						case 2:
							intent = new Intent(getActivity(),
									BasicInfoActivity.class);
							intent.putExtra("userId", friend.getUserId());
							break;
						}
						// Returning true marks the click as handled even when no screen was
						// opened.
						if (intent != null) {
							startActivity(intent);
						}
						return true;
					}
				});

		mClearEditText = (ClearEditText) findViewById(R.id.edt_search_friend);
		// Hands the search box to MainActivity through that activity's public field.
		mainactivity.friend_ClearEditText = mClearEditText;

		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Trimmed, so a query made only of spaces counts as empty.
				filter = mClearEditText.getText().toString().trim();
				// friendMaps is emptied first, and one of the branches below then refills it from
				// searchFriendMaps.
				friendMaps.clear();
				// With an empty query, the unfiltered lists come back and both sections collapse.
				// Status 0 is recorded for each section so the pinned header matches the collapsed
				// state.
				if (TextUtils.isEmpty(filter)) {
					for (int i = 0; i < groups.length; i++) {
						friendMaps.put(groups[i], searchFriendMaps
								.get(groups[i]));
					}
					adapter.notifyDataSetChanged();
					for (int i = 0; i < groups.length; i++) {
						iphoneTreeView.collapseGroup(i);
						adapter.groupStatusMap.put(i, 0);
					}
				} else {
					// With a non-empty query, only entries whose nickname or show name contains
					// the text are kept. A fresh _id 0 entry goes to index 0 of the room results
					// so the create-group row stays first.
					List<Friend> rooms = searchFriendMaps.get(groups[0]);
					List<Friend> roomTemps = new ArrayList<Friend>();

					if (rooms != null) {
						Friend friend = new Friend();
						friend.set_id(0);
						roomTemps.add(0, friend);

						if (TextUtils.isEmpty(filter)) {
							friendMaps.put(groups[0], rooms);
						} else {
							for (int i = 0; i < rooms.size(); i++) {
								String mucnickname = rooms.get(i)
										.getNickName();
								String mucshowname = rooms.get(i)
										.getShowName();
								if (mucnickname.contains(filter)
										| mucshowname.contains(filter)) {
									roomTemps.add(rooms.get(i));
								}
							}
							friendMaps.put(groups[0], roomTemps);
						}
						List<Friend> friends = searchFriendMaps
								.get(groups[1]);
						List<Friend> friendsTemps = new ArrayList<Friend>();
						if (TextUtils.isEmpty(filter)) {
							friendMaps.put(groups[1], friends);
						} else {
							// contains is case-sensitive. For example, the query "an" keeps a
							// contact named "Nan" but not one named "Anna".
							for (int j = 0; j < friends.size(); j++) {
								String nickname = friends.get(j).getNickName();
								String showName = friends.get(j).getShowName();
								if (nickname.contains(filter)
										| showName.contains(filter)) {
									friendsTemps.add(friends.get(j));
								}
							}
							friendMaps.put(groups[1], friendsTemps);

						}
						adapter.notifyDataSetChanged();

						// Expands both sections so the matches are visible. Status 1 is recorded
						// only for sections with at least one result.
						for (int i = 0; i < groups.length; i++) {
							iphoneTreeView.expandGroup(i);
							if (friendMaps.get(groups[i]).size() > 0) {
								adapter.groupStatusMap.put(i, 1);
							}
						}
					}
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void loadData() {
		// Each call starts a new thread. Overlapping loads can finish in any order, and the maps
		// from whichever message is handled last stay in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread and fills new maps; the handler puts them in place of the
				// ones the adapter reads, on the UI thread, and notifies it.
				final Map<String, List<Friend>> searchFriendMaps = new HashMap<String, List<Friend>>();
				final Map<String, List<Friend>> friendMaps = new HashMap<String, List<Friend>>();

				// Rooms and contacts are loaded for the current user id. The same list objects go
				// into searchFriendMaps and also into friendMaps when no filter is set.
				List<Friend> rooms = FriendDao.getInstance().getAllRooms(
						MyApplication.getInstance().mUser.getUserId());
				List<Friend> roomsTemps = new ArrayList<Friend>();
				searchFriendMaps.put(groups[0], rooms);

				// placeholder entry with id 0 renders as the "create group" button row
				if (rooms != null) {
					Friend friend = new Friend();
					friend.set_id(0);
					roomsTemps.add(0, friend);
					// Also prepended to rooms itself, which searchFriendMaps already holds, so
					// clearing the search restores a list that starts with this entry.
					rooms.add(0, friend);
				}
				// filter is read on the worker thread, so a refresh during a search returns lists
				// that are already filtered.
				if (TextUtils.isEmpty(filter)) {
					friendMaps.put(groups[0], rooms);
				} else {
					for (int i = 0; i < rooms.size(); i++) {
						String mucnickname = rooms.get(i).getNickName();
						String mucshowname = rooms.get(i).getShowName();
						if (mucnickname.contains(filter)
								| mucshowname.contains(filter)) {
							roomsTemps.add(rooms.get(i));
						}
					}
					friendMaps.put(groups[0], roomsTemps);
				}

				List<Friend> friends = FriendDao.getInstance().getAllContacts(
						MyApplication.getInstance().mUser.getUserId());
				List<Friend> friendsTemps = new ArrayList<Friend>();
				searchFriendMaps.put(groups[1], friends);

				if (TextUtils.isEmpty(filter)) {
					friendMaps.put(groups[1], friends);
				} else {
					for (int i = 0; i < friends.size(); i++) {
						String nickname = friends.get(i).getNickName();
						String showName = friends.get(i).getShowName();
						if (nickname.contains(filter) | showName.contains(filter)) {
							friendsTemps.add(friends.get(i));
						}
					}
					friendMaps.put(groups[1], friendsTemps);
				}

				// Both maps travel in one Object[]: index 0 holds the unfiltered map and index 1
				// the visible one. handleMessage unpacks them in that order.
				handler.obtainMessage(0, new Object[] { searchFriendMaps, friendMaps }).sendToTarget();
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Replaces the field references instead of merging, so the adapter reads the new lists
			// at once. This runs on the looper of the thread that built the fragment, because the
			// Handler was created without an explicit looper.
			searchFriendMaps = (Map<String, List<Friend>>) ((Object[]) msg.obj)[0];
			friendMaps = (Map<String, List<Friend>>) ((Object[]) msg.obj)[1];
			// A load can finish before initView has run, so both views are checked for null before
			// use.
			if (null != mPullRefreshExLv) {
				mPullRefreshExLv.onRefreshComplete();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	public class IphoneTreeViewAdapter extends BaseExpandableListAdapter
			implements IphoneTreeView.IphoneTreeHeaderAdapter {
		/**
		 * Section icons, indexed the same way as groups.
		 */
		private Integer[] group_images = { R.drawable.group_icon,
				R.drawable.hail_fellow_icon };

		@SuppressLint("UseSparseArrays")
		public IphoneTreeViewAdapter() {
		}

		/**
		 * Header click status for each section, keyed by group position. A section with no
		 * recorded status reports 0.
		 */
		public HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Resolves the section through groups, the same lookup that getChildView and the click
			// listener use.
			return friendMaps.get(groups[groupPosition]).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A section whose list has not loaded yet counts as empty, so the call does not fail.
			if (friendMaps.get(groups[groupPosition]) != null) {
				return friendMaps.get(groups[groupPosition]).size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			final View row;
			// Positions beyond the known sections get a blank contact row.
			if (groupPosition >= groups.length) {
				row = mInflater.inflate(R.layout.row_sort_friend, parent, false);
			} else {
				Friend friend = friendMaps.get(groups[groupPosition]).get(
						childPosition);
				// _id 0 marks the entry prepended by loadData and by the search watcher. It
				// renders as a create-group button instead of a contact row.
				if (friend.get_id() == 0) {
					row = mInflater.inflate(R.layout.friend_item_button_layout,
							parent, false);
					final Button create_group = (Button) row
							.findViewById(R.id.btn_create_group);
					create_group.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The create-group screen opens only when LoginHelper accepts the
							// current user.
							if (LoginHelper
									.isUserValidation(MyApplication.getInstance()
											.getmUser())) {
								startActivity(new Intent(getActivity(),
										CreateGroupActivity.class));
							}
						}
					});
					return row;
				} else {
					// A new row is inflated every time and convertView is ignored, so the badge
					// visibility set below never carries over from another friend.
					row = mInflater.inflate(R.layout.row_sort_friend, parent, false);
					final ImageView avatar_img = ViewHolder.get(row,
							R.id.avatar_img);
					final TextView nick_name_tv = ViewHolder.get(row,
							R.id.nick_name_tv);
					TextView txt_user_state = ViewHolder.get(row,
							R.id.txt_user_state);
					// Login state 1 shows the online label in gray, and any other value shows the
					// offline label.
					if (friend.getLogin_state() == 1) {
						txt_user_state.setText(Html
								.fromHtml("<font color='gray'>[在线]</font>"));
					} else {
						txt_user_state.setText("[离线]");
					}
					final TextView des_tv = ViewHolder.get(row, R.id.des_tv);
					// roomFlag 0 takes the contact path with a distance line. Other values show
					// the room avatar and description.
					if (friend.getRoomFlag() == 0) {
						if (friend.getUserId().equals("10000")) {
							avatar_img.setImageResource(R.drawable.im_notice);
						} else if (friend.getUserId().equals("10001")) {
							avatar_img.setImageResource(R.drawable.im_new_friends);
						} else {
							double latitude = 0;
							double longitude = 0;
							double latitude_end = 0;
							double longitude_end = 0;
							// A coordinate of exactly 0 means unknown, both for the friend's
							// stored position and for the device's fix. Empty strings leave the
							// friend's values at 0, and any zero gives the no-location text.
							if (!friend.getToLat().isEmpty()
									&& !friend.getToLng().isEmpty()) {
								latitude = Double.valueOf(friend.getToLat());
								longitude = Double.valueOf(friend.getToLng());
							}
							if (MyApplication.getInstance().getBdLocationHelper()
									.getLatitude() != 0
									&& MyApplication.getInstance()
											.getBdLocationHelper().getLongitude() != 0) {
								latitude_end = MyApplication.getInstance()
										.getBdLocationHelper().getLatitude();
								longitude_end = MyApplication.getInstance()
										.getBdLocationHelper().getLongitude();
							}
							if (latitude != 0 && longitude != 0
									&& latitude_end != 0 && longitude_end != 0) {
								LatLng point_start = new LatLng(latitude,
										longitude);
								LatLng point_end = new LatLng(latitude_end,
										longitude_end);
								double distance = DistanceUtil.getDistance(
										point_start, point_end);
								// Under 1000 m the distance shows in metres, otherwise in
								// kilometres, with at most two decimals from ".##". For example,
								// 1234.5 m becomes 1.2345 and shows as "1.23km", while 850.0 m
								// shows as "850m".
								if (distance < 1000) {
									DecimalFormat df = new DecimalFormat(".##");
									String value = df.format(distance);
									des_tv.setText(friend.getLocAddr() + " "
											+ "距离" + " " + value + "m");
								} else {
									DecimalFormat df = new DecimalFormat(".##");
									String value = df.format(distance / 1000);
									des_tv.setText(friend.getLocAddr() + " "
											+ "距离" + " " + value + "km");
								}
							} else {
								des_tv.setText("该好友未公开位置信息");
							}
							AvatarHelper.getInstance().displayAvatar(
									friend.getUserId(), avatar_img, true);
						}
					} else {
						// A room without an avatar URL falls back to its creator's avatar.
						if (TextUtils.isEmpty(friend.getAvatarurl())) {
							AvatarHelper.getInstance().displayAvatar(
									friend.getRoomCreateUserId(), avatar_img, true);
						} else {
							ImageLoader.getInstance().displayImage(
									friend.getAvatarurl(), avatar_img,
									MyApplication.mAvatarRoundImageOptions);
						}

						txt_user_state.setText("");
						if (des_tv != null) {
							des_tv.setText(friend.getDescription());
						}
					}
					// A remark name takes precedence over the nickname, and a positive member
					// count is prefixed. For example, 12 members and the name "Trip" show as
					// "(12)Trip".
					String name = friend.getRemarkName();
					if (TextUtils.isEmpty(name)) {
						name = friend.getNickName();
					}
					if (nick_name_tv != null) {
						if (friend.getUserSize() > 0) {
							nick_name_tv.setText("(" + friend.getUserSize()
									+ ")" + name);
						} else {
							nick_name_tv.setText(name);
						}
					}

					// Each flag equal to 1 reveals its badge image. Other values leave the
					// layout's default visibility.
					if (friend.getIsbmenber() == 1) {
						ImageView img_hk = (ImageView) row
								.findViewById(R.id.img_hk);
						img_hk.setVisibility(View.VISIBLE);
					}

					if (friend.getIsguide() == 1) {
						ImageView img_xd = (ImageView) row
								.findViewById(R.id.img_xd);
						img_xd.setVisibility(View.VISIBLE);
					}

					if (friend.getIstraveler() == 1) {
						ImageView img_lxtyj = (ImageView) row
								.findViewById(R.id.img_lxtyj);
						img_lxtyj.setVisibility(View.VISIBLE);
					}
					return row;
				}
			}
			// Reached only for positions past the sections, because the other branches return
			// earlier.
			return row;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group headers reuse convertView, unlike child rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_group_view, null);
			}
			final TextView groupName = (TextView) convertView
					.findViewById(R.id.group_name);
			groupName.setText(groups[groupPosition]);
			final ImageView group_icon = (ImageView) convertView
					.findViewById(R.id.group_icon);
			group_icon.setImageResource(group_images[groupPosition]);
			final ImageView indicator = (ImageView) convertView
					.findViewById(R.id.group_indicator);
			// This arrow stands in for the group indicator that initView turned off.
			if (isExpanded) {
				indicator.setImageResource(R.drawable.down_arrow);
			} else {
				indicator.setImageResource(R.drawable.item_right_icon);
			}
			return convertView;
		}

		/**
		 * With 5 children, child 4 returns 2, a child at position -1 under a collapsed group
		 * returns 0, and any other position returns 1. In an empty section, position -1 equals
		 * childCount - 1 and also returns 2.
		 */
		@Override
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

		@Override
		public void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Fills the pinned header with the title and icon of the section at the top.
			final TextView groupName = (TextView) header
					.findViewById(R.id.group_name);
			groupName.setText(groups[groupPosition]);
			ImageView head_icon = (ImageView) header
					.findViewById(R.id.head_icon);
			head_icon.setImageResource(group_images[groupPosition]);
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status) {
			// Stores the status reported by the tree view so getHeadViewClickStatus can return it
			// later.
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

	}

}
