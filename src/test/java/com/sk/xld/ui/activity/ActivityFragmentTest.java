/*
 * Tests the activities tab of MainActivity and the CreateActivity screen against the in-process
 * ApiServer, whose activity map is cleared before each test and filled by addActivity. The tab is
 * an expandable list checked through its adapter. Group 0 holds a create-button row and the user's
 * activities. Group 1 loads all activities when tapped. Group 2 loads chat rooms with their
 * distance from a simulated location. Create tests feed dates through the screen's listener field,
 * pick and clip a cover, and check the server record. Others check validation messages, editing an
 * existing activity and the prompt on leaving.
 */
package com.sk.xld.ui.activity;

import static com.sk.xld.R.id.*;
import static com.sk.xld.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sk.xld.*;
import com.sk.xld.ui.MainActivity;
import com.sk.xld.ui.tool.ClipPictureActivity;
import com.solmevo.view.SlideDateTimeListener;
import apiserver.ApiServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.Calendar;

/** The activities tab and its create screen; the helpers serve the contacts tests. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {
	private static final int[] FIELDS = { txt_title, txt_address, txt_sponsor, txt_max_pro, txt_detail };
	private MainActivity main;
	private ExpandableListView tree;
	private CreateActivity create;

	/**
	 * Puts an activity straight into the server map with a fixed address, tags, sponsor and
	 * detail. Times are Unix seconds, and a 2-hour activity starting at s ends at s + 7200. The
	 * cover URL is the server's files path, then c, then the id.
	 */
	static void addActivity(String id, String userId, String title, Calendar start, int hours) {
		long s = start.getTimeInMillis() / 1000;
		MyApplication.getInstance().getConfig();
		JSONObject a = JSONObject.parseObject(String.format("{id:'%s',userId:'%s',title:'%s',address:'Hill',tags:'run night',usernum:3,sponsor:'club',detail:'top',"
				+ "starttime:%d,endtime:%d,coverurl:'%sfiles/c%1$s'}", id, userId, title, s, s + hours * 3600, AppConfig.SERVER));
		ApiServer.activities.put(id, a);
	}

	/** That day of May 2030 (32: June 1st). */
	static Calendar at(int day, int hour, int minute) {
		// clear() drops seconds and milliseconds so times compare exactly. Month 4 is May because
		// Calendar months start at 0. Lenient overflow turns a negative day into a date years
		// before May.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2030, 4, day, hour, minute);
		return c;
	}

	public static void login(String userId) {
		TestSupport.logIn(userId, "139" + userId, "pass");
	}

	public static void locate() {
		Location here = new Location("gps");
		here.setLatitude(22.52);
		here.setLongitude(114.07);
		// The fix is the same point that distance() measures from.
		shadowOf((LocationManager) MyApplication.getInstance().getSystemService("location")).simulateLocation(here);
		ShadowLooper.idleMainLooper();
	}

	public static String distance(double lat, double lng, int unit) {
		// Divides the raw distance by unit and keeps at most two decimals with no forced leading
		// digit, so 0.5 prints as .5.
		return new DecimalFormat(".##").format(DistanceUtil.getDistance(new LatLng(lat, lng), new LatLng(22.52, 114.07)) / unit);
	}

	/** Drags down by distance and lets go: past 60 it refreshes, short of it it only pulls. */
	public static void pull(View view, int distance) {
		// A pull of 40 sends a down at y 10, a move to 50 and an up. -1 only marks the up, and its
		// absolute value 1 is the position sent.
		for (int y : new int[] { 10, 10 + distance, -1 }) {
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y > 0 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, Math.abs(y), 0));
		}
	}

	public static View child(ExpandableListView tree, int group, int child) {
		// Builds the row view fresh from the adapter instead of looking among the list's children,
		// so rows in collapsed or off-screen positions can be checked.
		return tree.getExpandableListAdapter().getChildView(group, child, false, null, tree);
	}

	public static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	public static String image(View row, int id) {
		// Returns the URI that ImageLoader currently associates with that image view.
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(id));
	}

	/** Waits until the row's picture is the placeholder for a missing or failed one. */
	public static void waitForPlaceholder(View row, int id) throws Exception {
		ImageView view = (ImageView) row.findViewById(id);
		// Compares against the resource the drawable was created from, which Robolectric records.
		waitFor(() -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.image_placeholder);
	}

	public static void tap(ExpandableListView tree, int group, int child) {
		// A child below 0 taps the group header. Otherwise the packed child position is turned
		// into a flat list position before the click.
		tree.performItemClick(null, tree.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
				: ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/**
	 * Gives the next started activity as its short class name followed by the requested extras,
	 * space separated.
	 */
	public static String started(Activity from, String... keys) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		String s = intent.getComponent().getShortClassName();
		for (String key : keys) {
			s += " " + intent.getExtras().get(key);
		}
		return s;
	}

	private int count(int group) {
		return tree.getExpandableListAdapter().getChildrenCount(group);
	}

	private String title(int group, int child) {
		return text(child(tree, group, child), txt_activity_title);
	}

	private void search(String text, int group, int count) throws Exception {
		((TextView) main.findViewById(edt_search_friend)).setText(text);
		waitFor(() -> count(group) == count);
	}

	private void open() throws Exception {
		main.findViewById(rb_activity).performClick();
		tree = ((PullToRefreshExpandableListView) main.findViewById(prs_friend)).getRefreshableView();
		// The tests read rows only after group 0 is expanded.
		waitFor(() -> tree.isGroupExpanded(0));
	}

	private Intent startCreate(String userId) throws Exception {
		login(userId);
		open();
		// Row 0 of group 0 holds the create button. CreateActivity is built from the intent that
		// button starts for a result, which is returned so the result can later be fed back to
		// main.
		child(tree, 0, 0).findViewById(btn_create_group).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		create = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
		return intent;
	}

	/** Answers as the picker on OK (its date picker can't go before today). */
	private void pick(int row, Calendar c) throws Exception {
		create.findViewById(row).performClick();
		// The private listener field is read by reflection, so renaming it in CreateActivity
		// breaks this helper.
		java.lang.reflect.Field f = CreateActivity.class.getDeclaredField("listener");
		f.setAccessible(true);
		((SlideDateTimeListener) f.get(create)).onDateTimeSet(c.getTime());
	}

	private String field(int id) {
		return ((TextView) create.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) create.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void assertRefused(int field, String toast) {
		assertEquals(toast, toast());
		// A refused pick shows the toast and leaves the field empty.
		assertEquals("", field(field));
	}

	private static byte[] jpeg(int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank w by h bitmap as JPEG bytes at quality 90, e.g. 200 by 100 for a source
		// that is not square.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		// The map is cleared so activities left by earlier tests stay out of the counts.
		ApiServer.activities.clear();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Cancels Volley requests tagged MainActivity, so late answers are not delivered after the
		// test.
		MyApplication.getInstance().getFastVolley().cancelAll("MainActivity");
	}

	@Test
	public void showsSearchesReloadsAndOpensTheGroups() throws Exception {
		login("91001");
		locate();
		// Run lasts 2 hours on May 6 and Climb 30 hours from May 7. Photo runs 50 hours from June
		// 1 14:00, so it ends June 3 16:00, and its row shows both dates.
		addActivity("901", "91001", "Run", at(6, 9, 0), 2);
		addActivity("902", "91002", "Climb", at(7, 8, 0), 30);
		addActivity("903", "91001", "Photo", at(32, 14, 0), 50);
		open();
		// Child 0 is the create-button row. The user's own activities follow, with Photo at 1 and
		// Run at 2.
		View row = child(tree, 0, 2);
		assertEquals("Run Hill | 05-06周一09:00-11:00 run\nnight 3人想找人同去 Hill", title(0, 2) + " " + text(row, txt_activity_time)
				+ " " + text(row, txt_activity_tags) + " " + text(row, txt_activity_usernum) + " " + text(row, txt_activity_address));
		assertTrue(image(row, img_activity_coverurl).startsWith(AppConfig.SERVER + "files/c901_"));
		waitForPlaceholder(row, img_activity_coverurl);
		assertEquals("Hill | 06-01周六14:00-06-03周一16:00", text(child(tree, 0, 1), txt_activity_time));

		tap(tree, 1, -1);
		waitFor(() -> count(1) == 3);
		// Opening group 1 collapses group 0.
		assertFalse(tree.isGroupExpanded(0));
		assertEquals("Photo Climb Run", title(1, 0) + " " + title(1, 1) + " " + title(1, 2));
		addActivity("904", "91002", "Ride", at(8, 9, 0), 2);
		// This short pull reloads the open group, picking up Ride as a fourth row.
		pull(main.findViewById(prs_friend), 40);
		waitFor(() -> count(1) == 4);
		search("Cl", 1, 1);
		search("", 1, 4);

		tap(tree, 2, -1);
		waitFor(() -> count(2) == 4);
		View room = child(tree, 2, 0);
		// Room 0's expected distance is computed from 22.521, 114.07, and room 3 shows that it has
		// no public location.
		assertEquals("福田美食群 福田口岸附近的美食分享 距离 " + distance(22.521, 114.07, 1) + " 米 该群未公开位置信息", text(room, txt_friend_group_name)
				+ " " + text(room, txt_query_desc) + " " + text(room, txt_query_location) + " " + text(child(tree, 2, 3), txt_query_location));
		search("莲花", 2, 1);
		tap(tree, 2, 0);
		assertEquals(".ui.message.RoomInfoActivity room2@conference.localhost 2", started(main, "roomjid", "roomId"));
	}

	@Test
	public void myActivitiesPageOnAndOpenTheirPageForEditing() throws Exception {
		login("91003");
		// Opened on 48; a short pull at 49 stays on the first page, one at 52 fills it (50 and the button) and moves on.
		for (int i = 1; i <= 52; i++) {
			addActivity("" + i, "91003", "A" + i, at(6, 9, 0), 2);
			if (i == 48) {
				open();
			} else if (i == 49 || i == 52) {
				// Rows are the button plus at most 50 activities, so 49 activities give 50 rows,
				// and 52 are capped at 51.
				final int rows = Math.min(i + 1, 51);
				pull(main.findViewById(prs_friend), 40);
				waitFor(() -> count(0) == rows);
			}
		}
		// Another pull shows the next page: the button row plus the two activities beyond the
		// first 50.
		pull(main.findViewById(prs_friend), 40);
		waitFor(() -> count(0) == 3);
		assertEquals("A2 A1", title(0, 1) + " " + title(0, 2));

		tap(tree, 0, 1);
		String url = shadowOf(main.mWebView).getLastLoadedUrl();
		assertTrue(url, url.startsWith(AppConfig.activity_detail + "/2?userid=91003&"));
		// The detail page is fetched from the server directly, to check the fields it renders,
		// including the formatted time range.
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		for (String value : new String[] { "A2", "2030-05-06 09:00 至 2030-05-06 11:00", "Hill", "club", "run night", "top", "files/c2\"", "backindex&actid=2" }) {
			assertTrue(value, page.contains(value));
		}
		// Extracts the edit link ending in &aid=2 from the page. Handing it to the web view's
		// client starts CreateActivity for a result, which then loads A2.
		String edit = page.replaceAll("(?s).*href=\"([^\"]*&aid=2)\".*", "$1");
		shadowOf(main.mWebView).getWebViewClient().shouldOverrideUrlLoading(main.mWebView, edit);
		create = Robolectric.buildActivity(CreateActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		waitFor(() -> field(txt_title).equals("A2"));
	}

	@Test
	public void loggedOutOnlyADeadCreateButton() throws Exception {
		addActivity("905", "91005", "Run", at(6, 9, 0), 2);
		open();
		child(tree, 0, 0).findViewById(btn_create_group).performClick();
		// While logged out, the create button starts nothing.
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(tree, 1, -1);
		tap(tree, 2, -1);
		// Groups 1 and 2 get time to load, and sleeping and then idling shows that they stay
		// empty.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("1 0 0", count(0) + " " + count(1) + " " + count(2));
	}

	@Test
	public void createsWithAClippedCover() throws Exception {
		Intent started = startCreate("92001");
		pick(linear_start_time, at(6, 9, 30));
		pick(linear_end_time, at(6, 12, 0));
		create.findViewById(btn_upload_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File picture = File.createTempFile("img", ".jpg");
		Files.write(picture.toPath(), jpeg(200, 100));
		// -1 is Activity.RESULT_OK. The chosen file's URI makes the screen start the clip screen,
		// whose result is fed back below.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(picture)));
		Intent clipping = shadowOf(create).getNextStartedActivityForResult().intent;
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, clipping).setup().get();
		clip.findViewById(btn_actionbar_confirm).performClick();
		shadowOf(create).receiveResult(clipping, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		Bitmap shown = ((BitmapDrawable) ((ImageView) create.findViewById(img_activity_bg)).getDrawable()).getBitmap();
		// Clipping gives a square cover from the 200 by 100 source.
		assertEquals(shown.getWidth(), shown.getHeight());

		for (int id : FIELDS) {
			type(id, id == txt_max_pro ? "20" : "Run");
		}
		create.findViewById(btn_actionbar_submit).performClick();
		waitFor(() -> create.isFinishing());
		// 1002 is the result code set on success. Main is given it below so group 0 reloads with
		// the new activity.
		assertEquals("创建成功，请耐心等待官方的审核！ 1002", toast() + " " + shadowOf(create).getResultCode());
		String password = MyApplication.getInstance().mUser.getPassword();
		// No log line may contain the user's stored password.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(password)));
		JSONObject created = ApiServer.activities.values().iterator().next();
		// Start and end reach the server as Unix seconds of the picked times.
		assertEquals(at(6, 9, 30).getTimeInMillis() / 1000 + " " + at(6, 12, 0).getTimeInMillis() / 1000,
				created.getString("starttime") + " " + created.getString("endtime"));
		// The uploaded cover decodes to the same side length as the one shown.
		assertEquals(shown.getWidth(), BitmapFactory.decodeStream(new URL(created.getString("coverurl")).openStream()).getHeight());
		shadowOf(main).receiveResult(started, 1002, null);
		waitFor(() -> count(0) == 2);
		assertEquals("Run", title(0, 1));
	}

	@Test
	public void refusesBadDatesAndMissingParts() throws Exception {
		startCreate("92002");
		// Submitting checks the cover, then the start time, the end time and each text field, so
		// each step supplies one part and uncovers the next refusal.
		create.menuSubmit(null);
		assertEquals("请选择活动封面图片", toast());
		// A result carrying JPEG bytes in the bitmap extra sets a cover without going through the
		// picker.
		create.onActivityResult(3, -1, new Intent().putExtra("bitmap", jpeg(50, 50)));
		create.menuSubmit(null);
		assertEquals("开始时间不能为空！", toast());
		// Day -3000 rolls back years, to well before today.
		pick(linear_start_time, at(-3000, 9, 0));
		assertRefused(txt_start_time, "活动开始时间必须从今天起！请重选");
		// The end is May 6 14:40. A start on May 7 lies after it, and a start at 14:10 is only 30
		// minutes before it, under the one-hour minimum.
		pick(linear_end_time, at(6, 14, 40));
		pick(linear_start_time, at(7, 9, 0));
		assertRefused(txt_start_time, "活动开始时间不能再结束时间之后！请重选");
		pick(linear_start_time, at(6, 14, 10));
		assertRefused(txt_start_time, "活动开始时间与结束时间太短至少是一个小时间隔！请重选");
		pick(linear_start_time, at(6, 9, 0));
		// With the start at May 6 09:00, an end on May 5 is refused and left empty, so the next
		// submit reports the missing end time.
		pick(linear_end_time, at(5, 9, 0));
		assertRefused(txt_end_time, "活动结束时间不能在开始时间之前！请重选");
		create.menuSubmit(null);
		assertEquals("结束时间不能为空！", toast());
		pick(linear_end_time, at(6, 12, 0));
		String[] errors = { "活动标题", "活动地点", "主办方", "活动最多参加人员", "活动的简介" };
		// Each submit marks the first empty text field with its error. Typing 1 there lets the
		// next submit reach the following field.
		for (int i = 0; i < FIELDS.length; i++) {
			create.menuSubmit(null);
			EditText field = (EditText) create.findViewById(FIELDS[i]);
			assertEquals(errors[i] + "不能为空", field.getError().toString());
			type(FIELDS[i], "1");
		}
		// No submit got past validation, so no progress dialog is showing.
		assertFalse(create.mProgressDialog.isShowing());
		// Clicking the row opens the real picker dialog. Its negative button clears the start time
		// that was set earlier.
		create.findViewById(linear_start_time).performClick();
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", field(txt_start_time));
	}

	@Test
	public void editsAndAsksBeforeLeaving() throws Exception {
		login("92004");
		addActivity("908", "92004", "Climb", at(7, 8, 0), 30);
		// An activity_id extra opens the screen in edit mode, which loads that record from the
		// server.
		create = Robolectric.buildActivity(CreateActivity.class, new Intent().putExtra("activity_id", "908")).setup().get();
		waitFor(() -> field(txt_title).equals("Climb"));
		assertTrue(image(create.getWindow().getDecorView(), img_activity_bg).startsWith(AppConfig.SERVER + "files/c908_"));
		// Pressing back while editing asks with the cancel_activity_update message and does not
		// finish yet.
		create.onBackPressed();
		assertEquals(create.getString(R.string.cancel_activity_update), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(create.isFinishing());

		type(txt_title, "Climb2");
		create.findViewById(btn_actionbar_submit).performClick();
		waitFor(() -> create.isFinishing());
		// The update changes the existing record, so the map still holds one activity, and its
		// start time is kept.
		JSONObject updated = ApiServer.activities.get("908");
		assertEquals("1 Climb2 " + at(7, 8, 0).getTimeInMillis() / 1000,
				ApiServer.activities.size() + " " + updated.getString("title") + " " + updated.getString("starttime"));
	}

	@Test
	public void editingAMissingOrCoverlessActivity() throws Exception {
		login("92005");
		create = Robolectric.buildActivity(CreateActivity.class, new Intent().putExtra("activity_id", "999")).setup().get();
		// An unknown id shows a not-found toast, and the screen still accepts a picked start time.
		waitFor(() -> "活动不存在".equals(toast()));
		pick(linear_start_time, at(6, 9, 0));
		assertFalse(field(txt_start_time).isEmpty());

		addActivity("910", "92005", "Swim", at(7, 8, 0), 2);
		// Without coverurl the loaded activity has no cover, so submitting asks for one.
		ApiServer.activities.get("910").remove("coverurl");
		create = Robolectric.buildActivity(CreateActivity.class, new Intent().putExtra("activity_id", "910")).setup().get();
		waitFor(() -> field(txt_title).equals("Swim"));
		create.menuSubmit(null);
		assertEquals("请选择活动封面图片", toast());
	}
}
