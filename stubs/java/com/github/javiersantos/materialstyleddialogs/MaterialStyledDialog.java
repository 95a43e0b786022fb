// Stands in for the styled-dialogs library's MaterialStyledDialog: its Builder builds and shows a
// material-dialogs MaterialDialog.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final MaterialDialog.Builder builder;
        private int iconRes;
        private Style style;
        private boolean animation;
        private boolean darkerOverlay;

        public Builder(Context context) {
            builder = new MaterialDialog.Builder(context);
        }

        // A header with the title carries no icon.
        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setIcon(@DrawableRes int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder withDialogAnimation(boolean animation) {
            this.animation = animation;
            return this;
        }

        public Builder withDarkerOverlay(boolean darkerOverlay) {
            this.darkerOverlay = darkerOverlay;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(@StringRes int text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(@StringRes int text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        /**
         * Title and description go into MaterialDialog's own title and content, and only the icon
         * is applied, unlike the library, which builds its own header layout as the dialog's
         * custom view.
         */
        public MaterialDialog show() {
            if (iconRes != 0 && style != Style.HEADER_WITH_TITLE) {
                builder.iconRes(iconRes);
            }
            MaterialDialog dialog = builder.build();
            if (animation) {
                dialog.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
            }
            if (darkerOverlay) {
                dialog.getWindow().setDimAmount(0.8f);
            }
            dialog.show();
            return dialog;
        }
    }
}
