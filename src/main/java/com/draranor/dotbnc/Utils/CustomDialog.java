/*
 * Shows a non-cancelable dialog with the user's tier, the points still needed, and a segmented bar
 * placing the current points among tier ranges. showDialog inflates the layout and stores the
 * activity and barView, and only then calls ShowLineBar. That order matters because ShowLineBar
 * needs both the activity's context and the bar view.
 */
package com.draranor.dotbnc.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draranor.dotbnc.R;

import java.util.ArrayList;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

public class CustomDialog {

    SegmentedBarView barView;
    Activity _activity;
    private LinearLayout mainLayout;

    public void showDialog(Activity activity, final String currentTier, int currentPoints, int nextTierPoints) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, the button below is the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.layout_customdialog);

        _activity = activity;

        TextView currentTierText = dialog.findViewById(R.id.currentTier);
        TextView info = dialog.findViewById(R.id.text_dialog);
        ImageView currentTierIV = dialog.findViewById(R.id.a);

        barView = dialog.findViewById(R.id.bar_view);
        mainLayout = dialog.findViewById(R.id.main_layout);

        currentTierText.setText("Your current Tier is " + currentTier);
        // For 3000 current and 5000 next-tier points this reads "You need 2000 pts"; the
        // difference is not clamped, so it can be negative.
        info.setText("You need "+ (nextTierPoints - currentPoints) +" pts to reach next tier.");
        // Tier names match case-insensitively, and only Gold replaces the points message.
        if (currentTier.equalsIgnoreCase("Gold")) {
            info.setText("Congratulations you are in GOLD Tier Now. Enjoy the benefits of Gold Members.");
            currentTierIV.setImageResource(R.drawable.ic_card_brand);
        } else if (currentTier.equalsIgnoreCase("Silver")) {
            currentTierIV.setImageResource(R.drawable.ic_card_brand);
        } else {
            currentTierIV.setImageResource(R.drawable.ic_card_brand);
        }

        Button dialogButton = dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ShowLineBar(currentPoints);
        dialog.show();
    }

    private void ShowLineBar(int currentPoints) {
        ArrayList<Segment> segments = new ArrayList<>();
        // Ranges are Red from 0 to 5000, Silver from 5000 to 20000, and a Gold segment starting at
        // 20000.
        segments.add(new Segment(0, 5000 , "Red", ContextCompat.getColor(_activity.getApplicationContext(), R.color.card_one_color)));
        segments.add(new Segment(5000, 20000 , "Silver", ContextCompat.getColor(_activity.getApplicationContext(), R.color.navigationbackground)));
        segments.add(new Segment(20000, 20000 , "Gold", ContextCompat.getColor(_activity.getApplicationContext(), R.color.color8)));
        // The value is set before the segments; for example, 12000 points falls in the Silver
        // range.
        barView.setValue((float) currentPoints);
        barView.setSegments(segments);
    }
}
