/*
 * Drives a debug screen that picks an API request from a spinner, builds one input field per
 * request parameter plus a repeat-count field, and launches an ApiTestTask on the thread pool
 * executor. Spinner selection calls selectItem, which rebuilds the input fields. The run button
 * calls collectParams to copy typed text into the selected item before checking for missing
 * parameters. The running flag blocks a second launch until taskListener receives a state whose
 * isRunning is false, and that listener renders counts and timings into resultText and reveals the
 * copy button.
 */
package com.melmevio.waka.page.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.HostConfig;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.util.DensityUtil;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.TimeUtils;
import com.melmevio.waka.netimpl.common.ApiTestTask;

import java.util.ArrayList;

public class ApiTestActivity extends BasicActivity {

    private TextView resultText;
    private LinearLayout paramsLayout;
    private TextView urlText;
    private View copyButton;
    /**
     * Repeat-count field, recreated by every selectItem call; it carries no tag, so collectParams
     * skips it when gathering parameter values.
     */
    private EditText timesInput;

    /**
     * Null until the spinner reports a selection; the run button refuses to launch while it is
     * null.
     */
    private ApiRequestItem selectedItem = null;
    /**
     * Set just before a task starts and cleared only by taskListener when a state arrives whose
     * isRunning is false.
     */
    private boolean running = false;

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPageTitle() {
        return getPageName();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_api_test;
    }

