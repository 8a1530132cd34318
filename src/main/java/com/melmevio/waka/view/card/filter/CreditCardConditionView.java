/*
 * Provides a filter bar with three dropdown panels (bank, card type, card level) that share one
 * RecyclerView, swapping in a different adapter for each. Bank and level are single-choice and
 * apply as soon as an item is picked. Card type is multi-choice: edits go to a working copy,
 * tempTypeIds, which replaces selectedTypeIds only when submit is pressed. bindCondition loads the
 * choices and defaults, after which the getters report the selection, with null meaning no
 * restriction. Each applied change notifies the listener given to setCallback.
 */
package com.melmevio.waka.view.card.filter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.common.analytics.AnalyticsClickListener;
import com.melmevio.waka.common.util.CollectionUtil;
import com.melmevio.waka.entities.model.card.ConditionData;
import com.melmevio.waka.entities.model.card.ConditionItem;
import com.melmevio.waka.entities.model.card.ConditionUtil;

import java.util.ArrayList;

public class CreditCardConditionView extends LinearLayout {

    public CreditCardConditionView(Context context) {
        super(context);
        initViews(context);
    }

    public CreditCardConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CreditCardConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Shared id of the three catch-all items prepended to each list; the getters map it to null.
     */
    private static final String ALL_ID = "local_hide_All";
    private final ConditionItem allBank = new ConditionItem(ALL_ID, "全部银行", null);
    private final ConditionItem allLevel = new ConditionItem(ALL_ID, "全部等级", null);
    private final ConditionItem allType = new ConditionItem(ALL_ID, "全部卡片", null);

    /**
     * A field initializer, so it already exists when a constructor calls initViews to attach it.
     * Page info starts null until bindTracker sets it.
     */
    private AnalyticsClickListener clickListener = new AnalyticsClickListener(null, null) {
        @Override
        public String handleClick(View v, int id) {
            String action;
            if (id == R.id.view_credit_card_condition_click_top
                    || id == R.id.view_credit_card_condition_click_bottom) {
                hidePanels();
                action = "Outside";
            } else if (id == R.id.view_credit_card_condition_bank_layout) {
                // Tapping a header whose panel is open (text selected) closes it; otherwise its
                // panel replaces whichever one was open.
                if (bankText.isSelected()) {
                    hidePanels();
                } else {
                    showBankPanel();
                }
                action = "Bank";
            } else if (id == R.id.view_credit_card_condition_type_layout) {
                if (typeText.isSelected()) {
                    hidePanels();
                } else {
                    showTypePanel();
                }
                action = "Type";
            } else if (id == R.id.view_credit_card_condition_level_layout) {
                if (levelText.isSelected()) {
                    hidePanels();
                } else {
                    showLevelPanel();
                }
                action = "Level";
            } else if (id == R.id.view_credit_card_condition_submit) {
                // Commits the working type set, refreshes the label, closes the panel and
                // notifies. Closing any other way leaves selectedTypeIds untouched, discarding the
                // edits.
                selectedTypeIds.clear();
                selectedTypeIds.addAll(tempTypeIds);
                updateTypeText();
                hidePanels();
                if (callback != null) {
                    callback.onChanged();
                }
                action = "TypeSubmit";
            } else {
                action = "AnalyticsIgnore";
            }
            return action;
        }
    };

    private FilterAdapter filterAdapter;
    private ConditionListAdapter bankAdapter;
    private ConditionListAdapter levelAdapter;
    private ConditionItem selectedBank;
    private ConditionItem selectedLevel;
    private ArrayList<String> selectedTypeIds;
    private ArrayList<ConditionItem> cardTypes;
    private ArrayList<ConditionItem> banks;
    private ArrayList<ConditionItem> levels;
    private ArrayList<String> tempTypeIds;

    /**
     * Bank and level use singlePanelViews. The type panel uses allPanelViews, which adds the
     * submit row and divider. hidePanels uses typeOnlyViews to collapse the list and buttons.
     */
    private View[] singlePanelViews;
    private View[] allPanelViews;
    private View[] typeOnlyViews;

    private TextView typeText;
    private TextView bankText;
    private TextView levelText;

    private RecyclerView recyclerView;

