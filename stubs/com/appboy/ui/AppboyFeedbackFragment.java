package com.appboy.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Stand-in for Appboy's feedback form; nothing is sent. */
public class AppboyFeedbackFragment extends Fragment {
    public interface FeedbackFinishedListener {
        void onFeedbackCancelled();

        void onFeedbackError(String msg);

        void onFeedbackPrepared();

        void onFeedbackSent();
    }

    private FeedbackFinishedListener listener;
    public EditText message;
    public Button send;
    public Button cancel;

    public void setFeedbackFinishedListener(FeedbackFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        message = new EditText(getActivity());
        send = new Button(getActivity());
        send.setText("Send");
        send.setOnClickListener(v -> {
            if (TextUtils.isEmpty(message.getText())) {
                listener.onFeedbackError("Empty message");
            } else {
                listener.onFeedbackSent();
            }
        });
        cancel = new Button(getActivity());
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> listener.onFeedbackCancelled());
        layout.addView(message);
        layout.addView(send);
        layout.addView(cancel);
        return layout;
    }
}
