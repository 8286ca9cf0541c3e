/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGResult (result of an SDK call).
 * Only the members the project calls. Code 200 is success, as the callers expect; 9001 is a cancel.
 */
package com.kakaogame;

public class KGResult<T> {
    private final int code;
    private final String description;
    private final T content;

    KGResult(int code, String description, T content) {
        this.code = code;
        this.description = description;
        this.content = content;
    }

    static <T> KGResult<T> success(T content) {
        return new KGResult<>(200, "Success", content);
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KGResult{code=" + code + ", description=" + description + ", content=" + content + "}";
    }
}
