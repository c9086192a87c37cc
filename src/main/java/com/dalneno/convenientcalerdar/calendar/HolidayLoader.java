/*
 * Requests holiday data for the current year in the background. When the data arrives with at
 * least one item, two HolidayDecorator instances are added to the given calendar view, one built
 * with the work icon and one with the holiday icon. A failed request leaves the view unchanged.
 */
package com.dalneno.convenientcalerdar.calendar;

import com.dalneno.convenientcalerdar.R;
import com.dalneno.convenientcalerdar.calendar.decorators.HolidayDecorator;
import com.dalneno.convenientcalerdar.request.HolidayInfoRequest.HolidayInfoRequest;
import com.dalneno.convenientcalerdar.request.HolidayInfoRequest.HolidayInfoRequestParams;
import com.dalneno.convenientcalerdar.request.HolidayInfoRequest.HolidayInfoResult;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import org.joda.time.DateTime;

public class HolidayLoader {
    public static void loadHolidays(MaterialCalendarView calendarView) {
        HolidayInfoRequest request = new HolidayInfoRequest();
        // The year comes from the device clock at call time, so only the current year's holidays
        // are requested.
        request.setUrl("https://holidays.example/api/holidays/" + new DateTime().getYear());
        request.requestBackground(new HolidayInfoRequestParams(), new HolidayInfoRequest.HolidayInfoOnResponseListener() {
            @Override
            public void onRequestSuccess(HolidayInfoResult result) {
                if (result.isRequestSuccess() && result.result != null) {
                }


                // Each null check guards the next dereference, and an empty item list adds no
                // decorators.
                if (result.isRequestSuccess() && result.result != null && result.result.items != null) {
                    if (result.result.items.size() > 0) {
                        calendarView.addDecorator(new HolidayDecorator(calendarView.getContext(), result.result, R.mipmap.icon_work));
                        // Both decorators receive the same result and differ only in the icon
                        // resource passed.
                        calendarView.addDecorator(new HolidayDecorator(calendarView.getContext(), result.result, R.mipmap.icon_holiday));
                    }
                }

            }

            @Override
            public void onRequestFail(HolidayInfoResult result) {

            }
        });

    }
}
