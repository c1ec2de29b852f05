/*
 * Drives the interest-label screen on Robolectric against a local test backend that supplies the
 * label categories. Each test builds the screen with open(), which launches it from a bare caller
 * activity and waits for the label request to succeed or fail. The helpers then click rows, chips
 * and the save action, and read the counter, chips, category badges and the result intent. The
 * grid shows a title row for each category followed by its labels, so label positions skip the
 * titles at 0, 7, 13, 20 and 26. A test starts the backend itself when it needs one, and tearDown
 * stops it.
 */
package com.jd.yocial.baselib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.yocial.baselib.bean.LabelMenuBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class InterestLabelSelectActivityTest {
    /**
     * Stays null in the failure test, which never starts a backend, so tearDown checks for null
     * before stopping it.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        // a device has one; the page view's device id is made from it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a4b3c2d1e0f9687");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the screen the way a caller does, and waits until the label request has answered. */
    private InterestLabelSelectActivity open(ArrayList<LabelMenuBean.LabelBean> selected) throws Exception {
        // A bare activity acts as the caller so launch() runs with a real context, and the
        // start-for-result it records gives the exact intent, extras included, that the label
        // screen is built from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InterestLabelSelectActivity.launch(caller, selected);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        InterestLabelSelectActivity activity = Robolectric.buildActivity(InterestLabelSelectActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.right_menu);
        View error = errorView(activity);
        // Polls at most 500 times with 20 ms sleeps, about 10 seconds, idling the main looper each
        // round so the answer posted there gets handled; it ends once the grid has an adapter
        // (success) or the error view shows (failure).
        for (int i = 0; i < 500 && grid.getAdapter() == null && error.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle lets work posted while the answer was handled finish before the test reads
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The placeholder's MultiStateView holds the content, then the loading, error and empty views. */
    private static View errorView(Activity activity) {
        // Index 2 depends on that child order; if the MultiStateView's children were reordered,
        // this would return another state's view.
        return ((ViewGroup) activity.findViewById(R.id.interest_label_place_holder).getParent()).getChildAt(2);
    }

    private static void click(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so callers
        // pass only positions visible after layout; the idle lets anything the click posted run.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void save(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.baselib_toolbar);
        // The save item shows an action view, so the click goes to that view rather than through
        // the menu.
        toolbar.getMenu().findItem(R.id.item_save_label).getActionView().performClick();
    }

    private static String toastText() {
        // Reads the text from the msg TextView inside the toast's own view, because the toast is
        // built from a layout rather than set with plain text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg)).getText().toString();
    }

    private static LabelMenuBean.LabelBean label(String json) {
        // Gson's fromJson reads leniently, which accepts the single-quoted, unquoted-key JSON the
        // tests pass in.
        return new com.google.gson.Gson().fromJson(json, LabelMenuBean.LabelBean.class);
    }

    @Test
    public void selectsLabelsFromTheBackendAndSavesThem() throws Exception {
        server = TestBackend.start();
        ArrayList<LabelMenuBean.LabelBean> selected = new ArrayList<>();
        selected.add(label("{tagId:'1-2',tagName:'足球',tagCategory:'运动'}"));
        selected.add(label("{tagId:'3-3',tagName:'编程',tagCategory:'学习'}"));
        InterestLabelSelectActivity activity = open(selected);

        RecyclerView menu = activity.findViewById(R.id.left_menu);
        RecyclerView grid = activity.findViewById(R.id.right_menu);
        ViewGroup chips = activity.findViewById(R.id.wwv_select_label_group);
        // Two passed-in labels against a cap of 20; both get chips, and 运动's badge counts only 足球,
        // since 编程 belongs to 学习.
        assertEquals("2/20", text(activity, R.id.tv_menu_selected_counts));
        assertEquals(2, chips.getChildCount());
        assertEquals("1", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_left_menu_badge)).getText().toString());
        // Row 2 is 足球 in the 运动 block, whose title is at 0, so the passed-in selection shows in
        // the grid.
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.isSelected());

        // 篮球 (row 1) is selected: a chip, the counter and the category's badge follow
        click(grid, 1);
        assertTrue(grid.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals("3/20", text(activity, R.id.tv_menu_selected_counts));
        // The new chip is appended after the two passed-in ones, at index 2.
        assertEquals("篮球", ((TextView) chips.getChildAt(2)).getText().toString());
        assertEquals("2", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_left_menu_badge)).getText().toString());

        // the chip of the passed-in 足球 removes it and deselects its row
        chips.getChildAt(0).performClick();
        // Idles so that whatever the chip's click posted is applied before the counter and row are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/20", text(activity, R.id.tv_menu_selected_counts));
        assertFalse(grid.findViewHolderForAdapterPosition(2).itemView.isSelected());

        // 学习 scrolls the grid to its title, after 运动 (6 labels) and 音乐 (5)
        click(menu, 2);
        // Robolectric runs no layout pass by itself here, so the scroll requested by the menu
        // click is applied by forcing measure and layout before positions are read.
        grid.measure(0, 0);
        grid.layout(0, 0, grid.getWidth(), grid.getHeight());
        // 13 = 运动's title and 6 labels (0 to 6) plus 音乐's title and 5 labels (7 to 12), so 学习's
        // title is at 13.
        assertEquals(13, ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(menu.getChildAt(2).isSelected());

        // scrolling the grid back to the top moves the menu back to 运动
        grid.smoothScrollToPosition(0);
        // Three seconds of looper time let the smooth scroll's animation frames run, so the grid's
        // scroll tracking can select the menu entry for the top row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(menu.getChildAt(0).isSelected());

        save(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<LabelMenuBean.LabelBean> result = (List<LabelMenuBean.LabelBean>)
                shadowOf(activity).getResultIntent().getSerializableExtra("selectedLabelList");
        // The order follows selection: the passed-in 编程 stays first, 篮球 was added and 足球 removed;
        // each label prints as tagId:tagName.
        assertEquals("[3-3:编程, 1-1:篮球]", result.toString());
    }

    @Test
    public void savingNothingAndATwentyFirstLabelAreRefused() throws Exception {
        server = TestBackend.start();
        // null passes no preselected labels.
        InterestLabelSelectActivity activity = open(null);
        // With nothing selected, save shows a toast and the screen stays open instead of returning
        // a result.
        save(activity);
        assertEquals("请选择至少一个标签~", toastText());
        assertFalse(activity.isFinishing());

        // every label row in order, past the titles at 0, 7, 13, 20 and 26; the 21st is refused
        ViewGroup chips = activity.findViewById(R.id.wwv_select_label_group);
        int selectedCount = 0;
        // Rows 1 to 30 hold 26 labels around four titles; counting stops at 21, reached at row 24
        // (6 + 5 + 6 + 4 labels), so exactly one click goes past the cap.
        for (int row = 1; row < 31 && selectedCount < 21; row++) {
            if (row != 7 && row != 13 && row != 20 && row != 26) {
                // onItemClick is called directly, with no view, so rows that are off screen can be
                // selected without scrolling.
                activity.onItemClick(null, row);
                selectedCount++;
            }
        }
        assertEquals("标签最多选择20个哦~", toastText());
        // The refused 21st click leaves the counter at 20 and adds no chip.
        assertEquals("20/20", text(activity, R.id.tv_menu_selected_counts));
        assertEquals(20, chips.getChildCount());

        // tapping the selected 篮球 again removes its chip, not another one
        activity.onItemClick(null, 1);
        // Clicking 篮球 (row 1) a second time deselects it; its chip at index 0 goes, leaving 足球
        // first, and 运动's badge drops from 6 to 5.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("19/20", text(activity, R.id.tv_menu_selected_counts));
        assertEquals("足球", ((TextView) chips.getChildAt(0)).getText().toString());
        RecyclerView menu = activity.findViewById(R.id.left_menu);
        assertEquals("5", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_left_menu_badge)).getText().toString());
    }

    @Test
    public void backendFailureShowsTheErrorView() throws Exception {
        // No backend is started, so the label request fails and open() stops waiting once the
        // error view shows.
        InterestLabelSelectActivity activity = open(null);
        assertEquals(View.VISIBLE, errorView(activity).getVisibility());
    }
}
