// Stand-in for the Facebook SDK: GameRequestDialog. show() starts the stand-in request screen
// for a result; its intent carries the request id and the test friend picked as recipient. When
// the activity's result reaches the CallbackManager: RESULT_OK with that data calls onSuccess,
// RESULT_CANCELED calls onCancel, anything else calls onError.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64210;
    private static final String EXTRA_REQUEST_ID = "standin.facebook.request_id";
    private static final String EXTRA_TO = "standin.facebook.to";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_REQUEST_ID)) {
                    callback.onSuccess(new Result(data.getStringExtra(EXTRA_REQUEST_ID), data.getStringArrayListExtra(EXTRA_TO)));
                } else {
                    callback.onError(new FacebookException("game request failed, result " + resultCode));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        ArrayList<String> to = new ArrayList<String>();
        to.add("100000000000002");
        Intent intent = new Intent("com.facebook.standin.GAME_REQUEST");
        intent.putExtra("title", content.getTitle());
        intent.putExtra("message", content.getMessage());
        intent.putExtra("filters", String.valueOf(content.getFilters()));
        intent.putExtra(EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        intent.putStringArrayListExtra(EXTRA_TO, to);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
