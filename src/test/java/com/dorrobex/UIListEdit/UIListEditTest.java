/*
 * Exercises the list-edit view by feeding command lines to a test host and then inspecting the
 * views added beside the web view. Those views are a pull-to-refresh list whose rows each hold a
 * button strip under a content view. Commands answer with lines on the host's output. Touch input
 * is played back as synthetic drags, each followed by idling the main looper. When topData is
 * given, list position 0 is the pinned top row, so data indexes in commands and events sit one
 * below list positions.
 */
package com.dorrobex.UIListEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylebex.yrs.Example;
import com.dorrobex.UIListEdit.refreshable.PullToRefreshBase;
import com.dorrobex.UIListEdit.refreshable.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UIListEditTest {

	/**
	 * The shared open command has a 300 by 400 rect at (5, 10), a pinned top row and default right
	 * buttons of one 80-wide Delete. Its three rows are: one loading an image from the app files
	 * folder, one naming a missing widget image with its own two buttons, and one that is
	 * forbidden.
	 */
	private static final String OPEN = "UIListEdit.open {\"rect\":{\"x\":5,\"y\":10,\"w\":300,\"h\":400},"
			+ "\"topData\":{\"title\":\"Pinned\",\"remark\":\"top\"},\"rightBtns\":[{\"title\":\"Delete\",\"width\":80}],"
			+ "\"data\":[{\"imgPath\":\"fs://cover.png\",\"title\":\"One\",\"remark\":\"r1\",\"id\":\"1\"},{\"title\":\"Two\",\"remark\":\"r2\",\"id\":\"2\",\"imgPath\":\"widget://none.png\",\"rightBtns\":[{\"title\":\"A\"},{\"title\":\"B\"}]},"
			+ "{\"title\":\"Three\",\"remark\":\"r3\",\"id\":\"3\",\"forbidden\":true}]}";

	private Example host;

	@Before
	public void startApp() throws Exception {
		host = new Example();
		host.start(new File("stubs"));
	}

	/**
	 * Returns only the lines added by these commands, read after idling so that posted work has
	 * run; the result is a view of host.out from the recorded size onward.
	 */
	private List<String> run(String... lines) throws Exception {
		int from = host.out.size();
		host.lines(lines);
		idle();
		return host.out.subList(from, host.out.size());
	}

	private static void idle() {
		// Advancing the main looper by a second lets posted callbacks and springback animations
		// finish before any view is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private PullToRefreshListView refreshable() {
		// The list is the second child of the web view's parent; the close test checks that this
		// parent drops back to one child.
		return (PullToRefreshListView) ((ViewGroup) host.webView.getParent()).getChildAt(1);
	}

	private ListView list() {
		return refreshable().getRefreshableView();
	}

	/** The content of the row at that list position: mark (edit mode), image, texts, remark. */
	private ViewGroup content(int position) {
		// Child 0 of each row is the swipe button strip, which the content at child 1 covers until
		// it is slid left.
		return (ViewGroup) ((ViewGroup) list().getChildAt(position)).getChildAt(1);
	}

	private void drag(float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		refreshable().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		// Ten evenly spaced moves 10 ms apart come before the up event at 110 ms; a drag from 250
		// to 120 passes 237, 224 and so on down to 120.
		for (int i = 1; i <= 10; i++) {
			refreshable().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		refreshable().dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** Taps the middle of a view inside the list. */
	private List<String> tap(View view) {
		int[] at = new int[2];
		int[] origin = new int[2];
		view.getLocationInWindow(at);
		refreshable().getLocationInWindow(origin);
		// The window positions of the view and of the list are subtracted so the touch lands at
		// the view's centre in the list's own coordinates.
		float x = at[0] - origin[0] + view.getWidth() / 2f;
		float y = at[1] - origin[1] + view.getHeight() / 2f;
		int from = host.out.size();
		// A drag with equal start and end acts as a tap, since no move shifts the pointer.
		drag(x, y, x, y);
		return host.out.subList(from, host.out.size());
	}

	@Test
	public void openAndTaps() throws Exception {
		BufferedImage cover = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(cover, "png", new File(host.activity.getFilesDir(), "cover.png"));
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"show\"}"), run(OPEN));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshable().getLayoutParams();
		// The margins and size come straight from the rect's x, y, w and h.
		assertEquals(Arrays.asList(5, 10, 300, 400), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		// There are four rows: the pinned row plus the three data rows.
		assertEquals(4, list().getChildCount());
		assertEquals("Two", ((TextView) ((ViewGroup) content(2).getChildAt(1)).getChildAt(0)).getText().toString());
		// The top row has no image path, and the widget path names no file, so both show the
		// GradientDrawable placeholder; the loaded cover becomes a BitmapDrawable.
		assertTrue(((ImageView) content(0).getChildAt(0)).getDrawable() instanceof GradientDrawable);
		assertTrue(((ImageView) content(1).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertTrue(((ImageView) content(2).getChildAt(0)).getDrawable() instanceof GradientDrawable);

		// Tapping the text of list row 2 reports data index 1, while the pinned row reports index
		// 0 with isTopData true; image and remark taps give their own event types under the same
		// index rule.
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickContent\",\"index\":1,\"isTopData\":false}"), tap(content(2).getChildAt(1)));
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickContent\",\"index\":0,\"isTopData\":true}"), tap(content(0).getChildAt(1)));
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickImg\",\"index\":0,\"isTopData\":false}"), tap(content(1).getChildAt(0)));
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickRemark\",\"index\":1,\"isTopData\":false}"), tap(content(2).getChildAt(2)));
	}

	@Test
	public void forbiddenRowsSendNothing() throws Exception {
		run(OPEN);
		// The text, image and remark of the forbidden row all stay silent.
		assertEquals(Arrays.asList(), tap(content(3).getChildAt(1)));
		assertEquals(Arrays.asList(), tap(content(3).getChildAt(0)));
		assertEquals(Arrays.asList(), tap(content(3).getChildAt(2)));
	}

	@Test
	public void swipeButtons() throws Exception {
		run(OPEN);
		ViewGroup row = (ViewGroup) list().getChildAt(2);
		// A 130-pixel drag to the left, on a row whose buttons A and B set no width, opens it
		// fully to two 70-pixel buttons, which is -140.
		drag(250, row.getTop() + 20, 120, row.getTop() + 25);
		assertEquals(-2 * 70f, row.getChildAt(1).getTranslationX(), 0);
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickRightBtn\",\"index\":1,\"btnIndex\":1,\"isTopData\":false}"),
				tap(((ViewGroup) row.getChildAt(0)).getChildAt(1)));
		assertEquals(0f, row.getChildAt(1).getTranslationX(), 0);

		// a short drag springs back; the top row has no buttons and does not open
		drag(250, row.getTop() + 20, 220, row.getTop() + 20);
		assertEquals(0f, row.getChildAt(1).getTranslationX(), 0);
		drag(250, 20, 100, 20);
		assertEquals(0f, ((ViewGroup) list().getChildAt(0)).getChildAt(1).getTranslationX(), 0);

		// setSwipeBtns succeeds for a right strip on an existing row. Type left fails, and so does
		// data index 3, one past the last of three rows.
		assertEquals(Arrays.asList("UIListEdit.setSwipeBtns -> {\"status\":true}", "UIListEdit.setSwipeBtns -> {\"status\":false}",
				"UIListEdit.setSwipeBtns -> {\"status\":false}"),
				run("UIListEdit.setSwipeBtns {\"index\":1,\"btns\":[{\"title\":\"Hide\",\"width\":90}]}",
						"UIListEdit.setSwipeBtns {\"index\":1,\"type\":\"left\",\"btns\":[]}", "UIListEdit.setSwipeBtns {\"index\":3,\"btns\":[]}"));
		row = (ViewGroup) list().getChildAt(2);
		// Row 2's strip now holds Hide in place of A and B.
		assertEquals("Hide", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
		// resetRightBtn replaces the default buttons. Rows that use them, One and the forbidden
		// Three, now show three buttons, and the pinned row still shows none.
		run("UIListEdit.resetRightBtn {\"rightBtns\":[{\"title\":\"Remove\"},{\"title\":\"Mark\"},{\"title\":\"Move\"}]}");
		assertEquals(0, ((ViewGroup) ((ViewGroup) list().getChildAt(0)).getChildAt(0)).getChildCount());
		assertEquals(3, ((ViewGroup) ((ViewGroup) list().getChildAt(1)).getChildAt(0)).getChildCount());
		assertEquals(3, ((ViewGroup) ((ViewGroup) list().getChildAt(3)).getChildAt(0)).getChildCount());
	}

	@Test
	public void dataMethodsShiftByTheTopRow() throws Exception {
		run(OPEN);
		// Trace from data One, Two, Three: getCount includes the pinned row, giving 4, and
		// getDataByIndex 2 returns Three beside the top data while 3 fails. Inserting Zero at 0
		// and appending Four give Zero, One, Two, Three, Four, and insert at 9 fails. Update 1
		// renames One, and delete 3 removes Three, which puts index 4 out of range. The count is
		// then 4 rows plus the pinned one, 5.
		assertEquals(Arrays.asList("UIListEdit.getCount -> {\"count\":4}",
				"UIListEdit.getIndex -> {\"index\":1,\"data\":{\"title\":\"Two\",\"remark\":\"r2\",\"id\":\"2\",\"imgPath\":\"widget:\\/\\/none.png\",\"rightBtns\":[{\"title\":\"A\"},{\"title\":\"B\"}]}}",
				"UIListEdit.getDataByIndex -> {\"topData\":{\"title\":\"Pinned\",\"remark\":\"top\"},\"data\":{\"title\":\"Three\",\"remark\":\"r3\",\"id\":\"3\",\"forbidden\":true}}",
				"UIListEdit.getDataByIndex -> {\"status\":false,\"topData\":{\"title\":\"Pinned\",\"remark\":\"top\"}}",
				"UIListEdit.insertItem -> {\"status\":true}", "UIListEdit.insertItem -> {\"status\":false}",
				"UIListEdit.appendData -> {\"status\":true}", "UIListEdit.updateItem -> {\"status\":true}",
				"UIListEdit.deleteItem -> {\"status\":true}", "UIListEdit.deleteItem -> {\"status\":false}",
				"UIListEdit.getCount -> {\"count\":5}"),
				run("UIListEdit.getCount", "UIListEdit.getIndex {\"key\":\"id\",\"value\":\"2\"}",
						"UIListEdit.getDataByIndex {\"index\":2}", "UIListEdit.getDataByIndex {\"index\":3}",
						"UIListEdit.insertItem {\"index\":0,\"data\":{\"title\":\"Zero\"}}", "UIListEdit.insertItem {\"index\":9,\"data\":{}}",
						"UIListEdit.appendData {\"data\":[{\"title\":\"Four\"}]}", "UIListEdit.updateItem {\"index\":1,\"data\":{\"title\":\"One!\"}}",
						"UIListEdit.deleteItem {\"index\":3}", "UIListEdit.deleteItem {\"index\":4}", "UIListEdit.getCount"));
		assertEquals(Arrays.asList("Pinned", "Zero", "One!", "Two", "Four"), titles());
		// reloadData swaps the data but keeps the pinned row, and insertItem without an index
		// appends.
		assertEquals(Arrays.asList("UIListEdit.reloadData -> {\"status\":true}", "UIListEdit.getIndex -> {\"index\":0,\"data\":{\"title\":\"New\",\"id\":\"n\"}}",
				"UIListEdit.insertItem -> {\"status\":true}"),
				run("UIListEdit.reloadData {\"data\":[{\"title\":\"New\",\"id\":\"n\"}]}", "UIListEdit.getIndex {\"key\":\"id\",\"value\":\"n\"}",
						"UIListEdit.insertItem {\"data\":{\"title\":\"Last\"}}"));
		assertEquals(Arrays.asList("Pinned", "New", "Last"), titles());
		// the new rows took the default buttons
		assertEquals(1, ((ViewGroup) ((ViewGroup) list().getChildAt(1)).getChildAt(0)).getChildCount());
	}

	@Test
	public void withoutTopRowIndexesAreRows() throws Exception {
		// With no topData, list positions equal data indexes: Two is index 1, deleting index 0
		// leaves one row, and tapping row 0 reports index 0 with isTopData false.
		run("UIListEdit.open {\"data\":[{\"title\":\"One\",\"id\":\"1\"},{\"title\":\"Two\",\"id\":\"2\"}]}");
		assertEquals(Arrays.asList("UIListEdit.getIndex -> {\"index\":1,\"data\":{\"title\":\"Two\",\"id\":\"2\"}}",
				"UIListEdit.deleteItem -> {\"status\":true}", "UIListEdit.getCount -> {\"count\":1}"),
				run("UIListEdit.getIndex {\"key\":\"id\",\"value\":\"2\"}", "UIListEdit.deleteItem {\"index\":0}", "UIListEdit.getCount"));
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickContent\",\"index\":0,\"isTopData\":false}"), tap(content(0).getChildAt(1)));
	}

	private List<String> titles() {
		String[] titles = new String[list().getChildCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((TextView) ((ViewGroup) content(i).getChildAt(1)).getChildAt(0)).getText().toString();
		}
		return Arrays.asList(titles);
	}

	@Test
	public void pullToRefresh() throws Exception {
		run(OPEN, "UIListEdit.setRefreshHeader {\"textDown\":\"down\",\"textUp\":\"up\",\"loadingText\":\"loading\",\"lastUpdateText\":\"at \"}");
		// a pull of 100 moves 50, short of the 60 dp header
		drag(100, 30, 100, 130);
		// The short pull springs back and leaves the header showing textDown.
		assertEquals(0, refreshable().getScrollY());
		assertEquals("down", refreshable().getHeaderLayout().getHeaderText().getText().toString());
		// A 150-pixel pull moves 75, past the 60 of the header. Releasing sends one
		// setRefreshHeader line, holds the list at -60 and shows loadingText, with the subheader
		// starting from lastUpdateText.
		assertEquals(Arrays.asList("UIListEdit.setRefreshHeader -> {}"), dragged(100, 30, 100, 180));
		assertEquals(-60, refreshable().getScrollY());
		assertEquals("loading", refreshable().getHeaderLayout().getHeaderText().getText().toString());
		assertTrue(refreshable().getHeaderLayout().getSubHeaderText().getText().toString().startsWith("at 20"));
		// Reloading data ends the refresh: the list scrolls back and the header shows textDown
		// again.
		run("UIListEdit.reloadData {\"data\":[{\"title\":\"A\"}]}");
		assertEquals(0, refreshable().getScrollY());
		assertEquals("down", refreshable().getHeaderLayout().getHeaderText().getText().toString());
		// no footer yet: pulling up at the end does nothing
		assertEquals(Arrays.asList(), dragged(100, 300, 100, 100));

		run("UIListEdit.setRefreshFooter {\"textDown\":\"pull up\",\"textUp\":\"let go\",\"showTime\":false}");
		// A 100-pixel pull up moves 50 and fires nothing; a 200-pixel one moves 100 and holds the
		// footer open at scroll 60.
		drag(100, 300, 100, 200);
		assertEquals(0, refreshable().getScrollY());
		assertEquals(Arrays.asList("UIListEdit.setRefreshFooter -> {}"), dragged(100, 300, 100, 100));
		assertEquals(60, refreshable().getScrollY());
		// The footer shows its own loading label rather than one from setRefreshFooter, and
		// showTime false hides its subheader.
		assertEquals("正在加载...", refreshable().getFooterLayout().getHeaderText().getText().toString());
		assertEquals(View.GONE, refreshable().getFooterLayout().getSubHeaderText().getVisibility());
		// Appending even an empty data array ends the footer refresh and scrolls back.
		run("UIListEdit.appendData {\"data\":[]}");
		assertEquals(0, refreshable().getScrollY());
	}

	/**
	 * Returns the lines sent while a real drag ran, as tap does for a tap.
	 */
	private List<String> dragged(float x1, float y1, float x2, float y2) {
		int from = host.out.size();
		drag(x1, y1, x2, y2);
		return host.out.subList(from, host.out.size());
	}

	@Test
	public void refreshHeaderAndFooterSetTheMode() throws Exception {
		run(OPEN);
		// Opening alone leaves pulling disabled. Each setter enables its own end, the two together
		// give BOTH, and setting the header again keeps BOTH.
		assertEquals(PullToRefreshBase.Mode.DISABLED, refreshable().getMode());
		run("UIListEdit.setRefreshHeader");
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refreshable().getMode());
		run("UIListEdit.setRefreshFooter");
		assertEquals(PullToRefreshBase.Mode.BOTH, refreshable().getMode());
		run("UIListEdit.setRefreshHeader");
		assertEquals(PullToRefreshBase.Mode.BOTH, refreshable().getMode());
		// Opening again resets the mode, so a footer alone now gives PULL_FROM_END.
		run(OPEN, "UIListEdit.setRefreshFooter");
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, refreshable().getMode());
		run("UIListEdit.setRefreshHeader");
		assertEquals(PullToRefreshBase.Mode.BOTH, refreshable().getMode());
	}

	@Test
	public void layout() throws Exception {
		run(OPEN);
		// setAttr changes only the given y and h; x and w from the open command stay.
		assertEquals(Arrays.asList("UIListEdit.setAttr -> {\"status\":true}"), run("UIListEdit.setAttr {\"y\":40,\"h\":200}"));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshable().getLayoutParams();
		assertEquals(Arrays.asList(5, 40, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		// reset takes a partial rect the same way, keeping the y and h set by setAttr.
		run("UIListEdit.reset {\"rect\":{\"x\":1,\"w\":100}}");
		params = (RelativeLayout.LayoutParams) refreshable().getLayoutParams();
		assertEquals(Arrays.asList(1, 40, 100, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
		run("UIListEdit.hide");
		assertEquals(View.GONE, refreshable().getVisibility());
		run("UIListEdit.show");
		assertEquals(View.VISIBLE, refreshable().getVisibility());
		// close removes the list, leaving the web view as its parent's only child.
		run("UIListEdit.close");
		assertEquals(1, ((ViewGroup) host.webView.getParent()).getChildCount());
	}

	@Test
	public void editMode() throws Exception {
		run(OPEN);
		assertEquals(Arrays.asList("UIListEdit.getListMode -> {\"mode\":\"normal\"}"), run("UIListEdit.getListMode"));
		run("UIListEdit.setListMode {\"mode\":\"edit\"}");
		// In edit mode the data rows gain a selection mark, giving four content children, while
		// the pinned row keeps three.
		assertEquals(3, content(0).getChildCount());
		assertEquals(4, content(1).getChildCount());
		// Marking list rows 2 and 3 selects data indexes 1 and 2, and tapping row 2's mark again
		// drops index 1.
		tap(content(2).getChildAt(0));
		tap(content(3).getChildAt(0));
		assertEquals(Arrays.asList("UIListEdit.getListMode -> {\"mode\":\"edit\"}", "UIListEdit.getSelectedIndexs -> {\"indexs\":[1,2]}"),
				run("UIListEdit.getListMode", "UIListEdit.getSelectedIndexs"));
		tap(content(2).getChildAt(0));
		// allSelected picks every data index from 0 to 2, and cancleSelected empties the
		// selection.
		assertEquals(Arrays.asList("UIListEdit.getSelectedIndexs -> {\"indexs\":[2]}", "UIListEdit.allSelected -> {\"status\":true}",
				"UIListEdit.getSelectedIndexs -> {\"indexs\":[0,1,2]}", "UIListEdit.cancleSelected -> {\"status\":true}",
				"UIListEdit.getSelectedIndexs -> {\"indexs\":[]}"),
				run("UIListEdit.getSelectedIndexs", "UIListEdit.allSelected", "UIListEdit.getSelectedIndexs", "UIListEdit.cancleSelected",
						"UIListEdit.getSelectedIndexs"));
		run("UIListEdit.setListMode {\"mode\":\"normal\"}");
		// Back in normal mode the mark is gone.
		assertEquals(3, content(1).getChildCount());
	}

	@Test
	public void topRow() throws Exception {
		// After cancelTopData, the content at list position 0 has no children and One is still
		// found at data index 0.
		run(OPEN, "UIListEdit.cancelTopData");
		assertEquals(0, content(0).getChildCount());
		assertEquals(Arrays.asList("UIListEdit.getIndex -> {\"index\":0,\"data\":{\"imgPath\":\"fs:\\/\\/cover.png\",\"title\":\"One\",\"remark\":\"r1\",\"id\":\"1\"}}"),
				run("UIListEdit.getIndex {\"key\":\"id\",\"value\":\"1\"}"));
		run("UIListEdit.resetTopData {\"topData\":{\"title\":\"Again\"}}");
		// resetTopData brings back a pinned row above the three data rows, and tapping it reports
		// isTopData true again.
		assertEquals(Arrays.asList("Again", "One", "Two", "Three"), titles());
		assertEquals(Arrays.asList("UIListEdit.open -> {\"eventType\":\"clickContent\",\"index\":0,\"isTopData\":true}"), tap(content(0).getChildAt(1)));
	}
}
