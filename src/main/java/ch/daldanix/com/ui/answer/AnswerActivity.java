/*
 * Loads one question, renders it by type, takes and submits the user's answer, then shows the
 * analysis with prev/next navigation. The question comes either from a random-id request or from
 * an id in the launch intent, and both paths end in getQuestionDetail, which fills mCurrentData
 * and calls setView; a 202 code switches to the VIP prompt instead. Two separate MediaPlayers run
 * side by side: mediaPlayer plays the question's "taudio" clip with a progress bar driven by a
 * ValueAnimator, and mMediaPlayer plays listening questions (type "3") with a SeekBar refreshed by
 * a polling thread through mHandler. Shared flags (prepared/needPlaying,
 * isPlaying/isPause/mWorking, isAnswered) coordinate the button handlers with the asynchronous
 * player and network callbacks. exit() must run before loading another question so the listening
 * player and its polling loop are stopped.
 */
package ch.daldanix.com.ui.answer;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;
import ch.daldanix.com.call.HttpCallBack;
import ch.daldanix.com.entry.QuestionDetail;
import ch.daldanix.com.entry.RandomEntry;
import ch.daldanix.com.tool.TextStyleTool;
import ch.daldanix.com.tool.VoiceControl;
import ch.daldanix.com.ui.mine.VipActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.byh.library.base.BaseActivity;
import com.byh.library.dialog.AlertDialog;
import com.byh.library.http.HttpUtils;
import com.byh.library.ioc.OnClick;
import com.byh.library.ioc.ViewById;
import com.byh.library.tool.DoubleClick;
import com.byh.library.tool.ToastTool;
import com.byh.library.view.ClearEditText;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * The OnCompletionListener is registered on mMediaPlayer in init(), and the OnClickListener serves
 * only the two buttons of the VIP dialog built in setIsNotVip.
 */
