package app.sdk.data.model;

/**
 * The request a captcha session is started with; Sdk checks it before running the task.
 */
public interface ValidatableRequest {
    boolean isValid();
}
