/*
 * Renders the signed-in user's profile screen and routes taps on its rows to other screens.
 * onResume registers accountListener, then calls bindAccountInfo with the current account and
 * true, which fills the views and starts a CardCountTask. cardCountListener writes any changed
 * counts back through AccountUtil.updateAccount. A user change rebinds with true, so a new task
 * starts; an info update rebinds with false, so no task starts. onClick gates rows that need an
 * account: an unregistered user is sent to CheckPhoneActivity with the intended destination
 * attached as extras.
 */
package com.melmevio.waka.page.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicFragment;
import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.account.AccountListener;
import com.melmevio.waka.common.account.AccountUtil;
import com.melmevio.waka.common.analytics.Analytics;
import com.melmevio.waka.common.component.ShareDialog;
import com.melmevio.waka.common.statusbar.StatusBarUtil;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.entities.json.mine.CardCountResp;
import com.melmevio.waka.entities.model.account.AccountInfo;
import com.melmevio.waka.entities.model.share.ShareData;
import com.melmevio.waka.netimpl.misc.CardCountTask;
import com.melmevio.waka.page.DebugActivity;
import com.melmevio.waka.page.account.AccountInfoActivity;
import com.melmevio.waka.page.account.CheckPhoneActivity;
import com.melmevio.waka.page.calendar.MineCalendarActivity;
import com.melmevio.waka.page.mine.FeedbackActivity;
import com.melmevio.waka.webview.WebViewActivity;

public class MineFragment extends BasicFragment implements View.OnClickListener, Reloadable
{
    /**
     * The view fields are assigned in initViews, which onCreateView calls, so each of them is null
     * until the view has been inflated.
     */
    private SimpleDraweeView userIcon;
    private TextView         userName;
    private TextView         pointText;
    private TextView         cardText;
    private TextView         calendarText;

    /**
     * Built once in initViews and reused by every tap on the share row.
     */
    private ShareDialog      shareDialog = null;

    /**
     * Registered in onResume and removed in onPause, so account events only reach the views while
     * the fragment is resumed.
     */
    AccountListener          accountListener  = new AccountListener()
    {
        @Override
        public void onUserChanged(AccountInfo currentAccount, AccountInfo previousAccount)
        {
            // The true flag repaints the views and also starts a CardCountTask, so counts for the
            // newly active account are fetched from the network.
            bindAccountInfo(currentAccount, true);
        }

        @Override
        public void onUserInfoUpdated(AccountInfo currentAccount, AccountInfo previousAccount)
        {
            // Goes through refreshAccount, which passes false, so this path repaints from the
            // given account without starting another CardCountTask.
            refreshAccount(currentAccount);
        }
    };

    /**
     * Of the four callbacks only onSuccess has a body; start, cancel and failure leave the views
     * and the stored account as they are.
     */
    private CardCountTask.CardCountCallback cardCountListener = new CardCountTask.CardCountCallback()
                                                              {
                                                                  @Override
                                                                  public void onStart(
                                                                          CardCountTask task)
                                                                  {

                                                                  }

                                                                  @Override
                                                                  public void onSuccess(
                                                                          CardCountTask task,
                                                                          CardCountResp cardCountResp)
                                                                  {
                                                                      // The stored account is read again here rather than
                                                                      // captured when the task started, so the comparison
                                                                      // uses whatever account is current when the response
                                                                      // arrives.
                                                                      AccountInfo accountInfo = AccountUtil
                                                                              .getAccountInfo(
                                                                                      getActivity());
                                                                      // hasChange compares card count, recent alarm count
                                                                      // and points against the response; when all three
                                                                      // match, updateAccount is not called at all.
                                                                      if (null != accountInfo
                                                                              && accountInfo
                                                                                      .getOtherInfo()
                                                                                      .hasChange(
                                                                                              cardCountResp
                                                                                                      .getMyCreditCardCount(),
                                                                                              cardCountResp
                                                                                                      .getRecentAlarmCount(),
                                                                                              cardCountResp
                                                                                                      .getPoint()))
                                                                      {
                                                                          // The new OtherInfo is set on the result of clone()
                                                                          // instead of on the object that getAccountInfo
                                                                          // returned, and that clone is what goes to
                                                                          // updateAccount.
                                                                          AccountInfo tmpAccountInfo = accountInfo
                                                                                  .clone();
                                                                          // A fresh OtherInfo carries only the three values
                                                                          // from the response, replacing the previous
                                                                          // OtherInfo on the clone as a whole.
                                                                          tmpAccountInfo.setOtherInfo(
                                                                                  new AccountInfo
                                                                                          .OtherInfo()
                                                                                          .setCardNum(
                                                                                                  cardCountResp
                                                                                                          .getMyCreditCardCount())
                                                                                          .setRecentAlarmCount(
                                                                                                  cardCountResp
                                                                                                          .getRecentAlarmCount())
                                                                                          .setPoint(
                                                                                                  cardCountResp
                                                                                                          .getPoint()));
                                                                          AccountUtil
                                                                                  .updateAccount(
                                                                                          getActivity(),
                                                                                          tmpAccountInfo);
                                                                      }
                                                                  }

                                                                  @Override
                                                                  public void onCancel(
                                                                          CardCountTask task)
                                                                  {

                                                                  }

                                                                  @Override
                                                                  public void onFailure(
                                                                          CardCountTask task,
                                                                          CardCountResp cardCountResp)
                                                                  {

                                                                  }
                                                              };

