/*
 * Immutable EventBus payload; subscribers receive it by its type and may read its message.
 */
package ch.daldanix.com.event;

/**
 * 错题集需要重新刷新
 */
public class RefreshWrongQuestionDataEvent {

    private final String message;

    public RefreshWrongQuestionDataEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
