/*
 * Runs the chat's bottom input bar: a text box whose trimmed text goes to a MessageHandler when
 * the send button is tapped, and a "more" grid of action items. The more button toggles that grid
 * and hides the soft keyboard when the grid opens. addAction keeps the actions in priority order
 * and rebuilds the grid from them. loadTemplateContent moves a quick-reply text held by
 * TUIChatService into the box and then clears it there.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.input;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.InputMoreActionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input: a text box with a send button, and a "more" panel of the actions added with
 * addAction (highest priority first).
 */
public class InputView extends LinearLayout {
    /**
     * Receives the text to send. It is called only with non-empty trimmed text, and only while a
     * handler is set.
     */
    public interface MessageHandler {
        void sendMessage(String text);
    }

    private final EditText inputText;
    private final GridLayout moreGroup;
    /**
     * Kept in descending priority order by addAction; the grid's items are rebuilt from this list
     * each time one is added.
     */
    private final List<InputMoreActionUnit> actions = new ArrayList<>();
    /**
     * Null until setMessageHandler is called; while it is null, taps on send do nothing and the
     * typed text stays in the box.
     */
    private MessageHandler messageHandler;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_input_view, this, true);
        inputText = findViewById(R.id.chat_message_input);
        moreGroup = findViewById(R.id.chat_more_groups);
        findViewById(R.id.chat_send_btn).setOnClickListener(v -> {
            // Leading and trailing blanks are cut off, so text made only of spaces counts as empty
            // and is not sent.
            String text = inputText.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && messageHandler != null) {
                messageHandler.sendMessage(text);
                // The box is cleared only after a send, so a tap that sends nothing keeps what was
                // typed.
                inputText.setText("");
            }
        });
        findViewById(R.id.chat_more_btn).setOnClickListener(v -> {
            // The panel counts as hidden whenever it is not VISIBLE, so both GONE and INVISIBLE
            // make this tap open it.
            boolean show = moreGroup.getVisibility() != VISIBLE;
            moreGroup.setVisibility(show ? VISIBLE : GONE);
            // The keyboard is hidden only when the panel opens, so the panel and the keyboard do
            // not cover the screen together; closing the panel leaves the keyboard alone.
            if (show) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
        });
    }

    public void setMessageHandler(MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void addAction(InputMoreActionUnit action) {
        int at = 0;
        // The new action goes after every action whose priority is at least its own, so equal
        // priorities keep the order they were added in. Example: priorities [5, 3]; adding a 3
        // gives at = 2 and [5, 3, 3]; adding a 4 then gives at = 1 and [5, 4, 3, 3].
        while (at < actions.size() && actions.get(at).getPriority() >= action.getPriority()) {
            at++;
        }
        actions.add(at, action);
        // Every item is inflated again from the sorted list, so the grid always matches the list's
        // order.
        moreGroup.removeAllViews();
        for (InputMoreActionUnit unit : actions) {
            View item = LayoutInflater.from(getContext()).inflate(R.layout.chat_input_more_item, moreGroup, false);
            ((ImageView) item.findViewById(R.id.chat_more_icon)).setImageResource(unit.getIconResId());
            ((TextView) item.findViewById(R.id.chat_more_title)).setText(unit.getTitleId());
            item.setOnClickListener(v -> {
                // An action without a listener still shows in the grid, but tapping it does
                // nothing.
                if (unit.getOnClickListener() != null) {
                    unit.getOnClickListener().onClick();
                }
            });
            moreGroup.addView(item);
        }
    }

    /** This input has no file action, so there is nothing to hide. */
    public void disableSendFileAction(boolean disable) {
    }

    /** This input has no video action, so there is nothing to hide. */
    public void disableVideoRecordAction(boolean disable) {
    }

    /** Hides the input when nothing more may be sent (a finished or refunded consultation). */
    public void disableInputView(boolean disable) {
        setVisibility(disable ? GONE : VISIBLE);
    }

    /** Puts the quick-reply text chosen with TUIChatService.setTemplateContent into the box, once. */
    public void loadTemplateContent() {
        String template = TUIChatService.getTemplateContent();
        if (!TextUtils.isEmpty(template)) {
            inputText.setText(template);
            // Puts the cursor after the inserted text, so further typing goes on from its end.
            inputText.setSelection(inputText.getText().length());
            // Clearing the shared value means a second call does nothing until setTemplateContent
            // stores a new text.
            TUIChatService.setTemplateContent("");
        }
    }
}