    /**
     * Finds the views, wires every tappable row to this fragment's onClick, and creates the share
     * dialog; it expects every looked-up id to exist in fragment_mine.
     */
    private void initViews(View rootView)
    {
        View mainTitleLayout = rootView.findViewById(R.id.fragment_mine_title);
        // The title and its copy both get top padding equal to the status bar height, so their
        // content starts below the status bar rather than under it.
        mainTitleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
        View mainTitleCopyLayout = rootView.findViewById(R.id.fragment_mine_title_copy);
        mainTitleCopyLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);

        userIcon = (SimpleDraweeView) rootView.findViewById(R.id.fragment_mine_user_icon);
        userName = (TextView) rootView.findViewById(R.id.fragment_mine_user_name);
        // The avatar and the name share one click branch in onClick, which picks its destination
        // from whether the account is registered.
        userIcon.setOnClickListener(this);
        userName.setOnClickListener(this);

        // The three count views are kept as fields because bindAccountInfo rewrites their text and
        // visibility on each bind; their parent layouts only need click listeners.
        pointText = (TextView) rootView.findViewById(R.id.fragment_mine_point_text);

        cardText = (TextView) rootView.findViewById(R.id.fragment_mine_card_text);
        calendarText = (TextView) rootView.findViewById(R.id.fragment_mine_calendar_text);