    /**
     * resetState creates the lists and initAdapters the adapters before inflation, because the
     * adapter listeners and later panels read them.
     */
    private void initViews(Context context) {
        resetState();
        initAdapters(context);
        inflate(context, R.layout.view_credit_card_condition, this);
        setOrientation(VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.view_credit_card_condition_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        singlePanelViews = new View[] {
                findViewById(R.id.view_credit_card_condition_click_top),
                recyclerView,
                findViewById(R.id.view_credit_card_condition_click_bottom)
        };
        allPanelViews = new View[] {
                findViewById(R.id.view_credit_card_condition_click_top),
                recyclerView,
                findViewById(R.id.view_credit_card_condition_click_bottom),
                findViewById(R.id.view_credit_card_condition_btn_layout),
                findViewById(R.id.view_credit_card_condition_btn_line)
        };
        typeOnlyViews = new View[] {
                recyclerView,
                findViewById(R.id.view_credit_card_condition_click_bottom),
                findViewById(R.id.view_credit_card_condition_btn_layout),
                findViewById(R.id.view_credit_card_condition_btn_line)
        };

        // The top and bottom outside areas close the panels; the list, button row and divider also
        // get the listener but fall to the ignore branch.
        for (View view : allPanelViews) {
            view.setOnClickListener(clickListener);
        }
        findViewById(R.id.view_credit_card_condition_submit).setOnClickListener(clickListener);

        bankText = (TextView) findViewById(R.id.view_credit_card_condition_bank_text);
        findViewById(R.id.view_credit_card_condition_bank_layout)
                .setOnClickListener(clickListener);

        typeText = (TextView) findViewById(R.id.view_credit_card_condition_type_text);
        findViewById(R.id.view_credit_card_condition_type_layout)
                .setOnClickListener(clickListener);

        levelText = (TextView) findViewById(R.id.view_credit_card_condition_level_text);
        findViewById(R.id.view_credit_card_condition_level_layout)
                .setOnClickListener(clickListener);
    }

    private void hidePanels() {
        // Ends with click_top INVISIBLE while the list, bottom area, button row and divider are
        // GONE, since the second loop overrides the first for those four.
        for (View v : allPanelViews) {
            v.setVisibility(INVISIBLE);
        }
        for (View v : typeOnlyViews) {
            v.setVisibility(GONE);
        }
        bankText.setSelected(false);
        typeText.setSelected(false);
        levelText.setSelected(false);
    }

    private void showBankPanel() {
        hidePanels();
        for (View v : singlePanelViews) {
            v.setVisibility(VISIBLE);
        }
        bankText.setSelected(true);
        recyclerView.setAdapter(bankAdapter);
    }

    private void showTypePanel() {
        hidePanels();
        for (View v : allPanelViews) {
            v.setVisibility(VISIBLE);
        }
        typeText.setSelected(true);
        // Each opening starts from the last submitted type set.
        tempTypeIds.clear();
        tempTypeIds.addAll(selectedTypeIds);
        recyclerView.setAdapter(filterAdapter);
    }

    private void showLevelPanel() {
        hidePanels();
        for (View v : singlePanelViews) {
            v.setVisibility(VISIBLE);
        }
        levelText.setSelected(true);
        recyclerView.setAdapter(levelAdapter);
    }

    /**
     * tempTypeIds is only created, not cleared, because showTypePanel refills it.
     */
    private void resetState() {
        selectedBank = allBank;
        selectedLevel = allLevel;
        if (selectedTypeIds == null) {
            selectedTypeIds = new ArrayList<>();
        } else {
            selectedTypeIds.clear();
        }
        if (cardTypes == null) {
            cardTypes = new ArrayList<>();
        } else {
            cardTypes.clear();
        }
        if (banks == null) {
            banks = new ArrayList<>();
        } else {
            banks.clear();
        }
        if (levels == null) {
            levels = new ArrayList<>();
        } else {
            levels.clear();
        }
        if (tempTypeIds == null) {
            tempTypeIds = new ArrayList<>();
        }
    }

    /**
     * Checks only the loaded choices; the catch-all entries live in separate adapter lists.
     */
    public boolean hasConditions() {
        return !CollectionUtil.isEmpty(banks)
                || !CollectionUtil.isEmpty(levels)
                || !CollectionUtil.isEmpty(cardTypes);
    }

    private void updateTypeText() {
        // Nothing or every type selected shows the catch-all label, exactly one shows that item's
        // name, more shows the count; e.g. 2 of 5 types gives 2.
        if (selectedTypeIds.size() == 0 || selectedTypeIds.size() == cardTypes.size()) {
            typeText.setText(allType.getName());
        } else if (selectedTypeIds.size() == 1) {
            ConditionItem item = ConditionUtil.getItemById(cardTypes, selectedTypeIds.get(0));
            typeText.setText(item.getName());
        } else {
            typeText.setText(selectedTypeIds.size() + "类卡片");
        }
    }

    private boolean isSelectedBank(String bankId) {
        return bankId == null ? false : bankId.equals(selectedBank.getId());
    }

    private boolean isSelectedLevel(String levelId) {
        return levelId == null ? false : levelId.equals(selectedLevel.getId());
    }

    private boolean isSelectedType(String typeId) {
        // Reads the working set so the panel shows uncommitted edits. The catch-all row is checked
        // when every type is present: with 3 types and 3 working ids it is checked, and with an
        // empty set nothing is.
        if (typeId == null || tempTypeIds.size() == 0) return false;
        if (ALL_ID.equals(typeId)) {
            return tempTypeIds.size() == cardTypes.size();
        }
        for (String id : tempTypeIds) {
            if (typeId.equals(id)) return true;
        }
        return false;
    }

    public String getBankId() {
        return selectedBank != null && !ALL_ID.equals(selectedBank.getId()) ? selectedBank.getId() : null;
    }

    public ArrayList<String> getCardTypes() {
        // Both all and none mean no type restriction, hence null.
        if (selectedTypeIds.size() == cardTypes.size()) return null;
        if (CollectionUtil.isEmpty(selectedTypeIds)) return null;
        return selectedTypeIds;
    }

    public String getCardLevel() {
        return selectedLevel != null && !ALL_ID.equals(selectedLevel.getId()) ? selectedLevel.getId() : null;
    }

    /**
     * Default type ids are kept only if found among the loaded types, and without defaults every
     * type is selected; e.g. defaults [a, x] with types a and b select only a. Bank or level
     * defaults that aren't found leave the catch-all selected.
     */
    public void bindCondition(ConditionData conditionData, String defaultBankId, ArrayList<String> defaultTypeIds, String defaultLevelId) {
        resetState();
        if (conditionData != null) {
            levels.addAll(conditionData.getCardLevel());
            banks.addAll(conditionData.getBank());
            cardTypes.addAll(conditionData.getCardType());
            ConditionItem selectedItem = ConditionUtil.getItemById(banks, defaultBankId);
            if (selectedItem != null) {
                selectedBank = selectedItem;
            }
            selectedItem = ConditionUtil.getItemById(levels, defaultLevelId);
            if (selectedItem != null) {
                selectedLevel = selectedItem;
            }
            if (defaultTypeIds != null && defaultTypeIds.size() > 0 && cardTypes.size() > 0) {
                for (String id : defaultTypeIds) {
                    selectedItem = ConditionUtil.getItemById(cardTypes, id);
                    if (selectedItem != null) {
                        selectedTypeIds.add(id);
                    }
                }
            } else if (cardTypes != null && cardTypes.size() > 0){
                for (ConditionItem item : cardTypes) {
                    selectedTypeIds.add(item.getId());
                }
            }
        }
        // Each adapter gets its catch-all entry followed by the loaded choices.
        ArrayList<ConditionItem>  items = new ArrayList<ConditionItem>();
        items.add(allBank);
        items.addAll(banks);
        bankAdapter.setItems(items);

        items.clear();
        items.add(allType);
        items.addAll(cardTypes);
        filterAdapter.setTypeItems(items);

        items.clear();
        items.add(allLevel);
        items.addAll(levels);
        levelAdapter.setItems(items);

        bankText.setText(selectedBank.getName());
        levelText.setText(selectedLevel.getName());
        updateTypeText();
    }

    private void initAdapters(Context context) {
        // A pick applies at once: store it, update the header text, close the panel and notify.
        bankAdapter = new ConditionListAdapter(context, new ConditionListAdapter.Listener() {
            @Override
            public void onItemSelected(ConditionItem item) {
                selectedBank = item;
                bankText.setText(item.getName());
                hidePanels();
                if (CreditCardConditionView.this.callback != null) {
                    CreditCardConditionView.this.callback.onChanged();
                }
            }

            @Override
            public boolean isItemSelected(ConditionItem item) {
                return isSelectedBank(item.getId());
            }
        });
        levelAdapter = new ConditionListAdapter(context, new ConditionListAdapter.Listener() {
            @Override
            public void onItemSelected(ConditionItem item) {
                selectedLevel = item;
                levelText.setText(item.getName());
                hidePanels();
                if (CreditCardConditionView.this.callback != null) {
                    CreditCardConditionView.this.callback.onChanged();
                }
            }

            @Override
            public boolean isItemSelected(ConditionItem item) {
                return isSelectedLevel(item.getId());
            }
        });
        filterAdapter = new FilterAdapter(context, new FilterAdapter.FilterListener() {
            @Override
            public void onSelect(ConditionItem item) {
                // Checking the catch-all fills the working set with every type id and unchecking
                // empties it; other items add or remove a single id.
                if (ALL_ID.equals(item.getId())) {
                    tempTypeIds.clear();
                    for (ConditionItem conditionItem : cardTypes) {
                        tempTypeIds.add(conditionItem.getId());
                    }
                } else {
                    tempTypeIds.add(item.getId());
                }
                // A full refresh lets the catch-all row re-evaluate after any single change.
                filterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onDeselect(ConditionItem item) {
                if (ALL_ID.equals(item.getId())) {
                    tempTypeIds.clear();
                } else {
                    tempTypeIds.remove(item.getId());
                }
                filterAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isSelected(ConditionItem item) {
                return isSelectedType(item.getId());
            }
        });
    }

    public CreditCardConditionView bindTracker(String pageName, String block) {
        // A null block becomes empty; e.g. "Home" gives "HomeConditionView" here and
        // "HomeConditionViewType", "HomeConditionViewBank" and "HomeConditionViewLevel" for the
        // adapters.
        if (block == null) {
            block = "";
        }
        block = block + "ConditionView";
        clickListener.setPageInfo(pageName, block);
        filterAdapter.setTypeTrackInfo(pageName, block + "Type");
        bankAdapter.setTrackInfo(pageName, block + "Bank");
        levelAdapter.setTrackInfo(pageName, block + "Level");
        return this;
    }

    /**
     * Null until setCallback; every notification site checks for null.
     */
    private OnConditionChangedListener callback;

    public void setCallback(OnConditionChangedListener callback) {
        this.callback = callback;
    }

    public interface OnConditionChangedListener {
        void onChanged();
    }

}
