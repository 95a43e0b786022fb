/*
 * Displays a crash stack trace passed in the launching intent and lets the user either close the
 * screen or send the trace by email. The report button builds a mailto intent whose body joins the
 * "userdetial" extra, the current date and time, and the same "stackTrace" extra between start and
 * end markers. It then hands that intent to a chooser.
 */
package com.draranor.dotbnc.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draranor.dotbnc.R;

import java.text.DateFormat;
import java.util.Date;

public class CrashReportActivity extends AppCompatActivity {

    SharedPreferences sp;
    private Button _btnReport;
    private Button _btnclose;
    private TextView _report;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crashreport_layout);
        sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);

        // Kept final so the report button's listener can read the same extras when the report is
        // sent.
        final Intent intent = getIntent();
        _report = findViewById(R.id.report);
        _report.setText(intent.getStringExtra("stackTrace"));

        _btnclose = findViewById(R.id.btnclose);
        _btnReport = findViewById(R.id.btnReport);

        _btnclose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                finish();
            }
        });
        _btnReport.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addresses.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "reports@developer.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "ExampleCo App Crash Report");
                // The time stamped in the body is when the button is pressed, not when the crash
                // happened, formatted in the device's default date-time style.
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                Date date = new Date();
                String dateTime = dateFormat.format(date);

                emailIntent.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("userdetial") + "\n\nCrash Time : " + dateTime + "" + "\n\n\n::::::::::::::::-> Start Of Crash Report <-:::::::::::::::: \n\n" + intent.getStringExtra("stackTrace") + "\n\n::::::::::::::::-> End Of Crash Report <-::::::::::::::::");

                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

    }
}
