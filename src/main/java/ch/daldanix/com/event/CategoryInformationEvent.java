package ch.daldanix.com.event;

/**
 * 打开题库分类: 刷新分类并允许点击分类按钮
 */
public class CategoryInformationEvent {
}
