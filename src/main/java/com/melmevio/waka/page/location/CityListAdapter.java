/*
 * Backs a sticky-header city list whose first two positions are fixed views; every later position
 * maps to the city at position minus 2. The page supplies parallel arrays: sectionIndices[i] is
 * the city index where the section for sectionLetters[i] begins, in ascending order. Headers, the
 * side index and letter jumps all derive from those arrays plus two mark characters for the fixed
 * rows. getHeaderId returns the letter itself, so rows with the same letter share one header.
 */
package com.melmevio.waka.page.location;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.location.LocationController;
import com.melmevio.waka.entities.model.common.SupportCity;
import com.melmevio.waka.view.location.CityPickListener;
import com.melmevio.waka.view.location.HotCityView;
import com.melmevio.waka.view.location.LocationView;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 城市列表：第一项是定位和历史城市（LocationView），第二项是热门城市（HotCityView），然后是按拼音首字母分组的城市
 */
public class CityListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    /**
     * Marks for the two fixed rows; they also serve as header ids and index entries.
     */
    static final char LOCATION_LETTER = '定';
    static final char HOT_LETTER = '热';

    private final Activity activity;
    private final String pageName;
    private final CityPickListener listener;
    /**
     * Built once and returned as is for positions 0 and 1, with convertView ignored.
     */
    private final LocationView locationView;
    private final HotCityView hotCityView;

    private ArrayList<SupportCity> cities = new ArrayList<>();
    private int[] sectionIndices = new int[0];
    private char[] sectionLetters = new char[0];

    public CityListAdapter(Activity activity, String pageName, CityPickListener listener) {
        this.activity = activity;
        this.pageName = pageName;
        this.listener = listener;
        locationView = new LocationView(activity, pageName, "Location", listener);
        hotCityView = new HotCityView(activity, pageName, "HotCity", listener);
    }

    public void setData(ArrayList<SupportCity> hotCities, ArrayList<SupportCity> cities, int[] sectionIndices, char[] sectionLetters) {
        hotCityView.setHotCities(activity, hotCities);
        // The list and arrays are held as given, not copied; null becomes empty.
        this.cities = cities == null ? new ArrayList<SupportCity>() : cities;
        this.sectionIndices = sectionIndices == null ? new int[0] : sectionIndices;
        this.sectionLetters = sectionLetters == null ? new char[0] : sectionLetters;
        notifyDataSetChanged();
    }

    public void updateLocation(LocationController controller) {
        locationView.updateAutoLocation(controller);
    }

    /**
     * The letters of the index: the location and hot rows' marks, then the cities' letters.
     */
    public ArrayList<String> getSectionLetters() {
        ArrayList<String> letters = new ArrayList<>();
        letters.add(String.valueOf(LOCATION_LETTER));
        letters.add(String.valueOf(HOT_LETTER));
        for (char letter : sectionLetters) {
            letters.add(String.valueOf(letter));
        }
        return letters;
    }

    public char getSectionLetter(int position) {
        if (position == 0) {
            return LOCATION_LETTER;
        }
        if (position == 1) {
            return HOT_LETTER;
        }
        int index = position - 2;
        char letter = '#';
        // Walks forward while sections start at or before the city index and keeps the last such
        // letter, which needs sectionIndices ascending. Example: indices {0, 3} with letters {A,
        // B} give A for cities 0 to 2 and B from city 3 on; a city before the first section gets
        // '#'.
        for (int i = 0; i < sectionIndices.length && sectionIndices[i] <= index; i++) {
            letter = sectionLetters[i];
        }
        return letter;
    }

    /**
     * The list position where the letter's section begins, or -1 when no city has it.
     */
    public int getPositionForLetter(String letter) {
        if (String.valueOf(LOCATION_LETTER).equals(letter)) {
            return 0;
        }
        if (String.valueOf(HOT_LETTER).equals(letter)) {
            return 1;
        }
        // Example: with indices {0, 3} and letters {A, B}, "B" returns 5, the city index plus the
        // two fixed rows.
        for (int i = 0; i < sectionLetters.length; i++) {
            if (String.valueOf(sectionLetters[i]).equals(letter)) {
                return sectionIndices[i] + 2;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // At least 2, since the fixed rows show even with no cities.
        return cities.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // The fixed rows have no data item, so callers get null for positions 0 and 1.
        return position < 2 ? null : cities.get(position - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The location row, the hot row and city rows each get their own type, so a fixed view is
        // not handed to a city row as convertView.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position < 2 ? position : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return locationView;
        }
        if (position == 1) {
            return hotCityView;
        }
        // Reuses any TextView it is handed; the click listener is replaced on each call, so it
        // always refers to this position's city.
        TextView item = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(activity, R.layout.item_city_selector, null);
        final SupportCity city = cities.get(position - 2);
        item.setText(city.getCityName());
        item.setOnClickListener(new AnalyticsClickListener(pageName, "CityList") {
            @Override
            public Object handleClick(View view, int id) {
                listener.onCityPicked(city);
                return "CityItem";
            }
        });
        return item;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(activity, R.layout.header_city_selector_letter, null);
        char letter = getSectionLetter(position);
        header.setText(letter == LOCATION_LETTER ? "定位/最近访问" : letter == HOT_LETTER ? "热门" : String.valueOf(letter));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the letter's char value, so consecutive rows with the same letter group
        // under one header.
        return getSectionLetter(position);
    }
}
