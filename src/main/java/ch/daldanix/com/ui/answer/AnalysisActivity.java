/*
 * Shows the analysis of one answered quiz question: it fetches the question's details by id, shows
 * the text, options, statistics, correct answer, the user's answer and an explanation, and can
 * play an attached audio clip. initTitle reads the "from" and "id" extras and builds the shared
 * request params. initData then calls getQuestionDetail, whose callbacks store mCurrentData and
 * hand off to prepareMediaPlayer, updateCurrentPager and setView on code 200, or open the VIP
 * dialog on code 202. The previous and next buttons call the same fetch with ids taken from
 * mCurrentData. Audio playback is coordinated through the mediaPlayer, prepared and needPlaying
 * fields, which persist across question changes.
 */
package ch.daldanix.com.ui.answer;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.TextView;
import android.widget.Toast;

import ch.daldanix.com.R;
import ch.daldanix.com.base.DefaultNavigationBar;
import ch.daldanix.com.call.HttpCallBack;
import ch.daldanix.com.entry.DeleteQuestionEntry;
import ch.daldanix.com.entry.QuestionDetail;
import ch.daldanix.com.event.RefreshWrongQuestionDataEvent;
import ch.daldanix.com.request.CommonRequest;
import ch.daldanix.com.tool.TextStyleTool;
import ch.daldanix.com.ui.mine.VipActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.byh.library.base.BaseActivity;
import com.byh.library.dialog.AlertDialog;
import com.byh.library.http.HttpUtils;
import com.byh.library.ioc.OnClick;
import com.byh.library.ioc.ViewById;
import com.byh.library.tool.ToastTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AnalysisActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.tv_tag_ch)
    private TextView tv_tag;
    @ViewById(R.id.sv_one)
    private ScrollView mScroll;         // 设置以Scroll布局包裹的全部内容
    @ViewById(R.id.error_root)
    private LinearLayout mErrorLayout; //数据出错的也
    @ViewById(R.id.item_analysis_root)
    private LinearLayout mItemAnalysisRoot;//数据正常界面
    @ViewById(R.id.not_question_number)
    private TextView mNotQuestionNumber;//问题的编号
    @ViewById(R.id.not_answered_people_count)
    private TextView mNotAnsweredPeopleCount;
    @ViewById(R.id.correct_error_people_count)
    private TextView mCorrectErrorPeopleCount;
    @ViewById(R.id.question_for_answer)
    private TextView mQuestionForAnswer;
    @ViewById(R.id.answer_a)
    private RadioButton mAnswerA;
    @ViewById(R.id.answer_b)
    private RadioButton mAnswerB;
    @ViewById(R.id.answer_c)
    private RadioButton mAnswerC;
    @ViewById(R.id.answer_d)
    private RadioButton mAnswerD;
    @ViewById(R.id.radio_group_analysis)
    private RadioGroup mRadioGroupAnalysis;
    @ViewById(R.id.correct_answer)
    private TextView mCorrectAnswer;
    @ViewById(R.id.my_answer)
    private TextView mMyAnswer;
    @ViewById(R.id.analysis_error_or_correct)
    private ImageView mAnalysisErrorOrCorrect;
    @ViewById(R.id.analysis_content)
    private TextView mAnalysisContent;
    @ViewById(R.id.preview_question)
    private TextView mPreviewQuestion;    //点击再次获取题目详情接口
    @ViewById(R.id.next_question)
    private TextView mNextQuestion;             //点击再次获取题目详情接口
    private String mQuestionId, mFrom;      //当前题目的ID,用于接口传递参数

    @ViewById(R.id.ll_container)
    private LinearLayout linearLayout;
    @ViewById(R.id.ib_play)
    private ImageButton ib_play;
    @ViewById(R.id.pb_horizontal)
    private ProgressBar progressBar;

    /**
     * Created lazily on the first question that has audio and reused for later ones by resetting
     * it; it is released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * prepared becomes true in onPrepared and false on every reset; needPlaying records a play tap
     * made before preparation finished, so onPrepared can start playback itself.
     */
    private boolean prepared = false, needPlaying = false;
    /**
     * A new animator is built on each onPlay with duration equal to the clip length. For a 30000
     * ms clip the bar reaches 50 after 15000 ms, because it runs on elapsed time from start().
     */
    ValueAnimator valueAnimator;

    private AlertDialog dialog;
    private AlertDialog vipDialog;
    /**
     * Built once in initTitle with only "type" and reused for every detail request, including
     * previous and next.
     */
    private Map<String, Object> params;     //请求的参数
    private SVProgressHUD mSVP;    //加载动画
    /**
     * Replaced only when a detail response has code 200, so the previous and next handlers read
     * pid and nid from the last question that loaded successfully.
     */
    private QuestionDetail.QuestionBean mCurrentData;

    @Override
    protected void setRootView() {
        setContentView(R.layout.activity_analysis);
    }

    /**
     * Call only after the player is prepared; it starts playback, switches the icon to pause and
     * drives the progress bar from 0 to 100.
     */
    private void onPlay() {
        ib_play.setImageResource(R.drawable.ic_pause_black_24dp);
        mediaPlayer.start();
        valueAnimator = ValueAnimator.ofInt(0, 100)
                .setDuration(mediaPlayer.getDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * The first call creates the player and attaches its listeners; later calls reset the existing
     * one, because a player that already has a source must be reset before setDataSource.
     * Preparation is asynchronous, so playback can begin only after onPrepared.
     */
    private void prepareMediaPlayer(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    // Plays at once if the user tapped play while the clip was still preparing.
                    if (needPlaying) {
                        onPlay();
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Clears any pending play request and returns the icon and bar to their idle
                    // state, so the next tap starts a new animator.
                    needPlaying = false;
                    ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    progressBar.setProgress(0);
                }
            });
        } else {
            // 切换题目时先重置播放器,才能设置新的音源
            mediaPlayer.reset();
            prepared = false;
            // 上一题的播放请求、进度条和暂停图标也一起复位
            needPlaying = false;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            ib_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            progressBar.setProgress(0);
        }
        // If setDataSource throws IOException, a toast appears and prepared stays false, so later
        // play taps only show the preparing toast and set needPlaying.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(AnalysisActivity.this, "音频文件损坏", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitle() {

        // The delete action in the bar opens a confirmation dialog rather than deleting at once.
        DefaultNavigationBar bar = new DefaultNavigationBar.Builder(this)
                .setTitle("已答题解析")
                .setRightDeleteListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        showDeleteDiaLog();
                    }
                })
                .builder();


        // The HUD is shown here, before any request; getQuestionDetail shows it again and both
        // callbacks dismiss it.
        mSVP = new SVProgressHUD(this);
        mSVP.showWithProgress("加载中......", SVProgressHUD.SVProgressHUDMaskType.Black);

        TextView title_center = (TextView) bar.findViewById(R.id.title_center);
        TextView  right_text_delete = (TextView) bar.findViewById(R.id.right_text_delete);
        // getQuestionDetail depends on mQuestionId and params set here, so this must run before
        // initData.
        mFrom = getIntent().getStringExtra("from");
        mQuestionId = getIntent().getStringExtra("id");
        // A "from" of "0" gives the answered-record title and hides delete; any other value gives
        // the wrong-question title and shows the delete action.
        title_center.setText(TextUtils.equals(mFrom, "0") ? "已答题解析" : "错题集解析");
        right_text_delete.setVisibility(TextUtils.equals(mFrom,"0")?View.GONE:View.VISIBLE);
        params = new HashMap<>();
        // Only "0" maps to "answered"; "1" and every other value fall through to "wrong".
        switch (mFrom) {
            case "0":  //答题记录的详情页面
                params.put("type", "answered");
                break;
            case "1": //错题集详情页面
            default:
                params.put("type", "wrong");
                break;
        }
    }

    @Override
    protected void initData() {
        getQuestionDetail(mQuestionId);  //获取题目详情页面
    }

    /**
     * The id is appended to the URL path. It comes from the intent on first load and from pid or
     * nid on navigation; params is sent unchanged each time.
     */
    private void getQuestionDetail(String id) {

        String url = "http://api.quizapp.example/ch/" + id;
        mSVP.show();
        HttpUtils.with(this)
                .addParams(params)
                .post()
                .url(url)
                .execute(new HttpCallBack<QuestionDetail>() {
                    @Override
                    public void onError(Exception e, String result) {
                        mSVP.dismiss();
                        // The error path still tries to read the response body as a
                        // QuestionDetail, so a body that parses is handled the same way as in
                        // onSuccess.
                        QuestionDetail returnResult = null;
                        try {
                            returnResult = JSON.parseObject(result, QuestionDetail.class);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Reached when parsing throws or yields nothing; the content and bottom
                        // bar are hidden and the error layout takes their place.
                        if (returnResult == null) {
                            // 网络失败, 没有可读的返回内容: 显示出错布局
                            mScroll.setVisibility(View.GONE);
                            findViewById(R.id.ly_bottom).setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (returnResult.getCode() == 200) {
                            mCurrentData = returnResult.getData();
                            // The audio row is shown only for a non-empty taudio; otherwise it is
                            // hidden and the player is left untouched.
                            if (mCurrentData.getTaudio() != null && !mCurrentData.getTaudio().isEmpty()) {
                                linearLayout.setVisibility(View.VISIBLE);
                                try {
                                    prepareMediaPlayer(mCurrentData.getTaudio());
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                            // Restores the scroll content and bottom bar, which an earlier 202
                            // response may have hidden, before setView fills them.
                            updateCurrentPager(false, "");
                            setView();
                        }

                        // Code 202 opens the VIP dialog with the server message and hides the
                        // content. Codes other than 200 and 202 change nothing beyond dismissing
                        // the HUD.
                        if (returnResult.getCode() == 202) {
                            updateCurrentPager(true, returnResult.getMessage());
                        }

                    }

                    @Override
                    public void onSuccess(QuestionDetail result) {
                        mSVP.dismiss();

                        if (result.getCode() == 200) {
                            mCurrentData = result.getData();
                            if (mCurrentData.getTaudio() != null && !mCurrentData.getTaudio().isEmpty()) {
                                linearLayout.setVisibility(View.VISIBLE);
                                prepareMediaPlayer(mCurrentData.getTaudio());
                            } else {
                                linearLayout.setVisibility(View.GONE);
                            }
                            updateCurrentPager(false, "");
                            setView();
                        }

                        if (result.getCode() == 202) {
                            updateCurrentPager(true, result.getMessage());
                        }
                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancelling closes the whole screen as well as the dialog.
            case R.id.all_vip_cancel:
                finish();
                vipDialog.cancel();
                break;

            // Opens VipActivity and then finishes this screen, so returning does not come back
            // here.
            case R.id.all_vip_to_pay:
                startActivity(new Intent(this, VipActivity.class));
                vipDialog.cancel();
                finish();
                break;

        }
    }

    /**
     * A new dialog is built on each 202 response; both its buttons route to this activity's
     * onClick.
     */
    private void setIsNotVip(String message) {
        vipDialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_vip)
                .showInCenter(true)
                .show();
        TextView all_pop_message = vipDialog.findViewById(R.id.all_pop_message);
        all_pop_message.setText(message);
        vipDialog.getView(R.id.all_vip_cancel).setOnClickListener(this);
        vipDialog.getView(R.id.all_vip_to_pay).setOnClickListener(this);
    }

    //显示删除错题集弹出框
    private void showDeleteDiaLog() {

        // The confirm button deletes and then closes the dialog; cancel only closes it.
        dialog = new AlertDialog.Builder(this)
                .setContentView(R.layout.popwindow_to_delete_question)
                .showInCenter(true)
                .show();

        dialog.getView(R.id.all_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.getView(R.id.all_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteWrongQuestion();
                dialog.cancel();
            }
        });
    }

    //删除错题集
    private void deleteWrongQuestion() {
        // Runs only when there is an id, which is parsed as an int and sent as question_id.
        // setView keeps mQuestionId in step with the displayed question, so after navigating, the
        // question on screen is the one deleted.
        String url = "http://api.quizapp.example/ch/del";
        if (!TextUtils.isEmpty(mQuestionId)) {
            int questionId = Integer.parseInt(mQuestionId);
            Log.d("AnalysisActivity", "题目的ID:" + questionId);
            Map<String, Object> params = new HashMap<>();
            params.put("question_id", questionId);
            HttpUtils.with(this)
                    .addParams(params)
                    .post()
                    .url(url)
                    .execute(new HttpCallBack<DeleteQuestionEntry>() {
                        @Override
                        public void onError(Exception e, String result) {
                            ToastTool.toastByTag(getApplicationContext(), "网络不可用");
                        }

                        @Override
                        public void onSuccess(DeleteQuestionEntry result) {
                            // On 200 it refreshes the answer notes, posts an event so the
                            // wrong-question list reloads, and closes this screen. Code 202 shows
                            // only the message, and other codes give no feedback.
                            if (result.getCode() == 200) {
                                ToastTool.toastByTag(getApplicationContext(), result.getMessage() + ",请重新刷新");
                                CommonRequest.getAnswerNotes(AnalysisActivity.this); //重新刷新答题记录
                                EventBus.getDefault().post(new RefreshWrongQuestionDataEvent("删除错题成功后重新刷新错题集列表"));
                                finish(); //  使用finish结束当前页面
                            } else if (result.getCode() == 202) {
                                ToastTool.toastByTag(getApplicationContext(), result.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * true shows the VIP dialog with message and hides the content and bottom bar; false shows
     * them again and ignores message.
     */
    private void updateCurrentPager(boolean isUpdate, String message) {

        if (isUpdate) {
            setIsNotVip(message);
            mScroll.setVisibility(View.GONE);
            findViewById(R.id.ly_bottom).setVisibility(View.GONE);
        } else {
            mScroll.setVisibility(View.VISIBLE);
            findViewById(R.id.ly_bottom).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void initView() {
        // A tap while audio is playing does nothing. Before preparation finishes, the tap is
        // remembered through needPlaying and onPrepared starts playback.
        ib_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mediaPlayer.isPlaying()) {
                    if (prepared) {
                        onPlay();
                    } else {
                        Toast.makeText(AnalysisActivity.this, "正在准备音源", Toast.LENGTH_SHORT).show();
                        needPlaying = true;
                    }
                }
            }
        });
    }

    /**
     * Fills every view from mCurrentData; it must be called only after mCurrentData has been set
     * from a code 200 response.
     */
    private void setView() {
        //加载新的内容
        mScroll.setVisibility(View.VISIBLE);
        //隐藏错误布局
        mErrorLayout.setVisibility(View.GONE);
        //显示数据正常界面
        mItemAnalysisRoot.setVisibility(View.VISIBLE);
        //set题目的编号
        mNotQuestionNumber.setText("#" + mCurrentData.getId());
        tv_tag.setText(" 【" + mCurrentData.getRemark() + "】");
        //set有多少人解题
        mNotAnsweredPeopleCount.setText(TextStyleTool.getTopStyle(this, mCurrentData.getTotal(), mCurrentData.getRatio()));

        //set有多少人答错题目
        mCorrectErrorPeopleCount.setText(TextStyleTool.getBottomStyle(this, mCurrentData.getRtotal(), String.valueOf(mCurrentData.getWtotal())));

        //设置问题
        mQuestionForAnswer.setText(mCurrentData.getTitle());
        //单选设置A,B,C,D 4个选项
        mAnswerA.setText("A、 " + mCurrentData.getChoice_a());
        mAnswerB.setText("B、 " + mCurrentData.getChoice_b());
        mAnswerC.setText("C、 " + mCurrentData.getChoice_c());
        mAnswerD.setText("D、 " + mCurrentData.getChoice_d());

        // Options C and D are hidden when empty, so a question with only two choices shows just A
        // and B.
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

        String type = mCurrentData.getType();
        int result = mCurrentData.getResult();

        // The option group is shown only for type "1" or "3"; any other type hides all four
        // options.
        switch (type) {
            case "1":
            case "3":
                mRadioGroupAnalysis.setVisibility(View.VISIBLE);
                break;
            default:
                mRadioGroupAnalysis.setVisibility(View.GONE);
                break;
        }
        //set 正确答案,我的答案,回答正确或错误的标志,答案解析
        mCorrectAnswer.setText(mCurrentData.getAnswer());
        mMyAnswer.setText(mCurrentData.getAnswered());
        // Only a result of 1 shows the correct icon; every other value shows the error icon.
        mAnalysisErrorOrCorrect.setImageResource(result == 1 ? R.mipmap.icon_correct : R.mipmap.icon_error);
        mAnalysisContent.setText(mCurrentData.getNote());
        // INVISIBLE rather than GONE keeps each button's space, so the bottom bar keeps its layout
        // when there is no previous or next question.
        mNextQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getNid()) ? View.INVISIBLE : View.VISIBLE);
        mPreviewQuestion.setVisibility(TextUtils.isEmpty(mCurrentData.getPid()) ? View.INVISIBLE : View.VISIBLE);
        // Keeps mQuestionId on the question now shown, which deleteWrongQuestion relies on.
        mQuestionId = mCurrentData.getId();
    }

    @Override
    protected void onDestroy() {
        // Cancels the animator so it stops updating the progress bar, then releases the player and
        // clears the field.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The button is visible only when pid is non-empty; it reloads this screen in place with the
     * same params.
     */
    @OnClick(R.id.preview_question)
    private void previewQuestionClick(TextView textView) {
        //点击上一题(获取到本页面的接口)
        getQuestionDetail(mCurrentData.getPid());
    }

    @OnClick(R.id.next_question)
    private void nextQuestionClick(TextView textView) {
        // Mirrors the previous handler using nid; the button is shown only when nid is non-empty.
        getQuestionDetail(mCurrentData.getNid());
    }
}
