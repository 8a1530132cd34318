/*
 * Displays one ItemModel in a dialog fragment and turns its buttons into calendar actions. A
 * caller hands the item in through showItem, which must happen before the view exists.
 * onViewCreated then binds the views, registers this fragment as their click listener and calls
 * updateViews to fill them from the item. onClick routes by view id: delete runs an
 * AlarmDeleteTask on the thread pool and reacts through its listener, sync writes straight to the
 * system calendar, and edit or branch open other screens. The item survives recreation through the
 * saved-state bundle, and both delete and sync report changes through CalendarEventBroadcaster.
 */
package com.melmevio.waka.page.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.broadcast.CalendarEventBroadcaster;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.common.util.CalendarUtils;
import com.melmevio.waka.common.util.DateUtils;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.common.util.Navigator;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.model.calendar.ItemModel;
import com.melmevio.waka.netimpl.calendar.AlarmDeleteTask;

/**
 * Bottom-style dialog showing one calendar item, with delete, sync-to-system-calendar, edit and
 * open-branch actions. The item is passed through showItem before the view is created, and kept in
 * the saved state when the system recreates the dialog.
 */
public class CalendarInfoDialog extends DialogFragment implements View.OnClickListener {

    private View deleteButton;
    private TextView syncButton;
    private TextView contentText;
    private TextView timeText;
    private TextView addOrModifyButton;

    // branch views
    private SimpleDraweeView drawee;
    private TextView shopNameText;
    private TextView branchNameText;
    private TextView districtCategoryText;
    private TextView priceDisplayText;

    private TextView remarkText;

    /**
     * The item that every view and action reads. It is set by showItem or restored in onCreate,
     * and must be non-null from onViewCreated on, since updateViews dereferences it without a
     * check.
     */
    private ItemModel item;

    private View branchLayout;
    private View branchBottom;

    /**
     * Fills every bound view from item, so it must run after onViewCreated has looked the views
     * up. Branch views show only when a branch exists. Validity picks the time color, an appended
     * suffix and the add-or-modify label. Sync state picks the sync button's selected state, text
     * and enabled state.
     */
    public void updateViews() {
        if (item.isBranchExisted()) {
            branchLayout.setVisibility(View.VISIBLE);
            branchBottom.setVisibility(View.VISIBLE);

            String url = item.getListUrl();
            // A missing list URL becomes an empty string so Uri.parse is never handed null.
            if (url == null) {
                url = "";
            }
            drawee.setImageURI(Uri.parse(url));

            shopNameText.setText(item.getShopName());
            branchNameText.setText(item.getBranchName());
            districtCategoryText.setText(item.getDistrictCategory());
            priceDisplayText.setText(item.getAvgPriceDisplay());

            // Keeps the right padding and mirrors it on the left only when a district category
            // sits before the price. With a right padding of 12px, an empty category gives
            // (0,0,12,0) and a non-empty one gives (12,0,12,0).
            if (TextUtils.isEmpty(item.getDistrictCategory())) {
                int padding = priceDisplayText.getPaddingRight();
                priceDisplayText.setPadding(0, 0, padding, 0);
            }
            else {
                int padding = priceDisplayText.getPaddingRight();
                priceDisplayText.setPadding(padding, 0, padding, 0);
            }
        }
        else {
            branchLayout.setVisibility(View.GONE);
            branchBottom.setVisibility(View.GONE);
        }

        if (item.isValid()) {
            timeText.setTextColor(getResources().getColor(R.color.standard_color_2));
            timeText.setText(DateUtils.formatDateTime(item.getAlarmTimeMillis()));
        }
        else {
            timeText.setTextColor(getResources().getColor(R.color.standard_color_5));
            timeText.setText(DateUtils.formatDateTime(item.getAlarmTimeMillis()) + "(已过期)");

        }
        contentText.setText(item.getContent());
        remarkText.setText(item.getMark());

        if (item.isValid()) {
            addOrModifyButton.setText("修改行程");
        } else {
            addOrModifyButton.setText("+添加行程");
        }

        // Once synced, the button is disabled so it takes no further sync clicks. The sync branch
        // in onClick sets the same three properties after a successful add.
        if (item.isAlreadySync()) {
            syncButton.setSelected(true);
            syncButton.setText("已同步到系统日历");
            syncButton.setEnabled(false);
        }
        else {
            syncButton.setSelected(false);
            syncButton.setText("同步到系统日历");
            syncButton.setEnabled(true);
        }
    }

