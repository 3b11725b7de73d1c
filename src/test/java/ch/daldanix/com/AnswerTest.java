/*
 * Drives AnswerActivity through Robolectric against the local BackendServer that AppTest starts.
 * It covers loading a question, submitting choice and text answers, moving between neighbouring
 * questions, the VIP gate, both audio players and the error layout. Most tests sign a fresh phone
 * up first and then open a question by id through open, which keeps the ActivityController so that
 * later steps can drive the lifecycle. Replies arrive asynchronously, so each check goes through
 * waitFor, which idles the main looper until the condition holds or ten seconds pass.
 */
package ch.daldanix.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import ch.daldanix.com.ui.answer.AnswerActivity;
import ch.daldanix.com.ui.mine.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AnswerTest extends AppTest {

    /**
     * Kept from the last open call so that lifecycle tests can pause, stop, restart or destroy the
     * same activity.
     */
    private ActivityController<AnswerActivity> controller;

    /**
     * Builds the screen with the extras from=1 and id, or with no extras for a random question. It
     * then waits until the number label starts with "#" plus the id. For id "9" that means "#9",
     * while null only needs "#".
     */
    private void open(String id) throws Exception {
        Intent intent = new Intent();
        if (id != null) {
            intent.putExtra("from", 1).putExtra("id", id);
        }
        // setup() runs create through resume, so the activity has already asked for its question
        // before waitFor starts idling.
        controller = Robolectric.buildActivity(AnswerActivity.class, intent).setup();
        screen = controller.get();
        waitFor(() -> text(screen, R.id.not_question_number).startsWith("#" + (id == null ? "" : id)));
    }

    /**
     * Waits for the exact toast text, so callers pass the text expected for their case, such as
     * the refusal of a second submission.
     */
    private void submit(String toast) throws Exception {
        tap(screen.findViewById(R.id.answer_commit));
        waitForToast(toast);
    }

    /**
     * Progress of the listening player's seek bar, read to see that playback advances.
     */
    private int seekBar() {
        return ((ProgressBar) screen.findViewById(R.id.play_seekbar)).getProgress();
    }

    @Test
    public void opensARandomOrTheChosenQuestion() throws Exception {
        signIn();
        open(null);
        // With no id the label must be "#" followed only by digits, so some question was loaded.
        assertTrue(text(screen, R.id.not_question_number).matches("#\\d+"));
        open("9");
        assertEquals("“守株待兔”比喻什么？", text(screen, R.id.question_for_answer));
        assertEquals(" 【成语】", text(screen, R.id.tv_tag_ch));
    }

    @Test
    public void aChoiceIsSubmittedOnceAndShowsItsAnalysis() throws Exception {
        signIn();
        open("6");
        // Submitting before any option is chosen is refused with a toast, and the analysis stays
        // hidden.
        submit("请选择答案");
        tap(screen.findViewById(R.id.answer_a));
        // Tapped directly instead of through submit, because a successful answer shows the
        // analysis block instead of a toast to wait for.
        tap(screen.findViewById(R.id.answer_commit));
        waitFor(() -> shown(R.id.item_analysis_root));
        assertEquals(R.mipmap.icon_correct, image(R.id.analysis_error_or_correct));
        assertEquals("A", text(screen, R.id.correct_answer));
        assertEquals("A", text(screen, R.id.my_answer));
        assertEquals("明字查日部。", text(screen, R.id.analysis_content));
        // Only the fixed part of the statistics is checked, because the static server keeps
        // answers from other tests and the count of people varies.
        assertTrue(text(screen, R.id.not_answered_people_count).contains("人答过，正确率 100%"));
        // A second submit on the same screen is refused with its own toast.
        submit("您已回答该题");
        // Reopening builds a new activity that shows the analysis at once, so the answered state
        // comes from the backend.
        open("6");
        assertTrue(shown(R.id.item_analysis_root));
        submit("您已回答该题");
    }

    @Test
    public void aTextAnswerThatIsWrongShowsTheRightOne() throws Exception {
        signIn();
        open("8");
        // With the text field empty, the same toast appears as for an unchosen option.
        submit("请选择答案");
        ((EditText) screen.findViewById(R.id.input_question_edit)).setText("手");
        tap(screen.findViewById(R.id.answer_commit));
        waitFor(() -> shown(R.id.item_analysis_root));
        assertEquals(R.mipmap.icon_error, image(R.id.analysis_error_or_correct));
        assertEquals("足", text(screen, R.id.correct_answer));
        assertEquals("手", text(screen, R.id.my_answer));
        // The wrong count must be at least one (its first digit is 1-9), since this answer is
        // itself wrong. The right count may be any number, including zero.
        assertTrue(text(screen, R.id.correct_error_people_count).matches("答对 \\d+ 人，答错 [1-9]\\d* 人"));
    }

    @Test
    public void neighboursLoadAndResetTheChoiceAndTheText() throws Exception {
        signIn();
        open("2");
        tap(screen.findViewById(R.id.answer_a));
        // Tapping option A fills the choice label, which moving to the next question must clear.
        assertEquals("A", text(screen, R.id.answer_choice));
        tap(screen.findViewById(R.id.next_answer_question));
        waitForText(screen, R.id.not_question_number, "#3");
        assertEquals("", text(screen, R.id.answer_choice));
        // -1 is RadioGroup's value for no checked button, so the radio selection is reset as well.
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.group_radio)).getCheckedRadioButtonId());
        ((EditText) screen.findViewById(R.id.input_question_edit)).setText("太");
        // Text typed on question 3 must also be cleared when going back to question 2.
        tap(screen.findViewById(R.id.preview_answer_question));
        waitForText(screen, R.id.not_question_number, "#2");
        assertEquals("", text(screen, R.id.input_question_edit));
    }

    @Test
    public void aVipQuestionOffersVipOrClosesTheScreen() throws Exception {
        signIn();
        // Runs once for each dialog button. Each pass builds a new activity, because either button
        // closes the screen.
        for (int button : new int[]{R.id.all_vip_cancel, R.id.all_vip_to_pay}) {
            Intent intent = new Intent().putExtra("from", 1).putExtra("id", "7");
            screen = Robolectric.buildActivity(AnswerActivity.class, intent).setup().get();
            // For this non-VIP phone, question 7 shows the gate layout and a dialog in place of
            // its content.
            waitFor(() -> shown(R.id.is_not_vip_layout));
            assertEquals("该题为VIP专属题目，开通VIP后即可查看", text(ShadowDialog.getLatestDialog(), R.id.all_pop_message));
            tap(ShadowDialog.getLatestDialog().findViewById(button));
            // Cancel and the pay button both finish the screen.
            assertTrue(screen.isFinishing());
        }
        // Only the last activity, the one built for the pay button, is inspected, and its next
        // started intent must open VipActivity.
        Intent vip = nextStarted(screen);
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals("开通VIP", text(Robolectric.buildActivity(VipActivity.class, vip).setup().get(), R.id.title_center));
    }

    @Test
    public void questionAudioAndListeningAudioPlay() throws Exception {
        // frames run as the test moves the clock, so the bar's progress can be seen
        ShadowChoreographer.setPaused(true);
        signIn();
        open("2");
        // The first tap only starts preparing the audio, as the toast shows. The pause icon
        // appears once preparing completes.
        tap(screen.findViewById(R.id.ib_play));
        assertEquals("正在准备音源", ShadowToast.getTextOfLatestToast());
        // AppTest registers this question's audio with a 3000 ms length and a 200 ms preparation
        // delay, so the icon flips once the looper has run past 200 ms.
        waitFor(() -> image(R.id.ib_play) == R.drawable.ic_pause_black_24dp);
        // Progress above 20 shows that the horizontal bar follows playback time.
        waitFor(() -> ((ProgressBar) screen.findViewById(R.id.pb_horizontal)).getProgress() > 20);
        open("10");
        // Question 10 is a listening question, so its separate player layout is shown.
        assertTrue(shown(R.id.listener_layout));
        View voice = screen.findViewById(R.id.voice_play);
        voice.performClick();
        // While playing, the button shows the play image and the bar has moved past zero.
        waitFor(() -> image(R.id.voice_play) == R.mipmap.play && seekBar() > 0);
        voice.performClick();
        // The second click pauses and switches the icon to stop at once, with no waiting.
        assertEquals(R.mipmap.stop, image(R.id.voice_play));
        // Saved so that the third click can be shown to move the bar further from this point.
        int paused = seekBar();
        voice.performClick();
        waitFor(() -> seekBar() > paused);
        // AppTest registers this audio with a 1000 ms length, so playback ends and the icon
        // returns to stop.
        waitFor(() -> image(R.id.voice_play) == R.mipmap.stop);
        // The last toast must not be the one for a damaged audio file.
        assertNotEquals("音频文件损坏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuestionThatCannotLoadShowsTheErrorLayout() throws Exception {
        // Pointed at a closed port before the screen is built, so the question request fails.
        unplugTheBackend();
        screen = Robolectric.buildActivity(AnswerActivity.class, new Intent().putExtra("from", 1).putExtra("id", "9")).setup().get();
        waitFor(() -> shown(R.id.error_root));
        // The error layout takes the place of the question's scroll view.
        assertFalse(shown(R.id.parent_scroll_view));
    }

    @Test
    public void questionAudioIsPreparedAgainWhenTheScreenComesBack() throws Exception {
        ShadowChoreographer.setPaused(true);
        signIn();
        open("2");
        tap(screen.findViewById(R.id.ib_play));
        waitFor(() -> image(R.id.ib_play) == R.drawable.ic_pause_black_24dp);
        // Takes the same activity through pause, stop, restart and resume, as when the user leaves
        // and comes back.
        controller.pause().stop().restart().resume();
        // Clears the earlier toast, so the assertion below can only see a toast shown after the
        // return.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.ib_play));
        // Playing again after the return shows the preparing toast once more, so the player was
        // set up anew.
        assertEquals("正在准备音源", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listeningStopsPollingWhenTheScreenCloses() throws Exception {
        signIn();
        open("10");
        screen.findViewById(R.id.voice_play).performClick();
        waitFor(() -> seekBar() > 0);
        // The wait passes once no live thread's class name starts with AnswerActivity's name,
        // which also covers its nested and anonymous classes.
        controller.pause().stop().destroy();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(AnswerActivity.class.getName())));
    }
}