    @Override
    protected void initViews() {
        resultText = (TextView) findViewById(R.id.activity_api_test_exe_result);
        paramsLayout = (LinearLayout) findViewById(R.id.activity_api_test_layout_params);
        urlText = (TextView) findViewById(R.id.activity_api_test_url_text);
        copyButton = findViewById(R.id.activity_api_test_copy);
        // Copies whatever statistics text resultText currently shows to the clipboard.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(resultText.getText());
                ToastUtils.show(ApiTestActivity.this, "复制成功~", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.activity_api_test_back).setOnClickListener(new AnalyticsClickListener(null, null) {
            @Override
            public String handleClick(View v, int id) {
                finish();
                return "AnalyticsIgnore";
            }
        });
        // Each row view is tagged with its ApiRequestItem, so onItemSelected recovers the item
        // from the selected view rather than from the position.
        ArrayAdapter<ApiRequestItem> adapter = new ArrayAdapter<ApiRequestItem>(this, android.R.layout.simple_spinner_item, new ApiRequestProvider().getRequestItems()){
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                v.setTag(getItem(position));
                return v;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) findViewById(R.id.activity_api_test_spinner);
        spinner.setAdapter(adapter);
        spinner.setPrompt("请选择接口");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Views without an ApiRequestItem tag are ignored, and the previous selection
                // stays in place.
                Object tag = view.getTag();
                if(tag != null && tag instanceof ApiRequestItem){
                    selectItem((ApiRequestItem) tag);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        findViewById(R.id.activity_api_test_exe).setOnClickListener(new AnalyticsClickListener(null, null) {
            @Override
            public String handleClick(View v, int id) {
                if(running)
                    ToastUtils.show(ApiTestActivity.this, "正在执行请稍等...", Toast.LENGTH_SHORT);
                else{
                    if(selectedItem == null)
                        ToastUtils.show(ApiTestActivity.this, "请选择请求", Toast.LENGTH_SHORT);
                    else{
                        // Typed values are copied into selectedItem first, so that getMissingParam
                        // sees the current field contents.
                        collectParams();
                        String infoStr = selectedItem.getMissingParam();
                        // An empty string from getMissingParam is the only case that starts a run;
                        // any other text is appended to the toast.
                        if(TextUtils.isEmpty(infoStr)){
                            running = true;
                            String timesStr = timesInput.getText().toString();
                            // Blank, non-numeric or non-positive input leaves no ApiTestState, so
                            // null is handed to the task. For example, "abc" fails Integer.valueOf
                            // and keeps -1, "0" fails the times > 0 test, and "5" produces new
                            // ApiTestState(5).
                            int times = -1;
                            if(!TextUtils.isEmpty(timesStr)){
                                try{
                                    times = Integer.valueOf(timesStr);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            ApiTestTask apiTestTask = new ApiTestTask(taskListener, selectedItem, times > 0 ? new ApiTestTask.ApiTestState(times) : null);
                            // Runs on the shared thread pool rather than AsyncTask's default
                            // serial executor, so it does not queue behind other AsyncTasks.
                            apiTestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            ToastUtils.show(ApiTestActivity.this, "请完善参数："+infoStr, Toast.LENGTH_SHORT);
                        }
                    }
                }
                return "AnalyticsIgnore";
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Walks the direct children of paramsLayout and, for each EditText tagged with a String
     * parameter key, stores its text in selectedItem. An empty field stores null, so clearing a
     * field overwrites an earlier value. Callers must ensure selectedItem is non-null.
     */
    private void collectParams(){
        int count = paramsLayout.getChildCount();
        for(int i = 0; i < count; i++){
            View view = paramsLayout.getChildAt(i);
            if(view != null && view instanceof EditText){
                Object tag = view.getTag();
                if(tag != null && tag instanceof String){
                    Editable edit = ((EditText) view).getText();
                    if(!TextUtils.isEmpty(edit))
                        selectedItem.setParamValue((String)tag, edit.toString());
                    else
                        selectedItem.setParamValue((String)tag, null);
                }

            }
        }
    }

    private void selectItem(ApiRequestItem item){

        copyButton.setVisibility(View.GONE);

        selectedItem = item;
        urlText.setText("接口url:http://"+ HostConfig.getApiHost()+"/"+item.getPath());

        paramsLayout.removeAllViews();

        // One LayoutParams instance with 5 dp top and bottom margins is shared by every field
        // added below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DensityUtil.dpToPx(this, 5F);
        layoutParams.setMargins(0, margin, 0, margin);

        ArrayList<ApiRequestItem.ApiParam> list = item.getParams();
        // The count field is added before the early return, so a request without parameters still
        // gets it.
        timesInput = createParamEditText("请输入接口测试次数，默认值为100");
        paramsLayout.addView(timesInput, layoutParams);
        if(list == null || list.size() <= 0){
            return;
        }

        for(ApiRequestItem.ApiParam apiParam : list){

            EditText editText = createParamEditText(apiParam.getHint());
            // Using the parameter key as the tag is what lets collectParams map the field back to
            // its parameter.
            editText.setTag(apiParam.getKey());
            paramsLayout.addView(editText, layoutParams);

        }

    }

    /**
     * Creates a styled, untagged EditText; callers that need it collected must set a String tag
     * themselves.
     */
    private EditText createParamEditText(String hint){

        EditText editText = new EditText(this);
        editText.setTextColor(getResources().getColor(R.color.standard_color_1));
        editText.setHintTextColor(getResources().getColor(R.color.standard_color_5));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_size_standard_2));
        editText.setHint(hint);

        return editText;
    }

    /**
     * Called with each ApiTestState the task reports. A non-running state ends the run by clearing
     * running and showing the copy button. Every call rewrites resultText in full: finished/total
     * count, start and end times, longest, shortest and average per-call cost, and success,
     * failure and interruption counts.
     */
    private ApiTestTask.ApiTestListener taskListener = new ApiTestTask.ApiTestListener() {
        @Override
        public void onStateChanged(ApiTestTask.ApiTestState data) {

            StringBuilder sb = new StringBuilder();
            if(data.isRunning()){
                sb.append("状态(正在执行)\n");
            }else{
                copyButton.setVisibility(View.VISIBLE);
                running = false;
                sb.append("状态(执行结束)\n");
            }

            sb.append("\n测试次数:").append(data.getFinishedCount()).append("/").append(data.getTotalCount());
            sb.append("\n开始时间:").append(DateUtils.formatDateTime(data.getStartTime()));
            sb.append("\n结束时间:").append(DateUtils.formatDateTime(data.getEndTime()));
            sb.append("\n最长单次耗时:").append(TimeUtils.formatDuration(data.getMaxCost()));
            sb.append("\n最短单次耗时:").append(TimeUtils.formatDuration(data.getMinCost()));
            sb.append("\n次均耗时:").append(TimeUtils.formatDuration(data.getAverageCost()));
            sb.append("\n成功次数:").append(data.getSuccessCount());
            sb.append("\n失败次数:").append(data.getFailedCount());
            sb.append("\n中断次数:").append(data.getInterruptedCount());
            resultText.setText(sb);

        }
    };

}