    /**
     * Stores the item before showing, because the views read it in onViewCreated. No tag is given,
     * so the fragment cannot be found later by tag.
     */
    public void showItem(FragmentManager fragmentManager, ItemModel item) {
        this.item = item;
        super.show(fragmentManager, null);
    }

    @Override
    public void onClick(View v) {
        // Close, edit and branch clicks break out to the dismiss at the end. Delete and sync
        // return early so the dialog stays open; delete dismisses it itself, and only on success.
        switch (v.getId()) {
            case R.id.dialog_calendar_info_close:
                break;
            case R.id.dialog_calendar_info_delete:
                // The listener is also stored in the callback field, so this fragment keeps a
                // reference to it for as long as the fragment lives.
                new AlarmDeleteTask(callback = new AlarmDeleteTask.AlarmDeleteListener() {
                    @Override
                    public void onDeleteStart(AlarmDeleteTask task) {
                        // The loading dialog appears only if the host is a BasicActivity; each
                        // later callback dismisses it under the same check.
                        FragmentActivity activity = getActivity();
                        if (activity != null && activity instanceof BasicActivity) {
                            ((BasicActivity) activity).showLoadingDialog(-1, false, false);
                        }
                    }

                    @Override
                    public void onDeleteSuccess(AlarmDeleteTask task, BaseResp resp) {
                        // The broadcast below runs even when the fragment is already detached;
                        // only the UI feedback needs the activity, and the dismiss a fragment
                        // still added (its state may be saved by then).
                        final Activity activity = getActivity();
                        if (activity != null) {
                            // A copy in the system calendar is removed on a separate named thread,
                            // matched by content, calendar mark and alarm time. Its result is only
                            // logged, in dev mode, and never changes the toast.
                            if (item.isAlreadySync()) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = activity.getApplicationContext();
                                        long calendarID = CalendarUtils.getOrCreateCalendarId(context);
                                        boolean success = CalendarUtils.deleteEvent(
                                                context,
                                                calendarID,
                                                item.getContent(),
                                                item.getSystemCalendarMark(),
                                                item.getAlarmTimeMillis()
                                        );
                                        if (!success && AppConfig.devMode) {
                                            Logger.error("WaKa", "system calendar delete failed!!!");
                                        }
                                    }
                                }, "systemCalendarDelete").start();
                            }
                            if (activity instanceof BasicActivity) {
                                ((BasicActivity) activity).dismissLoadingDialog();
                            }
                            ToastUtils.show(getContext(), "删除成功", Toast.LENGTH_SHORT);
                        }
                        CalendarEventBroadcaster.deleteEvent(item.getId());
                        if (isAdded()) {
                            dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onDeleteCancel(AlarmDeleteTask task) {

                        // Cancellation is reported to the user with the same message as a failed
                        // delete.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (activity instanceof BasicActivity) {
                                ((BasicActivity) activity).dismissLoadingDialog();
                            }
                            ToastUtils.show(getContext(), "删除失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onDeleteFailure(AlarmDeleteTask task, BaseResp resp) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            if (activity instanceof BasicActivity) {
                                ((BasicActivity) activity).dismissLoadingDialog();
                            }
                            // With a non-null response no toast is shown here; only a missing
                            // response produces the generic failure message.
                            if (resp == null) {
                                ToastUtils.show(getContext(), "删除失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }, item.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Returns rather than breaking so the dialog stays visible while the task runs;
                // onDeleteSuccess dismisses it.
                return;
            case R.id.dialog_calendar_info_add_or_modify:
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    // Passes the item and its validity on to the edit screen, then falls through
                    // to the dismiss.
                    CalendarEventEditActivity.start2(activity, item, item.isValid());
                }
                break;
            case R.id.dialog_calendar_info_sync:
                Context context = getContext();
                if (context != null) {
                    // The system calendar insert runs here on the UI thread, using the id from
                    // getOrCreateCalendarId. On success the item, the button and, through
                    // syncEvent, other listeners are all updated, and the dialog stays open.
                    if (CalendarUtils.addEvent(getContext(), CalendarUtils.getOrCreateCalendarId(getContext()), item.getContent(), item.getSystemCalendarMark(), item.getAlarmTimeMillis())) {
                        item.setAlreadySync(true);
                        syncButton.setSelected(true);
                        syncButton.setText("已同步到系统日历");
                        syncButton.setEnabled(false);
                        CalendarEventBroadcaster.syncEvent(item.getId(), true);
                        return;
                    }
                    else {
                        // A failed insert leaves the item unsynced and the button enabled, so the
                        // user can tap it again.
                        ToastUtils.show(context, "同步失败", Toast.LENGTH_SHORT);
                    }
                }
                return;
            case R.id.dialog_calendar_info_branch_layout:
                FragmentActivity activity2 = getActivity();
                if (activity2 != null) {
                    // Opens the branch by its id; the dialog is then dismissed after the switch.
                    Navigator.openBranch(activity2, item.getBranchId());
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it sits in onCreate
        // rather than a later callback.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
        // Recreated by the system (a rotation, say), the dialog takes its item back from the state.
        if (savedInstanceState != null) {
            item = (ItemModel) savedInstanceState.getSerializable("item");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back; the two must stay in step or a
        // recreated dialog loses its item.
        outState.putSerializable("item", item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_calendar_info, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is done in onStart because the dialog's window exists by then. It is
        // centred at full width, and the fully transparent background replaces the default dialog
        // background.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Holds the most recent delete listener; onClick assigns it each time delete is pressed.
     */
    private AlarmDeleteTask.AlarmDeleteListener callback;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        {
            // Views are looked up first, then listeners are attached, then updateViews runs.
            // updateViews needs every field assigned, so this order must hold.
            drawee = (SimpleDraweeView) view.findViewById(R.id.dialog_calendar_info_drawee);

            shopNameText = (TextView) view.findViewById(R.id.dialog_calendar_info_shop_name);
            branchNameText = (TextView) view.findViewById(R.id.dialog_calendar_info_branch_name);
            districtCategoryText = (TextView) view.findViewById(R.id.dialog_calendar_info_district_category);
            priceDisplayText = (TextView) view.findViewById(R.id.dialog_calendar_info_price_display);

            contentText = (TextView) view.findViewById(R.id.dialog_calendar_info_content);
            remarkText = (TextView) view.findViewById(R.id.dialog_calendar_info_remark);

            timeText = (TextView) view.findViewById(R.id.dialog_calendar_info_time);

            syncButton = (TextView) view.findViewById(R.id.dialog_calendar_info_sync);
            deleteButton = view.findViewById(R.id.dialog_calendar_info_delete);
            addOrModifyButton = (TextView) view.findViewById(R.id.dialog_calendar_info_add_or_modify);

            branchLayout = view.findViewById(R.id.dialog_calendar_info_branch_layout);
            branchBottom = view.findViewById(R.id.dialog_calendar_info_branch_bottom);
        }
        {
            deleteButton.setOnClickListener(this);
            addOrModifyButton.setOnClickListener(this);
            syncButton.setOnClickListener(this);
            // The close button is not kept in a field; it only needs the listener, and its click
            // reaches the final dismiss in onClick.
            view.findViewById(R.id.dialog_calendar_info_close).setOnClickListener(this);
            branchLayout.setOnClickListener(this);
        }
        {
            updateViews();
        }
    }
}
