/*
 * Settings screen with a push notification switch, an about entry and a back button. The switch
 * starts from the stored push setting, and each change writes the new value, logs an analytics
 * event and sets the switch to match.
 */
package com.dalneno.convenientcalerdar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.dalneno.calendar.settings.CalendarSettings;
import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.activities.AboutActivity;
import com.dalneno.screenlockcommonlib.device.CalendarAnalytics;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    private CompoundButton pushSwitch;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        CalendarAnalytics.logEvent(rootView.getContext(), 100002);

        pushSwitch = (CompoundButton) rootView.findViewById(R.id.cbPush);
        pushSwitch.setOnClickListener(this);

        rootView.findViewById(R.id.layoutPush).setOnClickListener(this);
        rootView.findViewById(R.id.layoutAbout).setOnClickListener(this);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);

        pushSwitch.setChecked(CalendarSettings.getInstance(getActivity()).isPushEnabled());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the row leaves the switch alone, so its current state is the old one. A tap on
        // the switch has already toggled it, so the old state is the inverse. Both paths pass the
        // state from before the tap.
        if (id == R.id.layoutPush)
            togglePush(pushSwitch.isChecked());
        else if (id == R.id.cbPush)
            togglePush(!pushSwitch.isChecked());
        else if (id == R.id.layoutAbout)
            openAbout();
        else if (id == R.id.btn_back)
            getActivity().onBackPressed();
    }

    /**
     * wasEnabled is the state before the tap; the setting and the switch are set to its opposite,
     * and each direction logs its own analytics id.
     */
    private void togglePush(boolean wasEnabled) {
        Context context = pushSwitch.getContext().getApplicationContext();
        if (wasEnabled) {
            CalendarAnalytics.logEvent(context, 100004);
            CalendarSettings.getInstance(context).setPushEnabled(false);
            pushSwitch.setChecked(false);
        } else {
            CalendarAnalytics.logEvent(context, 100005);
            CalendarSettings.getInstance(context).setPushEnabled(true);
            pushSwitch.setChecked(true);
        }
    }

    private void openAbout() {
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }
}
