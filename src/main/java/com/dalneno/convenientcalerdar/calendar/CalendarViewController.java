/*
 * Keeps a month-mode calendar, a week-mode calendar, the scroll view that holds them and a list of
 * the selected day's events on the same day, and makes them scroll as one. Every selection,
 * whether from a tap, a page change or startup, goes through selectDay. selectDay updates
 * whichever calendars did not cause the selection, notifies listeners and reloads that day's
 * events. start must be called once the root view is inflated: it binds views and configures both
 * calendars, then a handler waits for the views to be measured before it sizes the layouts and
 * selects today. The list's scroll listener drags the scroll view until the month calendar
 * collapses, and the scroll view callbacks mirror moves back into the list, switch the week
 * calendar on and off and snap to the expanded or collapsed state.
 */
package com.dalneno.convenientcalerdar.calendar;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalneno.calendar.extensions.ContextHelper;
import com.dalneno.calendar.interfaces.EventsListener;
import com.dalneno.calendar.models.Event;
import com.dalneno.convenientcalerdar.R;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarViewController implements EventsListener {
    View rootView;
    MaterialCalendarView weekCalendar;
    MaterialCalendarView monthCalendar;
    ObservableScrollView scrollView;
    View buttonLayout;
    RecyclerView recyclerView;
    private MainEventAdapter eventAdapter;

    /**
     * Last day accepted by selectDay. It stays null until the first selection and is used to skip
     * repeat selections and to reselect after EventManager reloads.
     */
    private CalendarDay selectedDay;

    private ArrayList<DaySelectionListener> daySelectionListeners = new ArrayList<>();

    public void addDaySelectionListener(DaySelectionListener l) {
        daySelectionListeners.add(l);
    }

    /**
     * Falls back to today when the month calendar is not bound yet or has nothing selected, so
     * callers never get null.
     */
    public CalendarDay getSelectedDay() {
        return monthCalendar != null && monthCalendar.getSelectedDate() != null ? monthCalendar.getSelectedDate() : CalendarDay.today();
    }

    public CalendarViewController(View view) {
        rootView = view;
    }

    /**
     * bindViews must run first because every later step uses the views it looks up. dataListener
     * touches both calendars, so it is registered only once they are bound.
     */
    public void start() {
        bindViews();
        setupCalendars();
        setupScrollView();
        EventManager.getInstance().setListener(dataListener);
    }

    private EventManager.LoadCallback dataListener = new EventManager.LoadCallback() {
        @Override
        public void onLoaded(int count) {
            // Runs after EventManager finishes a load. It redraws both calendars' decorators so
            // they reflect the new data, then reselects the current day and reloads its events.
            // Before any day is selected it does nothing.
            if (selectedDay != null) {
                weekCalendar.invalidateDecorators();
                monthCalendar.invalidateDecorators();
                weekCalendar.setSelectedDate(selectedDay);
                monthCalendar.setSelectedDate(selectedDay);
                loadEvents(selectedDay);
            }
        }
    };

    private Handler pollHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The change flag is cleared before the reload, so one change triggers one reload. The
            // next check is always queued 200 ms later, so the loop keeps running until
            // stopPolling removes the pending message.
            if (EventManager.getInstance().isEventChanged()) {
                EventManager.getInstance().setEventChanged(false);
                EventManager.getInstance().loadEvents();
            }
            pollHandler.sendEmptyMessageDelayed(0, 200L);
        }
    };

    public void startPolling() {
        // The first check comes 50 ms after starting; later checks follow every 200 ms.
        pollHandler.sendEmptyMessageDelayed(0, 50);
    }

    public void stopPolling() {
        pollHandler.removeMessages(0);
    }



    /**
     * Time of the last accepted selection. 0 means none yet, which selectDay uses to refuse source
     * 0 until some other source has selected a day.
     */
    private volatile long lastSelectTime = 0L;

    @Override
    public void onEventsLoaded(ArrayList<Event> list) {
        // The adapter is only created in bindViews, so results that arrive before start are
        // dropped.
        if (eventAdapter != null) {
            eventAdapter.setEvents(list);
            eventAdapter.notifyDataSetChanged();
        }
    }

    public static interface DaySelectionListener{
        public void onDaySelected(CalendarDay day);
    }

    /**
     * from names the source: 1 is a week calendar tap, 2 a month calendar tap, 4 the startup
     * selection of today, 5 a week page change and 6 a month page change; 0 and 3 are accepted but
     * this class never passes them. Sources other than taps are ignored within 300 ms of the last
     * accepted selection. For example, a page change at 1200 ms after a selection at 1000 ms is
     * dropped, while a tap at that moment goes through.
     */
    public synchronized void selectDay(CalendarDay day, int from) {
        if ((System.currentTimeMillis() - lastSelectTime >= 300 || (from == 2 || from == 1))
                && (from != 0 || lastSelectTime != 0)) {
            // The timestamp is taken before the same-day check, so even a repeated day restarts
            // the 300 ms window.
            lastSelectTime = System.currentTimeMillis();
            if (selectedDay != null && selectedDay.equals(day)) return;
            switch (from) {
                case 0:
                case 3:
                case 2:
                case 1:
                case 4:
                case 5:
                case 6:
                    selectedDay = day;
                    // Source 0 changes the selection without notifying listeners.
                    if (from != 0 && daySelectionListeners != null) {
                        for (DaySelectionListener l : daySelectionListeners) {
                            l.onDaySelected(day);
                        }
                    }
                    // The calendar that caused the selection is not moved again while handling its
                    // own event. Source 3 also skips the event reload.
                    if (from != 1) {
                        weekCalendar.setCurrentDate(day);
                        weekCalendar.setSelectedDate(day);
                    }
                    if (from != 2) {
                        monthCalendar.setCurrentDate(day);
                        monthCalendar.setSelectedDate(day);
                    }
                    if (from != 3) {
                        loadEvents(day);
                    }
                    break;
            }
        }
    }

    private void loadEvents(final CalendarDay day) {
        // Events are requested for the day's start instant in milliseconds.
        long time = day.getDate().getTime();

        ContextHelper.getEventsHelper(rootView.getContext()).loadDayEvents(rootView.getContext(), time, new EventsListener() {
            @Override
            public void onEventsLoaded(ArrayList<Event> list) {
                // The reply is dropped if the root view has left its parent by the time it
                // arrives.
                if (rootView == null || rootView.getParent() == null) return;
                eventAdapter.setEvents(list);
                eventAdapter.setSelectedDay(day);
                eventAdapter.notifyDataSetChanged();
            }
        });
    }




    /**
     * Expanded height of the scroll view, set in updateLayoutHeights. showButtonLayout restores
     * it, and step 2 of stepHandler waits until the view actually has it.
     */
    private int scrollViewHeight;
    private void bindViews() {
        weekCalendar = (MaterialCalendarView) rootView.findViewById(R.id.calendarView_week_mode);
        monthCalendar = (MaterialCalendarView) rootView.findViewById(R.id.calendarView_month_mode);
        scrollView = (ObservableScrollView) rootView.findViewById(R.id.scrollView);

        buttonLayout = rootView.findViewById(R.id.button_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        eventAdapter = new MainEventAdapter(recyclerView);
        recyclerView.setAdapter(eventAdapter);
    }

    private void setupCalendars() {
        weekCalendar.state().edit().setCalendarDisplayMode(com.prolificinteractive.materialcalendarview.CalendarMode.WEEKS).setFirstDayOfWeek(Calendar.MONDAY).commit();
        monthCalendar.state().edit().setCalendarDisplayMode(com.prolificinteractive.materialcalendarview.CalendarMode.MONTHS).setFirstDayOfWeek(Calendar.MONDAY).commit();

        weekCalendar.setCurrentDate(CalendarDay.today());
        weekCalendar.setSelectedDate(CalendarDay.today());

        configureCalendar(monthCalendar);
        configureCalendar(weekCalendar);
        setupMonthListeners();
        weekCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                selectDay(date, 1);
            }
        });
        // Starts the stepHandler sequence, which waits for the calendars to be measured before
        // anything is sized.
        stepHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * How far the list has scrolled, counted from zero before syncScrollPositions shifts it by
     * delta. A value below delta means the list has been pulled back to show more of its header.
     */
    private int scrollOffset = 0;

    private void updateLayoutHeights() {
        // The heights come from measured views, so this runs only after the calendars are laid
        // out. For example, if dpToPx(20) is 60 and dpToPx(-20) is -60, a 600 px month and a 100
        // px week give a 600 px scroll view and a button layout of 600 - 40 - 120 = 440 px.
        scrollViewHeight = monthCalendar.getHeight()
                + com.calendar.CommData.DisplayUtil.dpToPx(20) + com.calendar.CommData.DisplayUtil.dpToPx(-20);
        //set scroll view height
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = scrollViewHeight;
        scrollView.setLayoutParams(params);
        //set button layout height
        int buttonLayoutHeight = scrollViewHeight
                - (weekCalendar.getHeight() + com.calendar.CommData.DisplayUtil.dpToPx(-20))
                - com.calendar.CommData.DisplayUtil.dpToPx(20)
                - com.calendar.CommData.DisplayUtil.dpToPx(20);
        ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.button_layout).getLayoutParams();
        layoutParams.height = buttonLayoutHeight;
        rootView.findViewById(R.id.button_layout).setLayoutParams(layoutParams);

        ViewGroup.LayoutParams floatLayoutParams = rootView.findViewById(R.id.float_layout).getLayoutParams();
        // The float layout takes whatever height of the content area remains below the scroll
        // view.
        floatLayoutParams.height = rootView.findViewById(R.id.layout_content).getHeight() - scrollViewHeight;
        rootView.findViewById(R.id.float_layout).setLayoutParams(floatLayoutParams);
    }

    /**
     * Undoes scrollToHead by restoring the expanded scroll view height and showing the button
     * layout; does nothing when the layout is already shown.
     */
    private void showButtonLayout() {
        if (buttonLayout.getVisibility() == View.GONE) {
            ViewGroup.LayoutParams p = scrollView.getLayoutParams();
            p.height = scrollViewHeight;
            scrollView.setLayoutParams(p);
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupScrollView() {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showButtonLayout();
                }
                // Returning false lets the scroll view still handle the touch as a normal scroll.
                return false;
            }
        });

        scrollView.setScrollViewCallbacks(scrollCallback);
    }


    private void setupMonthListeners() {
        monthCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("xxx", "onDateClicked  xxx ");
            }
        });
        monthCalendar.setOnDateChangedListener(monthSelectListener);
        monthCalendar.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        Calendar calendar = Calendar.getInstance();
        monthCalendar.setCurrentDate(calendar.getTime());
        monthCalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // Only in month mode, when the week calendar is hidden, does paging to a different
                // month select the date reported for that page. Paging within the selected month
                // changes nothing.
                if (weekCalendar.getVisibility() != View.VISIBLE && selectedDay.getMonth() != date.getMonth()) {
                    selectDay(date, 6);
                    Log.e("xxx", "onMonthChanged " + date);
                }
            }
        });

        weekCalendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // In week mode, paging to a week of the year other than the selected day's selects
                // the reported date, which keeps the month calendar and the list in step.
                if (selectedDay != null && weekCalendar.getVisibility() == View.VISIBLE && selectedDay.getCalendar().get(Calendar.WEEK_OF_YEAR) != date.getCalendar().get(Calendar.WEEK_OF_YEAR)) {
                    Log.e("xxx2", "onMonthChanged " + date);
                    selectDay(date, 5);
                }
            }
        });
    }

    private OnDateSelectedListener monthSelectListener = new OnDateSelectedListener() {
        @Override
        public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
            Log.e("xxx", "onDateSelected  xxx ");
            selectDay(date, 2);
            // Decorators are redrawn so that styling based on the selection follows the new day.
            widget.invalidateDecorators();
        }
    };

    private void syncScrollPositions() {
        // The list gets a header as tall as the month calendar. It is then scrolled by delta so
        // that only offset pixels of that header stay visible, and scrollOffset starts at delta
        // and then tracks every later scroll.
        eventAdapter.setHeaderHeight(monthCalendar.getHeight());
        eventAdapter.notifyDataSetChanged();
        final int scrollAdd = com.calendar.CommData.DisplayUtil.dpToPx(-20);
        final int offset = weekCalendar.getHeight() + scrollAdd + com.calendar.CommData.DisplayUtil.dpToPx(20);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // For example, a 700 px month calendar and an offset of 160 px give a delta of
                // 540.
                final int delta = monthCalendar.getHeight() - offset;
                recyclerView.scrollBy(0, delta);
                scrollOffset = delta;
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    int scrollState = -1;
                    int lastDy = 0;
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        Log.e("xxx", " newState newState " + newState);
                        scrollState = newState;
                        super.onScrollStateChanged(recyclerView, newState);
                        // 0 is the idle scroll state
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // When the list comes to rest with its header partly pulled down, a
                            // synthetic down and up are sent to scrollCallback so it snaps the
                            // calendar open or closed. A positive last dy counts as UP.
                            if (scrollOffset < delta) {
                                scrollCallback.onDownMotionEvent();
                                scrollCallback.onUpOrCancelMotionEvent(lastDy > 0 ? ScrollState.UP : ScrollState.DOWN);
                            }
                        }

                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, final int dy) {
                        lastDy = dy;
                        scrollOffset += dy;
                        // Only while the list is dragging or settling, and only if it started this
                        // step below delta, the same dy is applied to the scroll view so the
                        // calendar moves with the list. With delta 540, a previous offset of 520
                        // and dy 40, the list reaches 560, so the scroll view moves only 20 and
                        // stops at the boundary.
                        if (scrollOffset - dy < delta && scrollState > 0) {
                            if (buttonLayout.getVisibility() == View.GONE) {
                                showButtonLayout();
                            }
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (scrollOffset > delta) {
                                        scrollView.scrollBy(0, delta - (scrollOffset - dy));
                                    } else {
                                        scrollView.scrollBy(0, dy);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }


    /**
     * Both calendars get the same setup: no top bar, two-line day cells, days of neighbouring
     * months shown, the shared decorators and then the holidays.
     */
    private void configureCalendar(MaterialCalendarView calendarView) {
        calendarView.setTopbarVisible(false);
        calendarView.setDayFormatter(new CalendarDayFormatter());
        calendarView.setShowOtherDates(MaterialCalendarView.SHOW_ALL);
        calendarView.addDecorators(
                new com.dalneno.convenientcalerdar.calendar.widget.DayTextDecorator(rootView.getContext()),
                new com.dalneno.convenientcalerdar.calendar.widget.TodayDecorator(rootView.getContext()),
                new com.dalneno.convenientcalerdar.calendar.widget.SelectionDecorator(rootView.getContext()),
                new com.dalneno.convenientcalerdar.calendar.widget.EventDecorator(rootView.getContext()),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(2, 4),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(2, 5),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(2, 6),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(3, 5),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(3, 6),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeDecorator(3, 7),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(2, 4),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(2, 5),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(2, 6),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(3, 5),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(3, 6),
                new com.dalneno.convenientcalerdar.calendar.widget.RangeMarkDecorator(3, 7)
        );

        HolidayLoader.loadHolidays(calendarView);
    }

    /**
     * Startup sequence keyed by message what. Each step waits until the view it needs has a
     * measured size, re-posting itself every 100 ms until it does, and falls through to the next
     * step as soon as that size is there.
     */
    Handler stepHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0: //init view height
                    // A height above 1 px counts as measured, and only then is the list aligned
                    // with the calendars.
                    if (weekCalendar.getHeight() > 1) {
                        syncScrollPositions();
                    } else {
                        stepHandler.sendEmptyMessageDelayed(0, 100);
                        break;
                    }
                    // fall through
                case 1:
                    if (monthCalendar.getHeight() > 1) {
                        // First selection of today. With lastSelectTime still 0, the 300 ms check
                        // passes unless the user has already picked a day.
                        selectDay(CalendarDay.today(), 4);
                        updateLayoutHeights();
                    } else {
                        stepHandler.sendEmptyMessageDelayed(1, 100);
                        break;
                    }
                    // fall through
                case 2: //scroll layout
                    // Waits until the height set by updateLayoutHeights has been applied, then
                    // scrolls fully down. Steps 3 and 4 wait another 200 and 300 ms before setting
                    // today on both calendars again.
                    if (scrollView.getHeight() == scrollViewHeight) {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                        stepHandler.sendEmptyMessageDelayed(3, 200);
                    } else {
                        stepHandler.sendEmptyMessageDelayed(2, 100);
                    }
                    break;
                case 3:
                    stepHandler.sendEmptyMessageDelayed(4, 300);
                    break;
                case 4:
                    monthCalendar.setCurrentDate(CalendarDay.today());
                    monthCalendar.setSelectedDate(CalendarDay.today());
                    weekCalendar.setCurrentDate(CalendarDay.today());
                    weekCalendar.setSelectedDate(CalendarDay.today());
                    break;
            }
        }
    };


    /**
     * lastY holds the previous scrollY and scrollingUp records whether it grew. hasDownMotionEvent
     * is set by a down event and, while set, mirrors scroll view moves into the list until a
     * collapse or a return to the top clears it.
     */
    ObservableScrollViewCallbacks scrollCallback = new ObservableScrollViewCallbacks() {
        int lastY = 0;
        boolean scrollingUp = true;
        boolean scrollSettled = false;
        public boolean hasDownMotionEvent = false;

        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            if (!firstScroll) {
                scrollSettled = false;
                scrollingUp = (scrollY > lastY);
            } else {
                Log.e("xxx", "bbb");
            }

            if (hasDownMotionEvent) {
                Log.e("xxx", "scrollY - lastY " + (scrollY - lastY));
                // Mirrors the change since the last callback into the list; lastY is only updated
                // further down, after this line uses it.
                recyclerView.scrollBy(0, scrollY - lastY);
                Log.e("xxx", "eventRecyclerView.scrollBy(0, scrollY - lastY)");
            }
            if (scrollY == 0) {
                // Reaching the top while moving down and not being dragged ends the mirroring.
                if (scrollingUp || dragging) {
                } else {
                    Log.e("xxx", "======false ");
                    hasDownMotionEvent = false;
                }
            } else if (rootView.findViewById(R.id.float_layout).getVisibility() == View.VISIBLE) {
            }
            lastY = scrollY;
            // toggle the week calendar when the selected week row passes the top
            int selectedWeek = monthCalendar.getSelectedDate() == null ? 1 : monthCalendar.getSelectedDate().getCalendar().get(Calendar.WEEK_OF_MONTH);

            // Threshold at which the selected week's row reaches the top: one seventh of the month
            // calendar's height for each earlier week. For example, a height of 700 and week 3
            // give 200, so scrolling past 200 shows the week calendar and scrolling back below it
            // hides it. The first week adds dpToPx(2).
            int heightAnimStart = (monthCalendar.getHeight() / 7) * (selectedWeek - 1);
            heightAnimStart += (selectedWeek == 1 ? com.calendar.CommData.DisplayUtil.dpToPx(2) : 0);


            if (weekCalendar.getVisibility() == View.VISIBLE) {
                if (scrollY < heightAnimStart) {
                    weekCalendar.setVisibility(View.GONE);
                }
            } else {
                if (scrollY > heightAnimStart) {
                    weekCalendar.setVisibility(View.VISIBLE);
                }
            }

            Log.e("xxx", "lastY = " + lastY + "   " + (rootView.findViewById(R.id.button_layout).getHeight() + com.calendar.CommData.DisplayUtil.dpToPx(20)));
            if (!dragging) {
                // When not being dragged, a position at or past the button layout height plus
                // dpToPx(20), with 1 px of tolerance, collapses the calendar.
                if (lastY + 1 >= rootView.findViewById(R.id.button_layout).getHeight() + com.calendar.CommData.DisplayUtil.dpToPx(20)
                        && buttonLayout.getVisibility() == View.VISIBLE) {
                    scrollToHead();
                }
            }
        }

        // Collapses to week mode in a posted runnable. It stops the mirroring, shrinks the scroll
        // view to the week calendar height plus the dp adjustments and hides the button layout.
        // The visibility check makes a second queued call do nothing.
        private void scrollToHead() {
            Log.e("xxx", "onScrollToHead()");
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (buttonLayout) {
                        hasDownMotionEvent = false;
                        if (buttonLayout.getVisibility() == View.VISIBLE) {
                            int layoutScrollHeight = weekCalendar.getHeight() + com.calendar.CommData.DisplayUtil.dpToPx(-20) + com.calendar.CommData.DisplayUtil.dpToPx(20) + com.calendar.CommData.DisplayUtil.dpToPx(20);
                            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
                            layoutParams.height = layoutScrollHeight;
                            scrollView.setLayoutParams(layoutParams);
                            buttonLayout.setVisibility(View.GONE);
                            Log.e("xxx", "ccc");
                        }
                    }
                }
            });
        }

        @Override
        public void onDownMotionEvent() {
            Log.e("xxx", "onDownMotionEvent = true");
            hasDownMotionEvent = true;
        }

        @Override
        public void onUpOrCancelMotionEvent(final ScrollState scrollState) {
            Log.e("xxx", "onUpOrCancelMotionEvent");
            if (hasDownMotionEvent) {

                // Nothing is snapped when released moving up with the calendar already collapsed,
                // or moving down at the top; only the mirroring stops.
                if ((scrollState == ScrollState.UP && buttonLayout.getVisibility() == View.GONE) || (lastY == 0 && scrollState == ScrollState.DOWN)) {
                    hasDownMotionEvent = false;
                    Log.e("xxx", "ccc1  hasDownMotionEventHappen = false" + lastY);
                } else {
                    if (scrollState == ScrollState.UP || scrollState == ScrollState.DOWN) {
                        Log.e("xxx", "xxxx   scrollState up or down  lastY " + lastY);
                        // Past the collapse threshold the calendar collapses. Otherwise it snaps:
                        // below 80 px it goes to the top; above that, an up release goes to the
                        // bottom and a down release to the top, so an up or down release never
                        // rests midway.
                        if (lastY + 1 >= rootView.findViewById(R.id.button_layout).getHeight() + com.calendar.CommData.DisplayUtil.dpToPx(20)
                                && buttonLayout.getVisibility() == View.VISIBLE) {
                            scrollToHead();
                        } else {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (lastY < 80) {
                                        scrollView.fullScroll(View.FOCUS_UP);
                                    } else if (scrollState == ScrollState.UP) {
                                        scrollView.fullScroll(View.FOCUS_DOWN);
                                    } else {
                                        scrollView.fullScroll(View.FOCUS_UP);
                                    }
                                }
                            });
                        }
                        scrollSettled = true;
                    }
                    if (scrollState == ScrollState.STOP) {
                        Log.e("xxx", "ccc1  hasDownMotionEventHappen = false" + lastY);
                    }
                }
            }
        }
    };

}
