/*
 * Robolectric tests of the friend tab of MainActivity and of the friend and group search screen it
 * opens. setUp logs in as 93001, puts five rows into the local friend table (two rooms with
 * roomFlag, two fixed ids and one friend), clicks the friend tab and waits for the expandable list
 * to fill. Row helpers read views by group and child through child, text, tap and started from
 * ActivityFragmentTest. The query tests first start the test server with three users, then build
 * QueryFriendAndGroupActivity from the intent the add-friend button started. tearDown cancels
 * requests still queued under the tag "MainActivity".
 */
package com.sk.xld.ui.find;

import static com.sk.xld.R.id.*;
import static com.sk.xld.TestSupport.waitFor;
import static com.sk.xld.ui.activity.ActivityFragmentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.sk.xld.*;
import com.sk.xld.bean.Friend;
import com.sk.xld.broadcast.MsgBroadcast;
import com.sk.xld.db.SQLiteHelper;
import com.sk.xld.helper.AvatarHelper;
import com.sk.xld.ui.MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFriendFragmentTest {
	private MainActivity main;
	private ExpandableListView tree;
	private QueryFriendAndGroupActivity query;
	private ListView list;

	/**
	 * Adds a friend row owned by 93001; the varargs are key, value pairs and each value is stored
	 * as String.valueOf, so insert("x","y","roomFlag",1) stores roomFlag "1". An odd count of
	 * extras throws at more[i + 1].
	 */
	private static void insert(String userId, String nickName, Object... more) {
		ContentValues v = new ContentValues();
		v.put("ownerId", "93001");
		v.put("userId", userId);
		v.put("nickName", nickName);
		for (int i = 0; i < more.length; i += 2) {
			v.put((String) more[i], String.valueOf(more[i + 1]));
		}
		SQLiteHelper.getDb().insert("friend", null, v);
	}

	@Before
	public void setUp() throws Exception {
		login("93001");
		locate();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		insert("room1", "Runners", "roomFlag", 1, "userSize", 5, "description", "night");
		insert("room2", "Readers", "roomFlag", 1);
		insert("10000", "Notice");
		insert("10001", "New");
		insert("93010", "runmate", "remarkName", "Wang", "login_state", 1, "locAddr", "Futian", "toLat", 22.523, "toLng", 114.07,
				"isbmenber", 1, "istraveler", 1);
		main.findViewById(rb_friend).performClick();
		tree = ((PullToRefreshExpandableListView) main.findViewById(prs_friend)).getRefreshableView();
		// Each group holds three children: group 0 is the create-group row plus both rooms, group
		// 1 is 10000, 10001 and 93010.
		waitFor(() -> count(0) == 3 && count(1) == 3);
	}

	@After
	public void tearDown() {
		MyApplication.getInstance().getFastVolley().cancelAll("MainActivity");
	}

	private void openQuery() {
		TestSupport.startServer();
		// Triples of user id, nickname and latitude; an empty latitude gives that user a null loc,
		// which the search shows as no public location.
		String[] users = { "94012", "hill far", "22.6", "94011", "hill near", "22.5201", "94013", "hill hidden", "" };
		for (int i = 0; i < users.length; i += 3) {
			JSONObject user = TestSupport.addServerUser(users[i], "137" + users[i], "pass");
			user.put("nickname", users[i + 1]);
			user.put("loc", users[i + 2].isEmpty() ? null : JSONObject.parseObject("{lng:114.07,lat:" + users[i + 2] + "}"));
		}
		main.findViewById(btn_add_friend_action).performClick();
		// getNextStartedActivity consumes the intent the add-friend click started, so it can be
		// taken only once.
		query = Robolectric.buildActivity(QueryFriendAndGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		list = (ListView) query.findViewById(lv_result);
	}

	private int count(int group) {
		return tree.getExpandableListAdapter().getChildrenCount(group);
	}

	/**
	 * Appends each view's text and a comma, so row(0, 1, des_tv, txt_user_state) gives "night,,"
	 * when the state text is empty.
	 */
	private String row(int group, int child, int... ids) {
		String s = "";
		for (int id : ids) {
			s += text(child(tree, group, child), id) + ",";
		}
		return s;
	}

	private String names(int group) {
		String s = "";
		for (int i = 0; i < count(group); i++) {
			// Only group 0, child 0 makes group + i zero: that create-group row is read from its
			// button, every other row from nick_name_tv.
			s += row(group, i, group + i == 0 ? btn_create_group : nick_name_tv);
		}
		return s;
	}

	private int icon(int friend) {
		// Returns the resource id the avatar drawable was built from, which identifies the fixed
		// icons of the 10000 and 10001 rows.
		return shadowOf(((ImageView) child(tree, 1, friend).findViewById(avatar_img)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Expands the group first so the child view can be tapped, then describes the started screen
	 * with the named extras.
	 */
	private String opened(int group, int child, String... extras) {
		tree.expandGroup(group);
		tap(tree, group, child);
		return started(main, extras);
	}

	@Test
	public void showsRowsAndPullReloads() throws Exception {
		// The "(5)" prefix comes from userSize 5 of room1; room2 has no userSize and shows its
		// bare name.
		assertEquals("创建群组,(5)Runners,Readers,", names(0));
		assertEquals("night,,", row(0, 1, des_tv, txt_user_state));
		// 93010 shows its remarkName Wang, online because login_state is 1, and its distance in
		// metres (divisor 1); 10000 shows as offline.
		assertEquals("[离线],Wang,[在线],Futian 距离 " + distance(22.523, 114.07, 1) + "m,",
				row(1, 0, txt_user_state) + row(1, 2, nick_name_tv, txt_user_state, des_tv));
		View friend = child(tree, 1, 2);
		waitForPlaceholder(friend, avatar_img);
		// Visibility values 0 and 8 are View.VISIBLE and View.GONE, so one of the three badges is
		// hidden.
		assertEquals("080", "" + friend.findViewById(img_hk).getVisibility() + friend.findViewById(img_xd).getVisibility()
				+ friend.findViewById(img_lxtyj).getVisibility());
		assertEquals(R.drawable.im_notice + " " + R.drawable.im_new_friends, icon(0) + " " + icon(1));

		insert("93011", "far", "toLat", 31.23, "toLng", 121.47, "locAddr", "SH");
		insert("93012", "hid");
		// Pulls the list down 290 pixels to reload after two more friends were stored.
		pull(main.findViewById(prs_friend), 290);
		Thread.sleep(300);
		assertEquals(3, count(1)); // the reload changes the rows only on the UI thread
		waitFor(() -> count(1) == 5);
		// Coordinates far away are shown in km (divisor 1000); a friend with no coordinates gets
		// the no-location text.
		assertEquals("SH 距离 " + distance(31.23, 121.47, 1000) + "km,该好友未公开位置信息,", row(1, 3, des_tv) + row(1, 4, des_tv));
	}

	@Test
	public void searchFiltersAndExpands() {
		TextView search = (TextView) main.findViewById(edt_search_friend);
		// "un" matches Runners and the nickname runmate, shown by its remark name; both groups
		// expand while a filter is set, and the create-group row stays.
		search.setText("un");
		assertTrue(tree.isGroupExpanded(0) && tree.isGroupExpanded(1));
		assertEquals("创建群组,(5)Runners,Wang,", names(0) + names(1));
		search.setText("Wang");
		assertEquals("创建群组,Wang,", names(0) + names(1));
		// An empty filter collapses both groups again and brings back every row.
		search.setText("");
		assertFalse(tree.isGroupExpanded(0) || tree.isGroupExpanded(1));
		assertEquals("创建群组,(5)Runners,Readers,Notice,New,Wang,", names(0) + names(1));
	}

	@Test
	public void tapsOpenScreens() {
		// Opening a room also sends a message-count reset and then a UI update, checked as the
		// last two broadcasts.
		assertEquals(".ui.message.MucChatActivity room1 Runners true", opened(0, 1, "userId", "nickName", "isGroupChat"));
		List<Intent> sent = shadowOf(MyApplication.getInstance()).getBroadcastIntents();
		assertEquals(MsgBroadcast.ACTION_MSG_NUM_RESET + MsgBroadcast.ACTION_MSG_UI_UPDATE,
				sent.get(sent.size() - 2).getAction() + sent.get(sent.size() - 1).getAction());
		assertEquals(".ui.message.NewFriendActivity", opened(1, 1));
		assertEquals(".ui.circle.BasicInfoActivity 93010", opened(1, 2, "userId"));
		// peekNextStartedActivity leaves the intent in place so started(main) can still read it
		// below.
		tap(tree, 1, 0);
		assertEquals("10000", ((Friend) shadowOf(main).peekNextStartedActivity().getSerializableExtra("friend")).getUserId());
		assertEquals(".ui.message.ChatActivity", started(main));

		child(tree, 0, 0).findViewById(btn_create_group).performClick();
		assertEquals(".ui.CreateGroupActivity", started(main));
	}

	/**
	 * Types the keyword, presses the search button and polls until the latest dialog is no longer
	 * shown.
	 */
	private void find(String keyword, int button) throws Exception {
		((TextView) query.findViewById(edt_query_str)).setText(keyword);
		query.findViewById(button).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Builds the result row straight from the adapter with no recycled view.
	 */
	private View found(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String open(int position, String... extras) {
		list.performItemClick(found(position), position, 0);
		return started(query, extras);
	}

	@Test
	public void queryFindsFriends() throws Exception {
		openQuery();
		find("hill", linear_query_friend);
		View near = found(1);
		// Three users match "hill"; the near one is 0.0001 degrees of latitude away, so its
		// distance is given in metres (米).
		assertEquals("3 hill near 距离 " + distance(22.5201, 114.07, 1) + " 米", list.getCount() + " " + text(near, txt_friend_group_name) + " "
				+ text(near, txt_query_location));
		// Compared with startsWith, so the loaded image URL may carry more after the avatar URL.
		assertTrue(image(near, chat_head_iv).startsWith(AvatarHelper.getAvatarUrl("94011", true)));
		assertEquals("该好友未公开位置信息", text(found(2), txt_query_location));
		assertEquals(".ui.circle.BasicInfoActivity 94011", open(1, "userId"));
	}

	@Test
	public void queryFindsGroupsAndNearby() throws Exception {
		openQuery();
		find("莲花", linear_query_group);
		assertEquals("1 莲花山摄影群 莲花山公园拍照交流", list.getCount() + " " + text(found(0), txt_friend_group_name) + " " + text(found(0), txt_query_desc));
		assertEquals(".ui.message.RoomInfoActivity room2@conference.localhost 2", open(0, "roomjid", "roomId"));
		// An empty keyword with the nearby button still lists users, the near one first.
		find("", linear_nearby_friend);
		assertEquals("hill near", text(found(0), txt_friend_group_name));
	}

	@Test
	public void queryRulesAndBack() throws Exception {
		openQuery();
		// With no keyword, both buttons only toast the prompt and open no progress dialog.
		query.findViewById(linear_query_friend).performClick();
		query.findViewById(linear_query_group).performClick();
		assertEquals("请输入您要查询的内容", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		TextView empty = (TextView) query.findViewById(txt_query_data_empty);
		find("nobody", linear_query_friend);
		assertEquals("没有您要找的数据！ " + View.GONE, empty.getText() + " " + list.getVisibility());
		// Port 1 refuses the connection, so the group search fails and the empty view shows the
		// network error text.
		query.mConfig.NEARBY_ROOM = "http://localhost:1/none";
		find("莲花", linear_query_group);
		assertEquals("网络异常查询失败！ " + View.VISIBLE, empty.getText() + " " + empty.getVisibility());

		query.onBackPressed();
		assertEquals(".ui.MainActivity", started(query));
	}
}
