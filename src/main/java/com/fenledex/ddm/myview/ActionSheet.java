/*
 * Builds and shows a bottom-anchored dialog of full-width buttons through its Builder: one button
 * per other title, with the cancel button last. A tap on an other button clears the cancelled
 * flag, reports that button's index and dismisses the sheet. The cancel button, the back key, or a
 * touch outside when that is allowed dismiss it with the flag still set. The dismiss listener then
 * reports onDismiss with that flag, once per sheet. The Builder needs a listener before show,
 * since both callbacks go to it.
 */
package com.fenledex.ddm.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog of buttons at the bottom of the screen: the other buttons, then the cancel button. A tap on
 * an other button reports its index; closing it in any way reports onDismiss, with isCancel true unless
 * an other button was tapped.
 */
public class ActionSheet extends Dialog {
    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    /**
     * Starts true and is cleared only by an other button, so every other way of closing counts as
     * cancelled.
     */
    private boolean cancelled = true;

    private ActionSheet(Context context, final Builder b) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        // The loop runs others.length + 1 times: with titles {"A","B"}, indices 0 and 1 are other
        // buttons and index 2 is cancel.
        for (int i = 0; i <= b.others.length; i++) {
            // The index is copied to a final local so that each listener keeps its own value.
            final int index = i;
            Button button = new Button(context);
            button.setText(i < b.others.length ? b.others[i] : b.cancelTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < b.others.length) {
                        // Cleared before dismiss, so the onDismiss that follows reports isCancel
                        // false.
                        cancelled = false;
                        b.listener.onOtherButtonClick(ActionSheet.this, index);
                    }
                    // Every button dismisses; only other buttons report an index first.
                    dismiss();
                }
            });
            box.addView(button);
        }
        setContentView(box);
        // Set after setContentView so the window spans the full width, with the height of its
        // buttons, at the bottom of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(b.cancelableOnTouchOutside);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                b.listener.onDismiss(ActionSheet.this, cancelled);
            }
        });
    }

    /**
     * Only the context is used to build the sheet.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String cancelTitle = "取消";
        /**
         * Defaults to none, giving a sheet with only the cancel button.
         */
        private String[] others = {};
        /**
         * False by default, so a touch outside does not close the sheet unless it is set.
         */
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            others = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds a new sheet from the current settings and shows it at once; the sheet reads the
         * builder's fields as they are when it is built.
         */
        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet(context, this);
            sheet.show();
            return sheet;
        }
    }
}
