/*
 * Robolectric tests of AnalysisActivity, which is opened with the extras from and id. Each test
 * signs in and records answers through AppTest helpers, then opens the screen and checks view
 * text, visibility and icons. A from of "0" opens the answered view, and "1" opens the
 * wrong-answer list with its delete button. EventBus subscription is active only inside the delete
 * test.
 */
package ch.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import ch.daldanix.com.entry.QuestionListEntry;
import ch.daldanix.com.event.RefreshWrongQuestionDataEvent;
import ch.daldanix.com.ui.answer.AnalysisActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class AnalysisTest extends AppTest {

    private RefreshWrongQuestionDataEvent refresh;
    private QuestionListEntry notes;

    private ActivityController<AnalysisActivity> controller;

    /**
     * setup() drives the activity through create, start and resume. Waiting for "#" + id on the
     * number view marks the question as loaded, and controller is kept so a test can end the
     * lifecycle later.
     */
    private void open(String from, String id) throws Exception {
        controller = Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("from", from).putExtra("id", id)).setup();
        screen = controller.get();
        waitForText(screen, R.id.not_question_number, "#" + id);
    }

    @Subscribe
    public void onRefresh(RefreshWrongQuestionDataEvent event) {
        refresh = event;
    }

    @Subscribe
    public void onNotes(QuestionListEntry event) {
        notes = event;
    }

    @Test
    public void answeredAndWrongQuestionsShowTheirAnalysis() throws Exception {
        String phone = signIn();
        // Question 5 is answered "否" against the correct "是", so it shows the error icon in the
        // wrong list; question 9 answered "B" shows the correct icon.
        answer(phone, "5", "否");
        answer(phone, "9", "B");
        open("0", "9");
        assertEquals("已答题解析", text(screen, R.id.title_center));
        assertFalse(shown(R.id.right_text_delete));
        assertEquals("“守株待兔”比喻什么？", text(screen, R.id.question_for_answer));
        assertEquals("B", text(screen, R.id.my_answer));
        assertEquals(R.mipmap.icon_correct, image(R.id.analysis_error_or_correct));
        open("1", "5");
        assertEquals("错题集解析", text(screen, R.id.title_center));
        assertTrue(shown(R.id.right_text_delete));
        assertEquals("否", text(screen, R.id.my_answer));
        assertEquals("是", text(screen, R.id.correct_answer));
        assertEquals("口不能再分。", text(screen, R.id.analysis_content));
        assertEquals("答对 0 人，答错 1 人", text(screen, R.id.correct_error_people_count));
        assertEquals(R.mipmap.icon_error, image(R.id.analysis_error_or_correct));
    }

    @Test
    public void neighboursMoveWithinTheList() throws Exception {
        String phone = signIn();
        answer(phone, "3", "天");
        answer(phone, "8", "足");
        // With 3 and 8 answered, 3 has no previous and 8 has no next, so moving between questions
        // follows the answered list.
        open("0", "3");
        assertFalse(shown(R.id.preview_question));
        tap(screen.findViewById(R.id.next_question));
        waitForText(screen, R.id.not_question_number, "#8");
        assertFalse(shown(R.id.next_question));
        tap(screen.findViewById(R.id.preview_question));
        waitForText(screen, R.id.not_question_number, "#3");
    }

    @Test
    public void deleteAsksThenTakesTheShownQuestionOffTheWrongList() throws Exception {
        String phone = signIn();
        answer(phone, "8", "手");
        answer(phone, "9", "A");
        open("1", "8");
        tap(screen.findViewById(R.id.next_question));
        waitForText(screen, R.id.not_question_number, "#9");
        tap(screen.findViewById(R.id.right_text_delete));
        // Cancelling first checks that the dialog only closes, before the test joins the bus to
        // catch the real delete.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.all_delete_cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        EventBus.getDefault().register(this);
        try {
            tap(screen.findViewById(R.id.right_text_delete));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.all_delete_confirm));
            // Confirming finishes the screen and a QuestionListEntry arrives on the bus; the wait
            // needs both.
            waitFor(() -> screen.isFinishing() && notes != null);
        } finally {
            // Unregistering in finally keeps this test object off the bus even when a step fails.
            EventBus.getDefault().unregister(this);
        }
        assertEquals("删除成功,请重新刷新", ShadowToast.getTextOfLatestToast());
        assertTrue(refresh != null);
        // Both answers stay in the notes and only the wrong list loses 9, so reopening 8 there
        // shows no next.
        assertEquals(2, notes.getData().size());
        open("1", "8");
        assertFalse(shown(R.id.next_question));
    }

    @Test
    public void aVipQuestionShowsTheVipDialog() throws Exception {
        signIn();
        // Question 7 loads as a VIP question, so no number text appears; the test waits for the
        // com.byh.library AlertDialog instead of using open().
        screen = Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("from", "1").putExtra("id", "7")).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.byh.library.dialog.AlertDialog);
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("该题为VIP专属题目，开通VIP后即可查看", text(vip, R.id.all_pop_message));
        assertFalse(shown(R.id.ly_bottom));
        tap(vip.findViewById(R.id.all_vip_cancel));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void questionAudioPlays() throws Exception {
        ShadowChoreographer.setPaused(true);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer created, so its state can be checked after the
        // activity is destroyed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String phone = signIn();
        answer(phone, "2", "C");
        open("0", "2");
        tap(screen.findViewById(R.id.ib_play));
        assertEquals("正在准备音源", ShadowToast.getTextOfLatestToast());
        waitFor(() -> image(R.id.ib_play) == R.drawable.ic_pause_black_24dp);
        controller.pause().stop().destroy();
        // END is the MediaPlayer state after release(), so destroying the activity must release
        // the first player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void aQuestionThatCannotLoadShowsTheErrorLayout() throws Exception {
        unplugTheBackend();
        // With the backend unplugged the question cannot load; the error layout shows and the
        // bottom bar stays hidden.
        screen = Robolectric.buildActivity(AnalysisActivity.class, new Intent().putExtra("from", "1").putExtra("id", "9")).setup().get();
        waitFor(() -> shown(R.id.error_root));
        assertFalse(shown(R.id.ly_bottom));
    }
}
