/*
 * Screen for choosing whether a repeat has no end or ends on a date picked from a wheel. It reads
 * a millisecond value from the PARAM_REPEAT_END extra, selects the matching row and seeds the
 * picker. The two rows toggle dateSelected and the picker's visibility, while the picker pushes
 * each change into repeatDate. Leaving by the system back key or the back button returns RESULT_OK
 * with -1 for no end, or the last millisecond of the chosen day.
 */
package com.dalneno.convenientcalerdar.activities.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calendar.CommData.DateInfo;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.screenlockcommonlib.View.BaseActivity;
import com.dalneno.screenlockcommonlib.support.WheelDateController;
import org.joda.time.DateTime;

public class RepeatEndActivity extends BaseActivity implements View.OnClickListener, WheelDateController.OnDateChangedListener
{
    private ImageView noImage;
    private ImageView dateImage;
    private View pickerLayout;
    private WheelDateController datePicker;
    /**
     * Starts false, so the startup performClick on the No row is a no-op in setDateSelected; that
     * is why the picker is hidden by hand in onCreate.
     */
    private boolean dateSelected;
    private DateInfo repeatDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_end);

        noImage=findViewById(R.id.ivNo);
        dateImage=findViewById(R.id.ivDate);
        pickerLayout=findViewById(R.id.rl_gregorian_picker);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.layoutNo).setOnClickListener(this);
        findViewById(R.id.layoutDate).setOnClickListener(this);

        long paramDate=getIntent().getLongExtra("PARAM_REPEAT_END",0);

        datePicker=new WheelDateController(pickerLayout,this,2099);

        // Zero (the extra is absent) or any negative value, such as the -1 this screen returns,
        // means no end date.
        if(paramDate<=0)
        {
            long now=System.currentTimeMillis();
            // End of today: local midnight plus one day minus 1 ms, so 23:59:59.999 today. It only
            // seeds the hidden picker.
            paramDate=new DateTime(now).withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis();
            findViewById(R.id.layoutNo).performClick();
            pickerLayout.setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.layoutDate).performClick();
        }

        repeatDate=new DateInfo(paramDate);

        // The picker shows repeatDate whether or not a date is selected, so switching to the Date
        // row later starts from this value.
        datePicker.setDate(repeatDate);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.layoutNo:
                setDateSelected(false);
                break;
            case R.id.layoutDate:
                setDateSelected(true);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        Intent data=new Intent();
        if(!dateSelected)
        {
            // -1 tells the caller there is no end date. A chosen date goes through the same DateTime
            // chain as the default value.
            data.putExtra("PARAM_REPEAT_END",-1L);
        }
        else
        {
            data.putExtra("PARAM_REPEAT_END",new DateTime(repeatDate.toDate().getTime()).withMillisOfDay(0).plusDays(1).minusMillis(1).getMillis());
        }
        // Back always reports RESULT_OK, so the caller receives a value even when nothing was
        // changed.
        setResult(RESULT_OK,data);
        finish();
    }

    /**
     * Acts only on a change of state: the pressed drawable marks the chosen row, and the picker is
     * shown only while a date is selected.
     */
    private void setDateSelected(boolean selected)
    {
        if(dateSelected!=selected)
        {
            dateSelected=selected;
            if(selected)
            {
                noImage.setImageResource(R.drawable.rb_reminder_normal);
                dateImage.setImageResource(R.drawable.rb_reminder_press);
                pickerLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                noImage.setImageResource(R.drawable.rb_reminder_press);
                dateImage.setImageResource(R.drawable.rb_reminder_normal);
                pickerLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDateChanged(DateInfo date)
    {
        // Only stored here; onBackPressed reads it, and only when a date is selected.
        this.repeatDate=date;
    }
}
