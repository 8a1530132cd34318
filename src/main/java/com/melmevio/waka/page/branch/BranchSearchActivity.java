/*
 * Runs a search screen with two panes that replace each other: a hot-search pane with the keyword
 * input, and a result pane with filters. A launch may carry a filter as JSON, which beforeInflate
 * loads into the shared feature filter from UserConfigLoader. Such a launch opens on the results,
 * and onResume runs its keyword search once. Otherwise the hot-search pane opens with the
 * keyboard. The two view callbacks route searches, input taps and back presses through search,
 * showHotSearch and handleBack, and showingResults records that results were shown at least once.
 */
package com.melmevio.waka.page.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.netimpl.home.UserConfigLoader;
import com.melmevio.waka.view.branch.HotSearchView;
import com.melmevio.waka.view.branch.SearchResultView;
import com.melmevio.waka.view.component.robot.RobotView;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchSearchActivity extends BasicActivity implements View.OnClickListener {

    private static final String CATEGORY_OPTION_EXTRA_KEY = "EXTRA_KEY_SEARCH_CATEGORY_OPTION";

    private HotSearchView hotSearchView = null;
    private SearchResultView searchResultView = null;

    private RobotView robotView;

    /**
     * Set when the launch carried a filter; cleared by the first onResume after it has run the
     * search.
     */
    private boolean hasPresetKeyword = false;
    /**
     * Set by showSearchResult and never cleared, so back from the input returns to the results
     * rather than closing the screen.
     */
    private boolean showingResults = false;

    public static void start(Context context, String categoryOption) {
        Intent i = new Intent(context, BranchSearchActivity.class);

        if (!TextUtils.isEmpty(categoryOption)) {
            i.putExtra(CATEGORY_OPTION_EXTRA_KEY, categoryOption);
        }

        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(i);
    }

    /**
     * The search with a filter (JSON, may be null) and a keyword: a non-empty keyword and its input
     * type (a KeywordInputType ordinal, may be null) go into the filter's JSON.
     */
    public static void start(Context context, String categoryOption, String keyword, Integer keywordInputType) {
        if (!TextUtils.isEmpty(keyword)) {
            try {
                JSONObject option = TextUtils.isEmpty(categoryOption) ? new JSONObject() : new JSONObject(categoryOption);
                option.put(Filter.KEY_KEYWORD, keyword);
                if (keywordInputType != null) {
                    option.put(Filter.KEY_KEYWORD_INPUT_TYPE, keywordInputType);
                }
                categoryOption = option.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        start(context, categoryOption);
    }

    @Override
    protected void beforeInflate() {
        super.beforeInflate();

        // The shared filter is cleared first, so no selection from an earlier search carries into
        // this one.
        UserConfigLoader.getInstance().getFeatureFilter().cleanAllFeatureFilter();

        Intent i = getIntent();
        String category = i.getStringExtra(CATEGORY_OPTION_EXTRA_KEY);
        if (!TextUtils.isEmpty(category)) {
            UserConfigLoader.getInstance().getFeatureFilter().setLocalSelectedWithJson(category);
            hasPresetKeyword = true;
        }
    }

    public void search(String keyword, Filter.KeywordInputType inputType) {
        // Keywords are cut to at most 20 characters.
        if (null != keyword && keyword.length() > 20) {
            keyword = keyword.substring(0, 20);
        }
        // The result pane is shown first, then suggestions and results load, and the keyword is
        // written back into the input so both panes show the possibly shortened text. For example,
        // a 25-character keyword is searched as its first 20 characters.
        showSearchResult();
        hotSearchView.loadSuggestions(keyword);
        searchResultView.search(keyword, inputType);
        hotSearchView.setKeywordToEditView(keyword);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feature_search;
    }

    @Override
    protected void initView() {
        hotSearchView = (HotSearchView) findViewById(R.id.feature_search_hot_layout);
        searchResultView = (SearchResultView) findViewById(R.id.feature_search_result_layout);

        robotView = (RobotView) findViewById(R.id.search_result_robot_view);
    }

    @Override
    protected void initData() {
        hotSearchView.setCallback(hotSearchCallback);
        searchResultView.setCallback(searchResultCallback);
    }

    @Override
    protected void initListener() {
        if (hasPresetKeyword) {
            showSearchResult();
        } else {
            showHotSearch();
        }
    }

    public void closeSearch() {
        searchResultView.clearFilters(false);
        finish();
        Analytics.trackEvent(getApplicationContext(), "YH_02_01_01_01");
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed; while the filter is expanded it does nothing here.
            if (!searchResultView.isFilterExpanded()) {
                handleBack();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Voice input is ended and the robot hidden while paused; onResume stops any input and
        // shows the robot again.
        robotView.finishVoiceInput();
        robotView.hide();
    }

    @Override
    protected void onResume() {
        super.onResume();

        robotView.stopVoiceInput();
        robotView.show(false);

        if (hasPresetKeyword) {
            hasPresetKeyword = false;
            // The keyword comes from the filter just loaded, with no input type, and may be null
            // if the JSON had none.
            search(UserConfigLoader.getInstance().getFeatureFilter().getKeyword(), null);
        } else {
            if (hotSearchView.getVisibility() == View.VISIBLE) {
                showKeyboardDelayed(hotSearchView.getEditTextView());
            }
        }
    }

    private void handleBack() {
        // If the user opened the input from the results, back returns to the results; otherwise it
        // closes the search.
        if (showingResults && hotSearchView.getVisibility() == View.VISIBLE) {
            showSearchResult();
            hideKeyboard();
        } else {
            closeSearch();
        }
    }

    private void showHotSearch() {
        hotSearchView.setVisibility(View.VISIBLE);
        searchResultView.setVisibility(View.GONE);
        showKeyboardDelayed(hotSearchView.getEditTextView());
    }

    private void showSearchResult() {
        hideKeyboard();
        hotSearchView.setVisibility(View.GONE);
        searchResultView.setVisibility(View.VISIBLE);
        showingResults = true;
    }


    private HotSearchView.OnSearchListener hotSearchCallback = new HotSearchView.OnSearchListener() {
        @Override
        public void onSearch(String keyword) {
            search(keyword, Filter.KeywordInputType.normal);
        }

        @Override
        public void onBack() {
            handleBack();
        }
    };

    private SearchResultView.SearchCallback searchResultCallback = new SearchResultView.SearchCallback() {

        @Override
        public void onBackClicked() {
            handleBack();
        }

        @Override
        public void onInputClicked() {
            // Tapping the results' input switches to the hot-search pane, where back then leads to
            // handleBack's first branch.
            showHotSearch();
        }

        @Override
        public void onLoadStarted() {
            showLoadingDialog(-1, false, false);
        }

        @Override
        public void onLoadFinished() {
            dismissLoadingDialog();
        }
    };

}