public class AnswerActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private String TAG = AnswerActivity.class.getSimpleName();
    @ViewById(R.id.input_question_edit)
    private ClearEditText mInputQuestionEdit;

    @ViewById(R.id.item_analysis_root)
    private LinearLayout mItemAnalysisRoot;
    @ViewById(R.id.group_radio)
    private RadioGroup mGroupRadio;
    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;
    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;
    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;
    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;
    @ViewById(R.id.answer_choice)
    private TextView mAnswerChoice;
    @ViewById(R.id.answer_commit_layout)
    private LinearLayout mAnswerCommitLayout;
    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;
    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;
    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;
    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;
    @ViewById(R.id.next_preview_layout)
    private LinearLayout mNextPreviewLayout;
    @ViewById(R.id.preview_answer_question)
    private TextView mPreviewAnswerQuestion;
    @ViewById(R.id.next_answer_question)
    private TextView mNextAnswerQuestion;

    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;
    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;
    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;
    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;
    @ViewById(R.id.voice_play)
    private ImageView mVoicePlay;
    @ViewById(R.id.is_not_vip_layout)
    private LinearLayout mIsNotVipLayout;
    @ViewById(R.id.parent_scroll_view)
    private ScrollView mParentScrollView;
    @ViewById(R.id.pb_horizontal)
    private ProgressBar progressBar;
    @ViewById(R.id.ib_play)
    private ImageButton ib_play;

    /**
     * Plays the question's taudio clip; built lazily by prepareMediaPlayer, released in onStop and
     * rebuilt in onRestart.
     */
    private MediaPlayer mediaPlayer;
    private VoiceControl voiceControl;
    @ViewById(R.id.ll_container)
    private LinearLayout linearLayout;
    @ViewById(R.id.tv_tag_ch)
    private TextView tv_tag;

    /**
     * A fresh animator is made on every play; it counts 0 to 100 over the clip's duration, so for
     * an 8000 ms clip the bar reaches 50 after 4 seconds.
     */
    ValueAnimator valueAnimator;

    /**
     * Must only run once the player is prepared, which is why both callers check prepared or run
     * from onPrepared. The bar is timed from the clip duration rather than read from the player,
     * so it always starts at 0.
     */
    private void onPlay() {
        ib_play.setImageResource(R.drawable.ic_pause_black_24dp);
        mediaPlayer.start();
        valueAnimator= ValueAnimator.ofInt(0, 100).setDuration(mediaPlayer.getDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer)animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * The first call creates the player and attaches its listeners once; later calls reuse it
     * after a reset. Either way preparation is asynchronous, and playback begins only from
     * onPrepared.
     */
    private void prepareMediaPlayer(String url){
        if(mediaPlayer==null){
            mediaPlayer= new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    Log.i(TAG, "onPrepared: ");
                    // needPlaying is true when ib_play was tapped before preparation finished, so
                    // that tap is honoured as soon as the clip is ready.
                    prepared=true;
                    if(needPlaying){
                        onPlay();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clearing the request and restoring the play icon and an empty bar leaves the
                    // button ready to start the clip again.
                    needPlaying=false;
                    ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    progressBar.setProgress(0);
                }
            });
        } else {
            // a reused player must be back in the idle state before a new source is set
            mediaPlayer.reset();
            prepared=false;
            // The previous clip's play request, bar and pause icon go with it.
            needPlaying=false;
            if(valueAnimator!=null){
                valueAnimator.cancel();
            }
            ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            progressBar.setProgress(0);
        }
        // Only IOException is caught here; other exceptions from setDataSource or prepareAsync
        // reach the caller. On failure prepared stays false, so later taps only show the preparing
        // toast.
        try {

            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(AnswerActivity.this, "音频文件损坏", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @ViewById(R.id.error_root)
    private  LinearLayout mErrorLayout;
    private String mQuestionId;
    private QuestionDetail.QuestionBean mCurrentData;
    private String mQuestionType;

    @Override
    protected void initTitle() {
        // The left icon is hidden and the right close icon is the only way out from the title bar.
        new DefaultNavigationBar.Builder(this).setTitle("答题中")
                .hideLeftIcon()
                .setRightIcon(R.mipmap.close)
                .setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .builder();
    }

    @Override
    protected void initView() {

        // A tap while the clip plays does nothing; when not yet prepared it shows a toast and
        // records the request for onPrepared.
        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(! mediaPlayer.isPlaying()){
                    if (prepared) {
                        onPlay();
                    } else {
                        Toast.makeText(AnswerActivity.this,"正在准备音源",Toast.LENGTH_SHORT).show();
                        needPlaying=true;
                    }
                }

            }
        });
        // An intent without "from" defaults to 0 and gets a random question; any other value reads
        // the question id from the "id" extra.
        mFrom = getIntent().getIntExtra("from", 0);
        if (mFrom == 0) {
            getRandom();
        } else {
            mQuestionId = getIntent().getStringExtra("id");
            getQuestionDetail(mQuestionId);
        }
        // Only the end of a drag seeks the listening player; intermediate progress changes are
        // ignored.
        mPlaySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Maps bar progress to milliseconds: with a 60000 ms clip, max 100 and progress
                // 25, the seek target is 60000 * 25 / 100 = 15000 ms.
                int dest = seekBar.getProgress();
                //获取歌曲总时长
                int time = mMediaPlayer.getDuration();
                int max = seekBar.getMax();
                //跳转 要播放的位置 = 当前的位置 * 总时长/进度条最大值
                mMediaPlayer.seekTo(time * dest / max);
            }
        });

    }

    /**
     * 获取随机题目
     */
    private void getRandom() {
        // The response data is just a question id, which is handed straight to getQuestionDetail.
        // A non-200 code only shows a toast, so the screen stays as it was.
        HttpUtils.with(this)
                .post()
                .url("http://api.tiku.example/ch/rand")
                .execute(new HttpCallBack<RandomEntry>() {

                    @Override
                    public void onError(Exception e, String result) {
                        // A network failure hides the question and navigation and shows the error
                        // layout.
                        mParentScrollView.setVisibility(View.GONE);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        mNextPreviewLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(RandomEntry result) {
                        if (result.getCode() == 200) {
                            mQuestionId = result.getData();
                            getQuestionDetail(mQuestionId);
                        } else {
                            ToastTool.toastByTag(AnswerActivity.this, "获取题目失败");
                        }
                    }
                });
    }


    @Override
    protected void initData() {
    }

    private int mFrom;
    /**
     * The id is appended to the path, and the "noAnswer" type parameter goes in the POST body.
     * Both callbacks handle code 200 by storing the question and rendering it, and code 202 by
     * showing the VIP prompt.
     */
    private void getQuestionDetail(String id) {
        String url = "http://api.tiku.example/ch/" + id;
        HttpUtils.with(this)
                .post()
                .addParam("type", "noAnswer")
                .url(url)
                .execute(new HttpCallBack<QuestionDetail>() {

                    @Override
                    public void onError(Exception e, String result) {
                        // The error path parses the raw body and treats it the same way as
                        // onSuccess. A response that lands here with code 200 or 202 still renders
                        // the question or the VIP prompt. Any other code leaves the screen
                        // unchanged. Without a readable body (a network failure) the error layout
                        // is shown.
                        QuestionDetail r = null;
                        try {
                            r = JSON.parseObject(result, QuestionDetail.class);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        if (r == null) {
                            mParentScrollView.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            mNextPreviewLayout.setVisibility(View.GONE);
                            return;
                        }
                        if(r.getCode()==200){
                            mCurrentData = r.getData();
                            // A null or empty taudio hides the audio controls entirely; otherwise
                            // the clip is prepared in the background while the question renders.
                            if(mCurrentData.getTaudio()==null||mCurrentData.getTaudio().isEmpty()){
                                linearLayout.setVisibility(View.GONE);
                            }else {
                                linearLayout.setVisibility(View.VISIBLE);
                                // Any exception from preparing is printed and swallowed here, so
                                // setView still runs in this path.
                                try {
                                    prepareMediaPlayer(mCurrentData.getTaudio());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                            setView();
                        } else if (r.getCode() == 202) {
                            setIsNotVip(r.getMessage());
                        }
                    }

                    @Override
                    public void onSuccess(QuestionDetail result) {
                        if (result.getCode() == 200) {
                            mCurrentData = result.getData();
                            if(mCurrentData.getTaudio()==null||mCurrentData.getTaudio().isEmpty()){
                                linearLayout.setVisibility(View.GONE);
                            }else {
                                linearLayout.setVisibility(View.VISIBLE);
                                prepareMediaPlayer(mCurrentData.getTaudio());
                            }
                            setView();
                        } else if(result.getCode() == 202){
                            setIsNotVip(result.getMessage());
                        }
                    }
                });

    }

    private AlertDialog dialog;
    /**
     * Replaces every other layout with the not-VIP layout and opens a centred dialog with the
     * server's message. Both dialog buttons route to this activity's onClick, which relies on
     * dialog having been assigned here.
     */
    private void setIsNotVip(String message) {
        mErrorLayout.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.GONE);
        mNextPreviewLayout.setVisibility(View.GONE);
        mIsNotVipLayout.setVisibility(View.VISIBLE);
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_vip)
                .showInCenter(true)
                .show();
        TextView all_pop_message = dialog.findViewById(R.id.all_pop_message);
        all_pop_message.setText(message);
        dialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
        dialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
    }

    /**
     * Both buttons close the dialog and the screen; the pay button opens VipActivity first.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_vip_cancel:
                dialog.cancel();
                finish();
                break;
            case R.id.all_vip_to_pay:
                startActivity(new Intent(this, VipActivity.class));
                dialog.cancel();
                finish();
                break;
        }
    }

    /**
     * Requires mCurrentData to be set and switches the screen from error or VIP state to the
     * question state. The type decides the input: "1" shows radio options, "3" shows radio options
     * plus the listening controls, and every other type shows the text field.
     */
    private void setView() {
        mErrorLayout.setVisibility(View.GONE);
        mParentScrollView.setVisibility(View.VISIBLE);
        mNextPreviewLayout.setVisibility(View.VISIBLE);
        mIsNotVipLayout.setVisibility(View.GONE);
        // Total, ratio and right/wrong counts are formatted by TextStyleTool and are refreshed
        // again from the submit response in setAnalysis.
        mNotQuestionNumber.setText("#" + mCurrentData.getId());
        tv_tag.setText(" 【"+mCurrentData.getRemark()+"】");
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, mCurrentData.getTotal(), mCurrentData.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, mCurrentData.getRtotal(), String.valueOf(mCurrentData.getWtotal())));
        mQuestionForAnswer.setText(mCurrentData.getTitle());
        mQuestionType = mCurrentData.getType();
        // A switch on a null String throws NullPointerException, so the server must always send a
        // type.
        switch (mQuestionType) {
            case "1":    //单选题
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);
                break;
            case "3":    //听力题
                mGroupRadio.setVisibility(View.VISIBLE);
                mInputQuestionEdit.setVisibility(View.GONE);
                mListenerLayout.setVisibility(View.VISIBLE);
                // The listening audio path is relative and is joined to the API host here. init()
                // then builds a new listening player that voicePlayClick will load from this path.
                listenerPath = "http://api.tiku.example/" + mCurrentData.getAudio();
                init();
                break;
            default:
                mListenerLayout.setVisibility(View.GONE);
                mGroupRadio.setVisibility(View.GONE);
                mInputQuestionEdit.setVisibility(View.VISIBLE);
                break;
        }

        // All four option texts are set, but C and D are hidden when empty, so a two-option
        // question shows only A and B.
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());
        if (TextUtils.isEmpty(mCurrentData.getChoice_c())) {
            mAnswerC.setVisibility(View.GONE);
        } else {
            mAnswerC.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(mCurrentData.getChoice_d())) {
            mAnswerD.setVisibility(View.GONE);
        } else {
            mAnswerD.setVisibility(View.VISIBLE);
        }
        // Refreshing the id from the data keeps commitAnswer posting the id of the question
        // actually shown, including after a random load.
        mQuestionId = mCurrentData.getId();
        // A result of -1 means not yet answered and shows the submit area. Any other value shows
        // the stored analysis and sets isAnswered so a second submit is refused; 1 gets the
        // correct icon and any other value the error icon.
        if (mCurrentData.getResult() != -1) {
            mItemAnalysisRoot.setVisibility(View.VISIBLE);
            mAnswerCommitLayout.setVisibility(View.GONE);
            mAnswerChoice.setText(mCurrentData.getAnswered());
            mCorrectAnswer.setText(mCurrentData.getAnswer());
            mMyAnswer.setText(mCurrentData.getAnswered());
            mAnalysisErrorOrCorrect.setImageResource(mCurrentData.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
            mAnalysisContent.setText(mCurrentData.getNote());
            isAnswered = true;
        } else {
            mItemAnalysisRoot.setVisibility(View.GONE);
            mAnswerCommitLayout.setVisibility(View.VISIBLE);
            isAnswered = false;
        }
        // INVISIBLE keeps the layout space; an invisible view receives no clicks, so the prev/next
        // handlers only fire when pid or nid is present.
        mPreviewAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
        mNextAnswerQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
    }


    /**
     * Controls for listening questions; mMediaPlayer is created by init() for each type "3"
     * question and released by exit().
     */
    @ViewById(R.id.listener_layout)
    private LinearLayout mListenerLayout;
    @ViewById(R.id.play_seekbar)
    private SeekBar mPlaySeekbar;
    private MediaPlayer mMediaPlayer;
    /**
     * isPlaying and isPause together pick the branch in voicePlayClick: pause, resume, or load and
     * prepare a new source.
     */
    private boolean isPlaying = false;
    private boolean isPause = false;

    private void initPlayer() {

    }

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_answer);
    }

    /**
     * Null until one of the option handlers runs; commit refuses to send for choice types while it
     * is empty.
     */
    private String mChoiceAnswer = null;
    private boolean isAnswered = false;

    @OnClick({R.id.answer_a})
    private void answerAClick(RadioButton answerA) {
        // Each option handler stores its letter as the answer to send and echoes it in the answer
        // label.
        mChoiceAnswer = "A";
        mAnswerChoice.setText("A");
    }

    @OnClick({R.id.answer_b})
    private void answerBClick(RadioButton answerB) {
        mChoiceAnswer = "B";
        mAnswerChoice.setText("B");
    }

    @OnClick({R.id.answer_c})
    private void answerCClick(RadioButton answerC) {
        mChoiceAnswer = "C";
        mAnswerChoice.setText("C");
    }

    @OnClick({R.id.answer_d})
    private void answerDClick(RadioButton answerD) {
        mChoiceAnswer = "D";
        mAnswerChoice.setText("D");
    }

    @OnClick({R.id.answer_commit})
    private void answerCommitClick(TextView answerCommit) {
        // A fast repeated tap is dropped, and an already answered question only shows a toast.
        if (DoubleClick.isFastDoubleClick())
            return;
        if (isAnswered) {
            ToastTool.toastByTag(this, "您已回答该题");
            return;
        }
        // Types "1" and "3" send the selected letter; every other type sends the trimmed text
        // field. When the check reports the value empty it shows the prompt and nothing is sent.
        switch (mQuestionType) {
            case "1":
            case "3":
                if (ToastTool.checkStrEmpty(this, mChoiceAnswer, "请选择答案")) {
                    return;
                }
                commitAnswer(mChoiceAnswer);
                break;
            default:
                String answerContent = mInputQuestionEdit.getEditableText().toString().trim();
                if (ToastTool.checkStrEmpty(this, answerContent, "请选择答案")) {
                    return;
                }
                commitAnswer(answerContent);
                break;
        }
    }

    /**
     * 提交答案
     *
     * @param answer
     */
    private void commitAnswer(String answer) {
        // The progress dialog is shown before the request and cancelled on both success and error.
        showDiaLog();
        Map<String, Object> params = new HashMap<>();
        params.put("question_id", mQuestionId);
        params.put("answer", answer);
        // The request sends three fields: the shown question id, the answer, and a fixed source
        // value.
        params.put("source", "A");
        HttpUtils.with(this)
                .post()
                .addParams(params)
                .url("http://api.tiku.example/ch/answer")
                .execute(new HttpCallBack<QuestionDetail>() {

                    @Override
                    public void onError(Exception e, String result) {
                        cancelDialog();
                    }

                    @Override
                    public void onSuccess(QuestionDetail result) {
                        cancelDialog();
                        if (result.getCode() == 200) {
                            // On success the question is marked answered, and the analysis is
                            // drawn from the response rather than from mCurrentData. The
                            // "hasAnswer" string is posted to EventBus for any subscriber
                            // elsewhere.
                            isAnswered = true;
                            setAnalysis(result.getData());
                            EventBus.getDefault().post("hasAnswer");
                        } else {
                            ToastTool.toastByTag(AnswerActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * 提交后设置解析
     *
     * @param data
     */
    private void setAnalysis(QuestionDetail.QuestionBean data) {
        // The response fills the answer, the analysis and the statistics. For types "4" and "5"
        // the correct/error icon is hidden and the text field is locked against editing.
        mItemAnalysisRoot.setVisibility(View.VISIBLE);
        mAnswerCommitLayout.setVisibility(View.GONE);
        mAnswerChoice.setText(data.getAnswered());
        mCorrectAnswer.setText(data.getAnswer());
        mMyAnswer.setText(data.getAnswered());
        if (mQuestionType.equals("4") || mQuestionType.equals("5")) {  //判断或者是非
            mAnalysisErrorOrCorrect.setVisibility(View.INVISIBLE);
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
        } else {
            mInputQuestionEdit.setFocusable(true);
            mAnalysisErrorOrCorrect.setVisibility(View.VISIBLE);
            mInputQuestionEdit.setClearIconVisible(true);
        }
        // This runs after the if/else, so for type "2" it overrides the focusable(true) set in the
        // else branch and locks the field while keeping the icon visible.
        if (mQuestionType.equals("2")) {     //填空
            mInputQuestionEdit.setFocusable(false);
            mInputQuestionEdit.setFocusableInTouchMode(false);
            mInputQuestionEdit.setClearIconVisible(false);
        }
        mAnalysisErrorOrCorrect.setImageResource(data.getResult() == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        mAnalysisContent.setText(data.getNote());
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, data.getTotal(), data.getRatio()));
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, data.getRtotal(), String.valueOf(data.getWtotal())));
    }

    /**
     * 上一题
     *
     * @param previewAnswerQuestion
     */
    @OnClick({R.id.preview_answer_question})
    private void previewAnswerQuestionClick(TextView previewAnswerQuestion) {
        // exit() stops and frees the listening player first, so audio from this question does not
        // keep playing over the next one. The selection is then cleared, and for types "2", "4"
        // and "5" the text field is re-enabled because setAnalysis may have locked it.
        exit();
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }
        // setView is reached only after the request returns, and the button is only clickable when
        // pid is non-empty.
        getQuestionDetail(String.valueOf(mCurrentData.getPid()));
    }

    /**
     * 下一题
     *
     * @param nextAnswerQuestion
     */
    @OnClick({R.id.next_answer_question})
    private void nextAnswerQuestionClick(TextView nextAnswerQuestion) {
        // Same reset as the previous-question handler, so no audio or selection carries over; this
        // one loads nid instead.
        exit();
        mAnswerChoice.setText("");
        mGroupRadio.clearCheck();
        if (mQuestionType.equals("4") || mQuestionType.equals("2") || mQuestionType.equals("5")) {
            mInputQuestionEdit.setFocusableInTouchMode(true);
            mInputQuestionEdit.setClearIconVisible(true);
            mInputQuestionEdit.setText("");
        }
        getQuestionDetail(String.valueOf(mCurrentData.getNid()));
    }

    /**
     * 语音播放
     *
     * @param voicePlay
     */
    @OnClick({R.id.voice_play})
    private void voicePlayClick(ImageView voicePlay) {
        // A tap while playing pauses and shows the stop icon; a tap while paused resumes.
        // Otherwise a tap loads listenerPath and prepares it, and the init() listener starts
        // playback.
        if (isPlaying) {
            mMediaPlayer.pause();
            isPlaying = false;
            isPause = true;
            mVoicePlay.setImageResource(R.mipmap.stop);
        } else {
            if (isPause) {
                //暂停条件下
                mMediaPlayer.start();
            } else {
                // setDataSource requires the idle state, which a new player from init() or the
                // reset in onCompletion provides. On failure the method returns with isPlaying
                // still false.
                try {
                    mMediaPlayer.setDataSource(listenerPath);
                    mMediaPlayer.prepareAsync();

                    // Setting mWorking before preparation lets the polling thread started in
                    // onPrepared keep looping.
                    mWorking = true;
                } catch (Exception e) {
                    Log.d(TAG, "---------: 音频文件损坏");
                    Toast.makeText(AnswerActivity.this, "音频文件损坏", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
            }

            // isPlaying is set as soon as preparation is requested, so a second tap before
            // onPrepared takes the pause branch.
            isPlaying = true;
            mVoicePlay.setImageResource(R.mipmap.play);
        }

    }


    /**
     * Loop condition of the polling thread; onCompletion and exit() clear it, which ends the loop
     * within one 100 ms sleep.
     */
    private boolean mWorking = true;
    private String listenerPath = "";

    /**
     * Handles completion of the listening player only. The reset returns it to idle, and clearing
     * both flags makes the next tap take the load-and-prepare branch.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d(TAG, "onCompletion: 播放完毕");
        try {
            //播放完毕
            mp.reset();
            isPlaying = false;
            isPause = false;
            mVoicePlay.setImageResource(R.mipmap.stop);
            mWorking = false;
        } catch (Exception e) {
            Toast.makeText(AnswerActivity.this, "音频文件损坏", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new listening player for the current type "3" question. The error listener returns
     * false, which in the MediaPlayer API means the completion listener is also called, so the
     * same flag reset follows an error.
     */
    private void init() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(this);

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                return false;
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as preparation ends, and a background thread then posts
                // message 0 about every 100 ms while mWorking is true. The player itself is read
                // only on the main thread in mHandler.
                mp.start();

                new Thread() {
                    @Override
                    public void run() {
                        while (mWorking) {
                            try {

                                sleep(100);

                            } catch (InterruptedException e) {

                                e.printStackTrace();
                            }

                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }.start();
            }
        });

    }

    /**
     * Converts the playback position to seek bar units: at 30000 ms of a 120000 ms clip with max
     * 100, progress becomes 30000 * 100 / 120000 = 25.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0:

                    // Messages still queued after exit() nulls the player are skipped by this
                    // check.
                    if (mMediaPlayer != null) {

                        int musicCurrentPosition = mMediaPlayer
                                .getCurrentPosition();

                        int musicDuration = mMediaPlayer.getDuration();

                        int maxProgress = mPlaySeekbar.getMax();

                        Log.d(TAG, "handleMessage: ");

                        //防止除数为0

                        if (musicDuration != 0) {

                            mPlaySeekbar.setProgress(musicCurrentPosition

                                    * maxProgress / musicDuration);

                        }

                    }
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Detaching the update listeners stops the animator from touching progressBar after the
        // screen is gone. exit() then stops the listening player and its polling loop.
        if(valueAnimator!=null){
            valueAnimator.removeAllUpdateListeners();
            valueAnimator=null;
        }
        exit();
        super.onDestroy();
    }

    /**
     * Ends the polling thread and releases the listening player, whether it plays, is paused or
     * idle; the next listening question starts from a new player.
     */
    private void exit() {
        mWorking = false;
        isPlaying = false;
        isPause = false;
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            // Releasing and nulling the player makes the next type "3" question build a fresh one
            // in init(), and lets mHandler ignore leftover messages.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * State of the question audio player: prepared is set in onPrepared, and needPlaying records a
     * tap made before that.
     */
    private boolean prepared=false;
    private boolean needPlaying=false;

    @Override
    protected void onStop() {
        super.onStop();
        // Only the question audio player is released here; the listening player is left to exit().
        // Clearing needPlaying means that after returning the user must tap play again.
        if(mediaPlayer!=null){
            mediaPlayer.release();
            mediaPlayer=null;
            prepared=false;
            needPlaying=false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The player released in onStop is prepared again for the question on screen.
        if(mCurrentData!=null&&!TextUtils.isEmpty(mCurrentData.getTaudio())){
            prepareMediaPlayer(mCurrentData.getTaudio());
        }
    }
}
