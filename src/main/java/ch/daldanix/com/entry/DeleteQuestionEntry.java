package ch.daldanix.com.entry;

/**
 * 删除错题的返回
 */
public class DeleteQuestionEntry extends CommonEntry {
}
