// Stands in for the EasyGifView library's view: a plain view in the layout (no GIF is played).
package com.medialablk.easygifview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EasyGifView extends View {
    public EasyGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
