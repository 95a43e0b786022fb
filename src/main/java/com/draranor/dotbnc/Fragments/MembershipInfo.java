/*
 * Shows the member's loyalty tier and progress toward the next tier, using values that another
 * screen has already saved in the "program_178" preferences file. onViewCreated reads the card
 * type, the current points and the circle maximum. It fills the text views and the circular
 * FitChart, picks a message for the tier, and then passes the same points and tier to ShowLineBar
 * for the segmented bar. If any of the three keys is missing, no view is filled and a long toast
 * with the loadhomefirst string is shown instead.
 */
package com.draranor.dotbnc.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.draranor.dotbnc.R;
import com.txusballesteros.widgets.FitChart;

import java.util.ArrayList;
import java.util.Map;

import mobi.gspd.segmentedbarview.Segment;
import mobi.gspd.segmentedbarview.SegmentedBarView;

public class MembershipInfo extends Fragment {

    /**
     * sp is the app-private file the membership values are read from; dp is opened on the default
     * preferences file.
     */
    SharedPreferences sp,dp;

    SegmentedBarView barView;

    FitChart fitChart;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_membershipinfo,container,false);

        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView current = view.findViewById(R.id.currentTier);
        TextView howtospend = view.findViewById(R.id.text_dialog);
        TextView current_points = view.findViewById(R.id.currentpts);
        TextView max_points = view.findViewById(R.id.maxpts);
        ImageView tierimage = view.findViewById(R.id.cardimg);

        barView = view.findViewById(R.id.bar_view);

        getActivity().setTitle(R.string.membershipinfo);

        dp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp = getActivity().getApplicationContext().getSharedPreferences("program_178", Context.MODE_PRIVATE);
        // Logs every stored key and value in the file so the saved membership data can be
        // inspected.
        Map<String,?> map = sp.getAll();
        for(Map.Entry<String,?> entry : map.entrySet()){
            Log.i("Values in membership",entry.getKey() + ": " +
                    entry.getValue().toString());
        }

        // The tier, points and maximum are used only when all three keys are present. The defaults
        // in the getString and getInt calls below therefore never stand in for a missing key.
        if (sp.contains("CardType") && sp.contains("pointsnow") && sp.contains("circlemaxvalue"))
        {
            String cardtype = sp.getString("CardType","");
            int pointsnow = sp.getInt("pointsnow",0);
            int maxclircle = sp.getInt("circlemaxvalue",0);

            current.setText(getText(R.string.your_current_tier)+" "+ cardtype);
            // Points still needed to fill the circle. For example, a maximum of 5000 with 3200
            // points gives 1800. If the points exceed the maximum, the result is negative and is
            // shown as it is.
            int pointsNeeded = maxclircle - pointsnow;
            howtospend.setText(getText(R.string.you_needPts_forNext)+" "+pointsNeeded+" " + getText(R.string.reachnexttier));

            fitChart = view.findViewById(R.id.fitchart);
            fitChart.setMinValue(0f);
            // The chart runs from 0 to the stored maximum, so 3200 points against 5000 fills that
            // share of the arc.
            fitChart.setMaxValue(maxclircle);
            fitChart.setValue(pointsnow);

            current_points.setText(String.valueOf(pointsnow));
            max_points.setText(String.valueOf(maxclircle));


            // Tier names are matched without regard to case. Gold at 20000 points or more turns
            // both point labels green and replaces the points-needed text. Any name that matches
            // no branch falls to the last else, which shows the same text as Red.
            if (cardtype.equalsIgnoreCase("Gold") && pointsnow >= 20000)
            {
                current_points.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lineGreen));
                max_points.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lineGreen));
                howtospend.setText(getText(R.string.yourcurrenttierisgold));

                tierimage.setImageResource(R.drawable.ic_card_brand);

            }else if (cardtype.equalsIgnoreCase("Gold"))
            {
                howtospend.setText(getText(R.string.yourcurrenttierisgold));
                // This second setText overwrites the one above it, so the text that remains is the
                // points needed followed by the SAR label.
                howtospend.setText(getText(R.string.needtospend)+" "+pointsNeeded+" "+getText(R.string.SAR));

                tierimage.setImageResource(R.drawable.ic_card_brand);
            }
            else if (cardtype.equalsIgnoreCase("Silver"))
            {
                howtospend.setText(getText(R.string.yourcurrenttierissilver));
                howtospend.setText(getText(R.string.needtospend)+" "+pointsNeeded+" "+getText(R.string.SAR));

                tierimage.setImageResource(R.drawable.ic_card_brand);
            } else if (cardtype.equalsIgnoreCase("Red"))
            {
                howtospend.setText(getText(R.string.spendmoretoupgradetosilver));

                tierimage.setImageResource(R.drawable.ic_card_brand);
            }
            else{
                howtospend.setText(getText(R.string.spendmoretoupgradetosilver));

                tierimage.setImageResource(R.drawable.ic_card_brand);
            }
            ShowLineBar(pointsnow,cardtype);
        }
        else {
            Toast.makeText(getActivity().getApplicationContext(),getText(R.string.loadhomefirst),Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Builds one segment that starts at 0 and ends at 5000 for Red or 20000 for Silver and Gold.
     * Any other tier name leaves the list empty, so the bar gets a value but no segments.
     */
    private void ShowLineBar(int pointsnow, String cardtype) {
        ArrayList<Segment> segments = new ArrayList<>();

        if (cardtype.equalsIgnoreCase("Red"))
        {
            segments.add(new Segment(0f, 5000f, "Red",ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorPrimary)));
        }else  if (cardtype.equalsIgnoreCase("Silver"))
        {
            segments.add(new Segment(0f, 20000f, "Silver",ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorPrimary)));
        }else  if (cardtype.equalsIgnoreCase("Gold"))
        {
            segments.add(new Segment(0f, 20000f, "Gold",ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorPrimary)));
        }

        barView.setValue(pointsnow);
        barView.setSegments(segments);

    }
}
