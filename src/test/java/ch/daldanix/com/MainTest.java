/*
 * Exercises MainActivity's three tabs against the BackendServer: unanswered questions, wrong
 * answers and the rank. It covers the first-run category dialog, pull-to-refresh, loading more,
 * the sign-in gates and the error rows. Tests store the category in the "User" preferences before
 * building the activity, then read rows straight from the RecyclerViews. Answers posted through
 * AppTest.answer change what the server returns, so each refresh or EventBus post is followed by
 * waitFor until the rows match.
 */
package ch.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.daldanix.com.event.RefreshWrongQuestionDataEvent;
import ch.daldanix.com.ui.MainActivity;
import ch.daldanix.com.ui.answer.AnalysisActivity;
import ch.daldanix.com.ui.answer.AnswerActivity;
import ch.daldanix.com.ui.login.RegisterActivity;
import ch.daldanix.com.ui.mine.AboutUsActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainTest extends AppTest {

    private static final int QUESTIONS = R.id.not_answered_recyclerview;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * commit() writes the category synchronously before the activity reads it. With null nothing
     * is stored, which in a fresh test application leaves it unset, so the category dialog
     * appears.
     */
    private void open(String category) {
        if (category != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().putString("category", category).commit();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** The fragments leave the EventBus only when their views are destroyed. */
    @After
    public void close() {
        // A test that fails before open leaves the controller null.
        if (controller != null) {
            controller.destroy();
        }
    }

    private RecyclerView list(int id) {
        return (RecyclerView) main.findViewById(id);
    }

    /** The rows shown, without the refresh header and the load-more footer. */
    private List<String> rows(int id) {
        List<String> rows = new ArrayList<>();
        // Only attached children are seen, so rows scrolled out of view are not counted.
        for (int i = 0; i < list(id).getChildCount(); i++) {
            if (list(id).getChildAt(i) instanceof TextView) {
                rows.add(((TextView) list(id).getChildAt(i)).getText().toString());
            }
        }
        return rows;
    }

    private void waitForRows(int id, String... rows) throws Exception {
        // Compares the list's toString with that of the expected varargs, so both order and count
        // must match exactly.
        waitFor(() -> rows(id).toString().equals(Arrays.toString(rows)));
    }

    private void pick(int category) throws Exception {
        // The latest dialog must be an AlertDialog and already showing before its list is clicked.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_category)).performItemClick(null, category, category);
    }

    /**
     * Sends down, move and up at y 10, 300 and 600, with one timestamp and x 100. This is a
     * 590-pixel downward drag meant to set off pull-to-refresh.
     */
    private void pullDown(int id) {
        long time = SystemClock.uptimeMillis();
        for (int[] event : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 600}}) {
            list(id).dispatchTouchEvent(MotionEvent.obtain(time, time, event[0], 100, event[1], 0));
        }
    }

    private String scrollToTheEnd() {
        RecyclerView list = list(QUESTIONS);
        // Jumps to the last adapter item, the footer. It then reports an idle scroll state so the
        // load-more logic sees a stopped list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        View last = list.getChildAt(list.getChildCount() - 1);
        // The footer is a ViewGroup whose first child holds its text, for example "更多题目更新中" once
        // everything is loaded. The method returns "" while the last child is not a ViewGroup.
        return last instanceof ViewGroup ? ((TextView) ((ViewGroup) last).getChildAt(0)).getText().toString() : "";
    }

    private void click(int id, int row) {
        // row + 1 skips the refresh header at adapter position 0.
        tap(list(id).findViewHolderForAdapterPosition(row + 1).itemView);
    }

    @Test
    public void firstRunPicksACategoryThenRefreshesAndLoadsMoreToTheEnd() throws Exception {
        String phone = signIn();
        open(null);
        // Index 1 in the picker selects 成语, as the rows and the saved preference checked next
        // confirm.
        pick(1);
        waitForRows(QUESTIONS, "#8 【成语】画蛇添____", "#9 【成语】“守株待兔”比喻什么？");
        assertEquals("成语", main.getSharedPreferences("User", Context.MODE_PRIVATE).getString("category", ""));
        Dialog first = ShadowDialog.getLatestDialog();
        tap(main.findViewById(R.id.tv_category));
        // Tapping the category label opens a new dialog instead of reusing the first-run one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        pick(0);
        // Index 0 selects 汉字, whose first page shows five rows starting at #1.
        waitFor(() -> rows(QUESTIONS).size() == 5 && rows(QUESTIONS).get(0).startsWith("#1 "));
        waitFor(() -> scrollToTheEnd().equals("更多题目更新中"));
        // After loading to the end, the adapter holds 7 questions plus a header and a footer,
        // hence the minus 2.
        assertEquals(7, list(QUESTIONS).getAdapter().getItemCount() - 2);
        assertEquals("汉字", ((TextView) main.findViewById(R.id.tv_category_title)).getText().toString());
        // Answering question 1 removes it from the unanswered list at the next refresh, so the
        // first row becomes #2.
        answer(phone, "1", "B");
        list(QUESTIONS).scrollToPosition(0);
        // The pull is sent only once the header at adapter position 0 is the first attached child,
        // that is, when the list is at the top.
        waitFor(() -> list(QUESTIONS).getChildAdapterPosition(list(QUESTIONS).getChildAt(0)) == 0);
        pullDown(QUESTIONS);
        waitFor(() -> rows(QUESTIONS).size() == 5 && rows(QUESTIONS).get(0).startsWith("#2 "));
    }

    @Test
    public void aQuestionRowOpensTheAnswerScreenOnlyWhenSignedIn() throws Exception {
        open("成语");
        // No one is signed in here, and the list still loads.
        waitFor(() -> rows(QUESTIONS).size() == 2);
        click(QUESTIONS, 0);
        // A stranger's tap brings a toast and starts RegisterActivity.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        signIn();
        // Row 1 is question 9, as the first test shows for this category.
        click(QUESTIONS, 1);
        Intent answer = nextStarted(main);
        assertEquals(AnswerActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("9", answer.getStringExtra("id"));
        // The extras are from=1 as an int and the id as a string, the same pair that AnswerTest's
        // open passes.
        assertEquals(1, answer.getIntExtra("from", 0));
    }

    @Test
    public void pagesWorkAgainWhenTheirViewsAreRebuilt() throws Exception {
        // signed in, so no late reply of this test toasts through a destroyed page
        signIn();
        open("成语");
        tap(main.findViewById(R.id.tab_wrong));
        FragmentManager pages = main.getSupportFragmentManager();
        // Detaching and reattaching each fragment destroys and rebuilds its views, so the list
        // must load again into the new view.
        for (Fragment page : pages.getFragments()) {
            pages.beginTransaction().detach(page).commitNow();
            pages.beginTransaction().attach(page).commitNow();
        }
        tap(main.findViewById(R.id.tab_not_answered));
        // Both rows of the category come back after the rebuild.
        waitFor(() -> rows(QUESTIONS).size() == 2);
    }

    @Test
    public void tabsSwitchTheCategoryButtonAndButtonsOpenTheirScreens() throws Exception {
        // signed in, so no late reply of this test toasts through a destroyed page
        signIn();
        open("成语");
        tap(main.findViewById(R.id.tab_rank));
        // The category label is not clickable on the rank tab and becomes clickable again on the
        // unanswered tab.
        assertFalse(main.findViewById(R.id.tv_category).isClickable());
        tap(main.findViewById(R.id.tab_not_answered));
        assertTrue(main.findViewById(R.id.tv_category).isClickable());
        tap(main.findViewById(R.id.main_random));
        Intent random = nextStarted(main);
        assertEquals(AnswerActivity.class.getName(), random.getComponent().getClassName());
        // The random button starts AnswerActivity with no extras, the case AnswerTest covers with
        // open(null).
        assertNull(random.getExtras());
        tap(main.findViewById(R.id.right_text));
        assertEquals(AboutUsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void wrongListLoadsOpensTheAnalysisAndReloadsOnTheEvent() throws Exception {
        String phone = signIn();
        // A wrong answer to question 9 places it in the wrong list before the screen opens.
        answer(phone, "9", "A");
        open("成语");
        tap(main.findViewById(R.id.tab_wrong));
        waitForRows(R.id.wrong_answered_recyclerview, "#9 【成语】“守株待兔”比喻什么？");
        click(R.id.wrong_answered_recyclerview, 0);
        Intent analysis = nextStarted(main);
        assertEquals(AnalysisActivity.class.getName(), analysis.getComponent().getClassName());
        // Here "from" is a string extra, unlike the int extra given to AnswerActivity.
        assertEquals("1", analysis.getStringExtra("from"));
        assertEquals("9", analysis.getStringExtra("id"));
        answer(phone, "8", "手");
        // Posting the event directly makes the wrong list reload, and the answer to question 8
        // posted just before adds a second row.
        EventBus.getDefault().post(new RefreshWrongQuestionDataEvent("test"));
        waitFor(() -> rows(R.id.wrong_answered_recyclerview).size() == 2);
    }

    @Test
    public void rankLoadsAndRefreshes() throws Exception {
        String phone = signIn();
        answer(phone, "8", "足");
        open("成语");
        tap(main.findViewById(R.id.tab_rank));
        // The rank masks the phone as its first three digits, four asterisks and its last four.
        // For example, 13900000012 becomes "139****0012  答对 ".
        String me = phone.substring(0, 3) + "****" + phone.substring(7) + "  答对 ";
        waitFor(() -> rows(R.id.rank_recyclerview).toString().contains(me + "1 题"));
        answer(phone, "9", "B");
        // After a second correct answer, pulling down refreshes the rank to a count of 2.
        pullDown(R.id.rank_recyclerview);
        waitFor(() -> rows(R.id.rank_recyclerview).toString().contains(me + "2 题"));
    }

    @Test
    public void wrongListAndRankSendAStrangerToSignUp() throws Exception {
        open("成语");
        tap(main.findViewById(R.id.tab_wrong));
        // Without sign-in, both tabs show a toast and start RegisterActivity.
        waitForToast("请重新登录");
        assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Reset so that the second waitForToast cannot pass on the first tab's toast.
        ShadowToast.reset();
        tap(main.findViewById(R.id.tab_rank));
        waitForToast("请重新登录");
        assertEquals(RegisterActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void listsShowTheirErrorRowWhenTheBackendIsUnreachable() throws Exception {
        // signIn posts straight to the server's port instead of going through the proxy setting.
        // It therefore still succeeds while every request from the app fails.
        unplugTheBackend();
        signIn();
        open("成语");
        // Each list shows a single error row in place of its data.
        waitForRows(QUESTIONS, "加载失败，请下拉刷新");
        tap(main.findViewById(R.id.tab_wrong));
        waitForRows(R.id.wrong_answered_recyclerview, "加载失败，请下拉刷新");
        tap(main.findViewById(R.id.tab_rank));
        waitForRows(R.id.rank_recyclerview, "加载失败，请下拉刷新");
    }
}
