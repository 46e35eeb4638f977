/*
 * Inflates four boxes from the layout and gives each a watcher that moves focus forward once text
 * is present and a key listener that clears and focuses the previous box on delete; getEditContent
 * joins their texts in box order.
 */
package com.galvovex.doctor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galvovex.doctor.R;

/**
 * Four one-digit boxes for an SMS code. Typing a digit moves to the next box, delete on an empty
 * box moves back.
 */
public class VerifyCodeView extends LinearLayout {

    /**
     * Must be as long as the ids array: more ids overflow it, fewer leave null boxes that
     * getEditContent dereferences.
     */
    private final EditText[] mBoxes = new EditText[4];

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_verify_code, this);
        // requestFocus on this view puts the cursor into the first box
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        int[] ids = {R.id.et_text1, R.id.et_text2, R.id.et_text3, R.id.et_text4};
        for (int i = 0; i < ids.length; i++) {
            final int index = i;
            mBoxes[i] = findViewById(ids[i]);
            mBoxes[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The last box has no successor, so input in the fourth box (index 3) keeps
                    // focus.
                    if (s.length() > 0 && index < mBoxes.length - 1) {
                        mBoxes[index + 1].requestFocus();
                    }
                }
            });
            mBoxes[i].setOnKeyListener((v, keyCode, event) -> {
                // Only the down event acts, so one press steps back once; in a box still holding
                // text, delete is left to the EditText.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && mBoxes[index].length() == 0 && index > 0) {
                    mBoxes[index - 1].setText("");
                    mBoxes[index - 1].requestFocus();
                    // Consumed here; false lets the EditText handle the key normally.
                    return true;
                }
                return false;
            });
        }
    }

    /**
     * The typed code, the boxes' digits joined.
     */
    public String getEditContent() {
        // Empty boxes add nothing, e.g. two filled boxes give a two-character code.
        StringBuilder code = new StringBuilder();
        for (EditText box : mBoxes) {
            code.append(box.getText().toString());
        }
        return code.toString();
    }
}
