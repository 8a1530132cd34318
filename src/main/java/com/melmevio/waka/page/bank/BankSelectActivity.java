/*
 * Lets the user choose which banks to watch. LoadBindBanksTask fetches the bound and unbound
 * banks, which are shown in two four-column grids, and tapping a bank moves it to the other list.
 * A snapshot of the bound list taken at load time is kept so that the title option button sends a
 * SaveBanksTask only when the bound list has changed, and otherwise just closes. A failed or
 * cancelled load shows a view that retries when clicked, and a successful save closes the screen
 * and refreshes the account cache.
 */
package com.melmevio.waka.page.bank;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.melmevio.waka.R;
import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.common.util.AnalyticsUtils;
import com.melmevio.waka.common.util.ToastUtils;
import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.json.common.BindBanksResp;
import com.melmevio.waka.entities.model.common.FeatureBank;
import com.melmevio.waka.netimpl.common.LoadBindBanksTask;
import com.melmevio.waka.netimpl.common.SaveBanksTask;
import com.melmevio.waka.netimpl.account.AccountCacheManager;

import java.util.ArrayList;

/**
 * 选择关注的银行
 */
public class BankSelectActivity extends BasicActivity implements View.OnClickListener {

    private View selectedEmptyView;
    private View unselectedEmptyView;
    private RecyclerView selectedRecycler;
    private RecyclerView unselectedRecycler;
    private View contentView;
    private View failedView;
    private View titleOptionView;

    private BankAdapter selectedAdapter;
    private BankAdapter unselectedAdapter;

    /**
     * bindBanks and unBindBanks are edited directly by taps, and saveBankList sends bindBanks.
     */
    private ArrayList<FeatureBank> bindBanks;//已绑定
    private ArrayList<FeatureBank> unBindBanks;//未绑定
    /**
     * Copy of the bound list as it was last loaded, compared against bindBanks by hasChanges.
     */
    private ArrayList<FeatureBank> originalBindBanks;
    /**
     * Both callbacks are created lazily once and reused by every load or save task this screen
     * starts.
     */
    private LoadBindBanksTask.LoadBindBanksCallback loadCallback = null;
    private SaveBanksTask.SaveBanksCallback saveCallback;

    @Override
    public String getPageName() {
        return "BankWatchAct";
    }

    @Override
    public String getPageTitle() {
        return AnalyticsUtils.buildTitle("功能_关注银行", null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_select;
    }

    @Override
    protected void initViews() {
        selectedEmptyView = findViewById(R.id.bank_select_selected_empty);
        unselectedEmptyView = findViewById(R.id.bank_select_un_selected_empty);
        selectedRecycler = (RecyclerView) findViewById(R.id.bank_select_selected_recycle);
        unselectedRecycler = (RecyclerView) findViewById(R.id.bank_select_un_selected_recycle);
        contentView = findViewById(R.id.bank_select_content);
        failedView = findViewById(R.id.bank_select_failed_view);
        titleOptionView = findViewById(R.id.bank_select_title_option);
    }

    @Override
    protected void initListeners() {
        failedView.setOnClickListener(this);
        findViewById(R.id.bank_select_title_back).setOnClickListener(this);
        titleOptionView.setOnClickListener(this);

        // Both grids share this handler, and isSelected tells which grid was tapped. A bank that
        // gets unbound goes to the front of the unbound list, and a bank that gets bound is added
        // at the end of the bound list.
        BankAdapter.BankItemCallback clickAction = new BankAdapter.BankItemCallback() {
            @Override
            public void onItemClick(FeatureBank bank, boolean isSelected) {
                if (isSelected) {
                    bindBanks.remove(bank);
                    unBindBanks.add(0, bank);
                } else {
                    bindBanks.add(bank);
                    unBindBanks.remove(bank);
                }
                refreshLists();
            }
        };

        // Both grids use four columns.
        selectedRecycler.setLayoutManager(new WrapHeightGridLayoutManager(this, 4));
        selectedAdapter = new BankAdapter(this, true, clickAction);
        selectedRecycler.setAdapter(selectedAdapter);

        unselectedRecycler.setLayoutManager(new WrapHeightGridLayoutManager(this, 4));
        unselectedAdapter = new BankAdapter(this, false, clickAction);
        unselectedRecycler.setAdapter(unselectedAdapter);
    }

    @Override
    protected void initData() {
        // Content and failure views stay hidden until the load callback decides which one to show.
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        loadBankList();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.bank_select_failed_view) {
            loadBankList();
        } else if (i == R.id.bank_select_title_back) {
            finish();
        } else if (i == R.id.bank_select_title_option) {
            // Saving happens only when the bound set differs from the loaded snapshot; otherwise
            // the button just closes the screen.
            if (hasChanges()) {
                saveBankList();
            } else {
                finish();
            }
        }
    }

