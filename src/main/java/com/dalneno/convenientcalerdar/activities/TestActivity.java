/*
 * Screen for trying features by hand. It starts push one second after creation, holds today's date
 * as the selected date, and offers handlers that open MainActivity on its settings tab or open
 * DatePickerActivity. A date picked there comes back under request code 1 and is shown as text.
 */
package com.dalneno.convenientcalerdar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calendar.CalendarUtils;
import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.support.PushHelper;

public class TestActivity extends AppCompatActivity {


    private TextView dateText;
    private DateInfo selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        dateText = (TextView)findViewById(R.id.tvShowDate);

        // Push start is delayed by 1000 ms through the decor view's queue rather than run inside
        // onCreate.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                PushHelper.startPush(getApplicationContext());
            }
        }, 1000);

        selectedDate = CalendarUtils.getToday();
    }



    public void toSetting(View view) {
        startActivity(new Intent(view.getContext(), MainActivity.class).putExtra(MainActivity.EXTRA_TAB, MainActivity.TAB_SETTING));
    }

    public void toDatePicker(View view) {
        Intent intent = new Intent(view.getContext(), DatePickerActivity.class);
        // onActivityResult reads the chosen DateInfo back from the same date key.
        intent.putExtra("date", selectedDate);
        startActivityForResult(intent, 1);
    }

    public void testReminderCrash(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                // Cancelled results leave the text unchanged, and data is read only on RESULT_OK.
                if(Activity.RESULT_OK == resultCode){
                    DateInfo dateInfo = (DateInfo)data.getSerializableExtra("date");
                    dateText.setText(dateInfo.toDate().toString());
                }
                break;
            default:{
                super.onActivityResult(requestCode, resultCode, data);
            }break;
        }
    }
}