        rootView.findViewById(R.id.fragment_mine_card_layout).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_point_layout).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_calendar_layout).setOnClickListener(this);

        rootView.findViewById(R.id.fragment_mine_item_prizes).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_item_grade).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_item_share).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_item_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.fragment_mine_item_about).setOnClickListener(this);

        // The debug row is shown with a listener in dev mode or staging mode, each with its own
        // label; dev mode is checked first, so it wins when both flags are set.
        RelativeLayout debugLayout = (RelativeLayout) rootView
                .findViewById(R.id.fragment_mine_item_debug);
        if (AppConfig.devMode)
        {
            debugLayout.setOnClickListener(this);
            debugLayout.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.fragment_mine_item_debug_text)).setText("DEBUG");
        }
        else if (AppConfig.stagingMode)
        {
            debugLayout.setOnClickListener(this);
            debugLayout.setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.fragment_mine_item_debug_text)).setText("BATE");
        }
        else
        {
            // In other builds the row is hidden and gets no listener, so the debug branch of
            // onClick cannot be reached from it.
            debugLayout.setVisibility(View.GONE);
        }

        shareDialog = new ShareDialog();
    }

    /**
     * Public and static, so callers outside this fragment can open the store page for any activity
     * they hold.
     */
    public static void rateApp(Activity activity)
    {
        try
        {
            // Builds a market URI from this app's own package name, so the store opens on the
            // listing for the installed app.
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK makes the store open in its own task rather than on top of this app's back
            // stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            // ActivityNotFoundException is thrown when no installed app handles the market scheme;
            // the user gets a toast and no screen opens.
            ToastUtils.showToast(activity, "请安装应用商店（如：应用宝、360手机助手等）后再进行评分。", 1);
        }
    }

    private void refreshAccount(AccountInfo accountInfo)
    {
        bindAccountInfo(accountInfo, false);
    }

    /**
     * allRefresh only controls whether a CardCountTask is started; the views are painted the same
     * way either way. accountInfo must not be null, because isRegister() is called on it straight
     * away.
     */
    private void bindAccountInfo(AccountInfo accountInfo, boolean allRefresh)
    {
        if (accountInfo.isRegister())
        {
        	userName.setText(accountInfo.getNickname());
            String avatar = accountInfo.getAvatar();
        	// An empty or null avatar URL falls back to a bundled image instead of asking the
        	// image view to load an empty URI.
        	if (!TextUtils.isEmpty(avatar)) {
                userIcon.setImageURI(Uri.parse(avatar));
            } else {
                // The res scheme with the mipmap id as its path lets the image view load a local
                // drawable through the same setImageURI call used for remote avatars.
                Uri resUri = new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.default_mine_page_user_register)).build();
        		userIcon.setImageURI(resUri);
        	}

            // The count views are made visible again here because the unregistered branch hides
            // them.
            AccountInfo.OtherInfo otherInfo = accountInfo.getOtherInfo();
            pointText.setVisibility(View.VISIBLE);
            cardText.setVisibility(View.VISIBLE);
            calendarText.setVisibility(View.VISIBLE);
            
			// One builder and one color span are reused for all three counts, and the builder is
			// cleared before each use.
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ForegroundColorSpan fsc = new ForegroundColorSpan(getResources().getColor(R.color.standard_color_3));
            int point = otherInfo.getPoint();
			ssb.clear();
			ssb.append(String.valueOf(point));
			// The span covers only the digits, and EXCLUSIVE_EXCLUSIVE keeps it from spreading
			// onto the suffix appended next. For example, a point count of 120 gives a span over
			// indices 0 to 3, and the following character stays in the default color.
			ssb.setSpan(fsc, 0, String.valueOf(point).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Points are always shown as a number, including zero; cards and alarms below switch
			// to a fixed message when their count is zero or less.
			ssb.append("个");
            pointText.setText(ssb);

            int cardNum = otherInfo.getCardNum();
            if (cardNum > 0) {
    			ssb.clear();
    			ssb.append(String.valueOf(cardNum));
    			// Right after clear and append the builder holds only the digits, so ssb.length()
    			// gives the same span end as the point branch does; for 3 cards it is 1.
    			ssb.setSpan(fsc, 0, ssb.length(),
    					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    			ssb.append("张");
            	cardText.setText(ssb);
            } else {
                cardText.setText("暂无卡片");
            }

            int calendarEventNum = otherInfo.getRecentAlarmCount();
            if (calendarEventNum > 0) {
            	ssb.clear();
            	ssb.append(String.valueOf(calendarEventNum));
            	ssb.setSpan(fsc, 0, ssb.length(),
            			Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	ssb.append("项日程");
            	calendarText.setText(ssb);
            } else {
                calendarText.setText("近期无事");
            }

            if (allRefresh)
            {
                // Running on THREAD_POOL_EXECUTOR lets the task run in parallel with other
                // AsyncTasks instead of queuing behind them on the default serial executor.
                new CardCountTask(cardCountListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else
        {
            // An unregistered account gets a prompt in place of the name, the unregistered default
            // image, and no count views, and no CardCountTask is started.
            userName.setText("请登录");
            Uri resUri = new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.default_mine_page_user_unregister)).build();
            userIcon.setImageURI(resUri);
            pointText.setVisibility(View.GONE);
            cardText.setVisibility(View.GONE);
            calendarText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReload()
    {

    }

    /**
     * Each branch compares the clicked view id with a known row id; an id that matches no branch
     * does nothing.
     */
    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        final Activity activity = getActivity();

        // getActivity() returns null once the fragment is detached, and every branch below needs a
        // Context, so the click is dropped in that case.
        if (null == activity)
        {
            return;
        }

        if (id == R.id.fragment_mine_user_icon || id == R.id.fragment_mine_user_name)
        {
            // Registered users open their account page; everyone else goes to phone verification.
            // The two paths log different analytics events.
            if (AccountUtil.getAccountInfo(activity).isRegister())
            {
                Analytics.trackEvent(getContext(), "ME_01_01_02_01");
                if (activity != null)
                {
                    Intent intent = new Intent(activity, AccountInfoActivity.class);
                    startActivity(intent);
                }
            }
            else
            {
                Analytics.trackEvent(getContext(), "ME_01_01_01_01");
                if (activity != null)
                {
                    activity.startActivity(new Intent(activity, CheckPhoneActivity.class));
                }
            }
        }
        else if (id == R.id.fragment_mine_point_layout)
        {
            if (AccountUtil.getAccountInfo(activity).isRegister())
            {
                WebViewActivity.start((Context) activity, AppConfig.bonusPointUrl, (String) null);
            }
            else
            {
                // Unregistered users get CheckPhoneActivity. The intended WebViewActivity class
                // and its launch arguments ride along as extras, under the key names written out
                // here.
                Intent intent = new Intent(activity, CheckPhoneActivity.class);
                intent.putExtra("targetActivity", WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WebViewActivity.INTENT_EXTRA_URL", AppConfig.bonusPointUrl);
                bundle.putString("WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE", null);
                // The nav type is sent as the literal 2; the registered path instead calls
                // WebViewActivity.start with only a URL and a null title.
                bundle.putInt("WebViewActivity.INTENT_EXTRA_NAV_TYPE", 2);
                intent.putExtra("targetActivityBundle", bundle);
                activity.startActivity(intent);
            }
        }
        else if (id == R.id.fragment_mine_item_prizes)
        {
            // Same gate as the point row, but with the prizes URL and analytics events logged for
            // both outcomes.
            if (AccountUtil.getAccountInfo(activity).isRegister())
            {
                Analytics.trackEvent(activity, "ME_01_01_04_01");
                WebViewActivity.start((Context) getActivity(), AppConfig.prizesListUrl, (String) null);
            }
            else
            {
                Analytics.trackEvent(activity, "ME_01_01_03_01");
                Intent intent = new Intent(activity, CheckPhoneActivity.class);
                intent.putExtra("targetActivity", WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WebViewActivity.INTENT_EXTRA_URL", AppConfig.prizesListUrl);
                bundle.putString("WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE", null);
                bundle.putInt("WebViewActivity.INTENT_EXTRA_NAV_TYPE", 2);
                intent.putExtra("targetActivityBundle", bundle);
                activity.startActivity(intent);
            }
        }
        else if (id == R.id.fragment_mine_card_layout)
        {
            // Same shape as the prizes branch, but with the card URL; it logs the same two event
            // ids as the prizes branch.
            if (AccountUtil.getAccountInfo(activity).isRegister())
            {
                Analytics.trackEvent(activity, "ME_01_01_04_01");
                WebViewActivity.start((Context) getActivity(), AppConfig.myCardUrl, (String) null);
            }
            else
            {
                Analytics.trackEvent(activity, "ME_01_01_03_01");
                Intent intent = new Intent(activity, CheckPhoneActivity.class);
                intent.putExtra("targetActivity", WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("WebViewActivity.INTENT_EXTRA_URL", AppConfig.myCardUrl);
                bundle.putString("WebViewActivity.INTENT_EXTRA_DEFAULT_TITLE", null);
                bundle.putInt("WebViewActivity.INTENT_EXTRA_NAV_TYPE", 2);
                intent.putExtra("targetActivityBundle", bundle);
                activity.startActivity(intent);
            }
        }
        else if (id == R.id.fragment_mine_calendar_layout)
        {
            if (AccountUtil.getAccountInfo(activity).isRegister())
            {
                startActivity(new Intent(activity, MineCalendarActivity.class));
            }
            else
            {
                // For the calendar only the target class goes along as an extra, with no argument
                // bundle, since MineCalendarActivity is started without extras.
                Intent intent = new Intent(activity, CheckPhoneActivity.class);
                intent.putExtra("targetActivity", MineCalendarActivity.class);
                activity.startActivity(intent);
            }
        }
        else if (id == R.id.fragment_mine_item_grade)
        {
            Analytics.trackEvent(activity, "ME_01_02_01_01");
            // Delegates to the static rateApp, which handles a device with no app store by showing
            // a toast.
            rateApp(getActivity());
        }
        else if (id == R.id.fragment_mine_item_share)
        {
            Analytics.trackEvent(activity, "ME_01_02_02_01");

            // Share content is the static host's image and thumbnail; nothing depends on the account.
            ShareData shareData = new ShareData().setDefaultItem(new ShareData.ShareItem(1).setImageUrl(AppConfig.getStaticHost() + "/image/share/app_share.png").setThumbUrl(AppConfig.getStaticHost() + "/image/share/app_share_thumb.png"));
            // Showing through getChildFragmentManager ties the dialog to this fragment's child
            // fragments rather than the activity's.
            shareDialog.show(getChildFragmentManager(), shareData);
        }
        else if (id == R.id.fragment_mine_item_feedback)
        {
            Analytics.trackEvent(activity, "ME_01_02_03_01");
            startActivity(new Intent(activity, FeedbackActivity.class));
        }
        else if (id == R.id.fragment_mine_item_about)
        {
            Analytics.trackEvent(activity, "ME_01_02_04_01");
            // The about page is opened with an empty title string, where the other web rows pass
            // null.
            WebViewActivity.start(activity, AppConfig.aboutUrl, "");
        }
        else if (id == R.id.fragment_mine_item_debug)
        {
            startActivity(new Intent(activity, DebugActivity.class));
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // initViews must run before any bind, because bindAccountInfo writes to the view fields it
        // assigns.
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Removing the listener on pause pairs with the add in onResume, so each resume leaves
        // exactly one registration.
        AccountUtil.removeListener(getContext(), accountListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume sets the status bar to light mode with this fragment's own call.
        StatusBarUtil.setLightStatusBar(getActivity(), true);
        AccountUtil.addListener(getContext(), accountListener);
        // Account events missed while paused are covered by a full rebind here, which also starts
        // a fresh CardCountTask on every resume.
        bindAccountInfo(AccountUtil.getAccountInfo(getActivity()), true);
    }
}