    /**
     * A null or empty list hides its grid and shows its empty view. setBanks is skipped in that
     * case, so the hidden adapter keeps its previous items.
     */
    private void refreshLists() {
        if (bindBanks != null && bindBanks.size() > 0) {
            selectedEmptyView.setVisibility(View.GONE);
            selectedRecycler.setVisibility(View.VISIBLE);
            selectedAdapter.setBanks(bindBanks);
        } else {
            selectedEmptyView.setVisibility(View.VISIBLE);
            selectedRecycler.setVisibility(View.GONE);
        }

        if (unBindBanks != null && unBindBanks.size() > 0) {
            unselectedEmptyView.setVisibility(View.GONE);
            unselectedRecycler.setVisibility(View.VISIBLE);
            unselectedAdapter.setBanks(unBindBanks);
        } else {
            unselectedEmptyView.setVisibility(View.VISIBLE);
            unselectedRecycler.setVisibility(View.GONE);
        }
    }

    public LoadBindBanksTask.LoadBindBanksCallback getLoadCallback() {
        if (loadCallback == null) {
            loadCallback = new LoadBindBanksTask.LoadBindBanksCallback() {
                @Override
                public void onStart(LoadBindBanksTask task) {
                    failedView.setVisibility(View.GONE);
                    showLoading(-1, false, false);
                }

                @Override
                public void onSuccess(LoadBindBanksTask task, BindBanksResp resp) {
                    hideLoading();
                    contentView.setVisibility(View.VISIBLE);
                    bindBanks = resp.getBindBanks();
                    unBindBanks = resp.getUnBindBanks();
                    // The snapshot list is reused across reloads and holds the same bank objects,
                    // so taps that add or remove entries in bindBanks do not change it.
                    if (originalBindBanks == null) {
                        originalBindBanks = new ArrayList<>();
                    } else {
                        originalBindBanks.clear();
                    }
                    if (bindBanks != null) {
                        for (FeatureBank bank : bindBanks) {
                            originalBindBanks.add(bank);
                        }
                    }
                    // Null lists from the response become empty lists so that the tap handler and
                    // saveBankList can work with them.
                    if (bindBanks == null) {
                        bindBanks = new ArrayList<>();
                    }
                    if (unBindBanks == null) {
                        unBindBanks = new ArrayList<>();
                    }
                    refreshLists();

                }

                @Override
                public void onFailure(LoadBindBanksTask task, BindBanksResp resp) {
                    hideLoading();
                    contentView.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCancel(LoadBindBanksTask task) {
                    hideLoading();
                    contentView.setVisibility(View.GONE);
                    failedView.setVisibility(View.VISIBLE);
                }
            };
        }
        return loadCallback;
    }

    /**
     * Each call starts a new task; the failed view triggers this again to retry the load.
     */
    public void loadBankList() {
        LoadBindBanksTask task = new LoadBindBanksTask(getLoadCallback());
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public SaveBanksTask.SaveBanksCallback getSaveCallback() {
        if (saveCallback == null) {
            saveCallback = new SaveBanksTask.SaveBanksCallback() {
                @Override
                public void onStart(SaveBanksTask task) {
                    showLoading(-1, false, false);
                }

                @Override
                public void onSuccess(SaveBanksTask task, BaseResp resp) {
                    hideLoading();
                    // The success toast is shown only when the response reports no point change.
                    if (!resp.hasPointChange()) {
                        ToastUtils.show(BankSelectActivity.this, "保存成功", Toast.LENGTH_SHORT);
                    }
                    finish();
                    // The cache refresh is requested after finish, so it runs even though this
                    // screen is closing.
                    AccountCacheManager.getInstance().refresh();
                }

                @Override
                public void onFailure(SaveBanksTask task, BaseResp resp) {
                    hideLoading();
                    // Failure and cancel both leave the screen open with its edits, so the user
                    // can tap save again.
                    ToastUtils.show(BankSelectActivity.this, "保存失败", Toast.LENGTH_SHORT);
                }

                @Override
                public void onCancel(SaveBanksTask task) {
                    hideLoading();
                    ToastUtils.show(BankSelectActivity.this, "保存失败", Toast.LENGTH_SHORT);
                }
            };
        }
        return saveCallback;
    }

    private void saveBankList() {
        // IDs are sent in the current order of bindBanks, which includes any banks appended by
        // taps.
        ArrayList<Integer> ids = new ArrayList<>();
        if (bindBanks != null) {
            for (FeatureBank bank : bindBanks) {
                ids.add(bank.getBankId());
            }
        }
        new SaveBanksTask(ids, getSaveCallback()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean hasChanges() {
        // Order is ignored and duplicates count, because each match is removed from a copy of
        // originalBindBanks. For example, original [A,B] against current [B,A] gives false, while
        // [A,C] gives true because C is not found.
        if (sizeOf(bindBanks) == sizeOf(originalBindBanks)) {
            // With equal sizes and no snapshot, both lists are empty or null, so nothing has
            // changed.
            if (originalBindBanks != null) {
                ArrayList<FeatureBank> remaining = new ArrayList<>(originalBindBanks);
                for (FeatureBank bank : bindBanks) {
                    if (!remaining.remove(bank)) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Treats a null list as size 0 so that hasChanges can compare lists that were never loaded.
     */
    private int sizeOf(ArrayList arrays) {
        return arrays == null ? 0 : arrays.size();
    }
}
