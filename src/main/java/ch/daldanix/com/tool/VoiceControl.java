package ch.daldanix.com.tool;

/**
 * 语音播放的控制; AnswerActivity 只把它当作字段的类型, 播放由 MediaPlayer 完成
 */
public class VoiceControl {
}
