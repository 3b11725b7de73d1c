package ch.daldanix.com.event;

/**
 * 切换到其他页面: 分类按钮不可点击
 */
public class CategoryTextViewEvent {
}
