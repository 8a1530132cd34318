/*
 * Keeps the option lists for a shop search filter (banks, categories, districts, weekdays, orders,
 * offer types) and the user's current picks in LocalSelectedData, and converts those picks to and
 * from a flat JSON object. Parsing turns each integer under a key into a FilterItem, data type 1
 * for a scalar and 2 for an array element, while pulling keyword and its input type into fields.
 * The show-name methods match picks against the option lists to build labels and record the group
 * index of a category or district. LocalSelectedData may be dropped and is rebuilt empty on next
 * access.
 */
package com.melmevio.waka.entities.model.branch;

import android.text.TextUtils;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.entities.model.common.RobotTalk;
import com.melmevio.waka.view.branch.filter.FilterItemUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter {

    /**
     * JSON keys read specially by parseFilterItemsFromJSON; their values go into keyword and
     * keywordInputType instead of becoming FilterItems.
     */
    public static final String KEY_KEYWORD = "keyword";
    public static final String KEY_KEYWORD_INPUT_TYPE = "KeywordInputType";

    /**
     * Encoded in JSON by ordinal position: 0 is normal, 1 is voice.
     */
    public static enum KeywordInputType {
        normal, voice;
    }

    /**
     * Non-static inner class holding the current picks: banks and dates allow several items, the
     * rest one each. The lists start null and are created on first add or set.
     */
    public class LocalSelectedData {
        private ArrayList<FilterItem> selectedBanks;
        /**
         * Starts at -1, while the category and district left indexes start at 0.
         */
        private int selectedBankLeft = -1;

        private ArrayList<FilterItem> selectedDates;

        private FilterItem selectedCategory;
        private int selectedCategoryLeft;

        private FilterItem selectedDistrict;
        private int selectedDistrictLeft;

        private FilterItem selectedOrder;
        private FilterItem selectedOfferType;

        /**
         * Creates the list on first use and hands the insert to FilterItemUtils.addItem.
         */
        public void addSelectedBank(FilterItem bank) {
            if (selectedBanks == null) {
                selectedBanks = new ArrayList<>();
            }
            FilterItemUtils.addItem(selectedBanks, bank);
        }

        public void addSelectedDate(FilterItem date) {
            if (selectedDates == null) {
                selectedDates = new ArrayList<>();
            }
            FilterItemUtils.addItem(selectedDates, date);
        }

        public int getSelectedBankLeft() {
            return selectedBankLeft;
        }

        public ArrayList<FilterItem> getSelectedBanks() {
            return selectedBanks;
        }

        public FilterItem getSelectedCategory() {
            return selectedCategory;
        }

        public int getSelectedCategoryLeft() {
            return selectedCategoryLeft;
        }

        public ArrayList<FilterItem> getSelectedDates() {
            return selectedDates;
        }

        public FilterItem getSelectedDistrict() {
            return selectedDistrict;
        }

        public int getSelectedDistrictLeft() {
            return selectedDistrictLeft;
        }

        public FilterItem getSelectedOrder() {
            return selectedOrder;
        }

        public FilterItem getSelectedOfferType() {
            return selectedOfferType;
        }

        public void setSelectedBankLeft(int selectedBankLeft) {
            this.selectedBankLeft = selectedBankLeft;
        }

        /**
         * Empties the existing list in place rather than replacing it, so a list obtained earlier
         * from getSelectedBanks shows the new content; a null argument leaves it empty.
         */
        public void setSelectedBanks(ArrayList<FilterItem> banks) {
            if (selectedBanks == null) {
                selectedBanks = new ArrayList<>();
            } else {
                selectedBanks.clear();
            }
            if (banks != null) {
                FilterItemUtils.mergeItems(selectedBanks, banks);
            }
        }

        public void setSelectedCategory(FilterItem selectedCategory) {
            this.selectedCategory = selectedCategory;
        }

        public void setSelectedCategoryLeft(int selectedCategoryLeft) {
            this.selectedCategoryLeft = selectedCategoryLeft;
        }

        /**
         * Same in-place reset as setSelectedBanks, applied to dates.
         */
        public void setSelectedDates(ArrayList<FilterItem> dates) {
            if (selectedDates == null) {
                selectedDates = new ArrayList<>();
            } else {
                selectedDates.clear();
            }
            if (dates != null) {
                FilterItemUtils.mergeItems(selectedDates, dates);
            }
        }

        public void setSelectedDistrict(FilterItem selectedDistrict) {
            this.selectedDistrict = selectedDistrict;
        }

        public void setSelectedDistrictLeft(int selectedDistrictLeft) {
            this.selectedDistrictLeft = selectedDistrictLeft;
        }
    }


    /**
     * Each element is a group whose getFilterModels holds the pickable districts; the group's
     * position is what selectedDistrictLeft records.
     */
    private ArrayList<FilterItem> districts;

    /**
     * Grouped like districts: each entry's getFilterModels are the pickable categories.
     */
    private ArrayList<FilterItem> allCategories;
    private ArrayList<FilterItem> weeks;
    // 商场所在的区域，按城区分组
    private ArrayList<FilterItem> marketDistricts;
    private ArrayList<FilterItem> orders;
    private ArrayList<FilterItem> offerTypes;
    /**
     * A single item whose getFilterModels are the bank options; bank picks are checked against
     * them.
     */
    private FilterItem allBanks;
    private FilterItem userBanks;
    private String keyword;
    private KeywordInputType keywordInputType;
    /**
     * Set by the constructors; false makes isFilterValid return false whatever lists are present.
     */
    private boolean isValid;

    /**
     * Can become null through cleanLocalSelectedData, so read it through getLocalSelectedData
     * rather than directly.
     */
    private LocalSelectedData localSelectedData = new LocalSelectedData();

    private ArrayList<RobotTalk> robotTalkVos;

    public Filter() {
        isValid = true;
    }

    public Filter(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * Writes one item under its alias, skipping items whose alias is empty or starts with hide_.
     * Data type 2 appends the id to an array, creating one when the key is missing or holds a
     * non-array; any other type overwrites a single value. Example: two type-2 items aliased bank
     * with ids 3 and 5 give {"bank":[3,5]}.
     */
    public static void addFilterItemToJSON(JSONObject json, FilterItem item) {
        String key = item.getAlias();
        if (TextUtils.isEmpty(key) || key.startsWith("hide_")) {
            return;
        }
        boolean array = item.getDataType() == 2;
        Integer value = item.getId();
        try {
            if (array) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = json.getJSONArray(key);
                } catch (Exception e) {
                    if (AppConfig.devMode) {
                        e.printStackTrace();
                    }
                }
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(value);
                json.put(key, jsonArray);
            } else {
                json.put(key, value);
            }
        } catch (Exception e) {
            if (AppConfig.devMode) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also sets keyword and keywordInputType as a side effect. Example:
     * {"keyword":"x","KeywordInputType":1,"bank":[3,5],"district":7} sets keyword x and voice and
     * returns items (bank,3,2), (bank,5,2) and (district,7,1). Non-integer values are skipped;
     * malformed input yields an empty list, and an error partway keeps the items already added.
     */
    private ArrayList<FilterItem> parseFilterItemsFromJSON(String filterJSON) {
        ArrayList<FilterItem> filterItems = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(filterJSON);
            if (json != null) {
                Iterator iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = json.get(key);
                    if (KEY_KEYWORD.equals(key) && value instanceof String) {
                        keyword = (String) value;
                    } else if (KEY_KEYWORD_INPUT_TYPE.equals(key) && value instanceof Integer) {
                        // Only 0 or 1 pass with two enum constants; -1 or 2 leave keywordInputType
                        // unchanged.
                        boolean validate = ((Integer) value).intValue() >= 0;
                        validate = validate & ((Integer) value).intValue() < KeywordInputType.values().length;
                        if (validate) {
                            keywordInputType = KeywordInputType.values()[(Integer) value];
                        }
                    } else if (value instanceof JSONArray) {
                        final int size = ((JSONArray) value).length();
                        for (int i = 0; i < size; ++i) {
                            Object element = ((JSONArray) value).get(i);
                            if (element instanceof Integer) {
                                filterItems.add(new FilterItem(key, (Integer) element, 2));
                            }
                        }
                    } else if (value instanceof Integer) {
                        filterItems.add(new FilterItem(key, (Integer) value, 1));
                    }
                }
            }
        } catch (Exception e) {
            if (AppConfig.devMode) {
                e.printStackTrace();
            }
        }
        return filterItems;
    }

    //清空关键字和本地选中的数据
    public void cleanAllFeatureFilter() {
        keyword = null;
        cleanLocalSelectedData();
    }

    /**
     * The next getLocalSelectedData builds a fresh instance, so selectedBankLeft returns to -1 and
     * every pick is gone.
     */
    public void cleanLocalSelectedData() {
        localSelectedData = null;
    }

    public FilterItem getAllBanks() {
        return allBanks;
    }

    public ArrayList<FilterItem> getAllCategories() {
        return allCategories;
    }

    /**
     * Null when there are no bank options or no picks. One pick returns the name of the matching
     * option, or null if none matches; several return the count, e.g. three picks give 3家银行.
     */
    public String getBankShowName() {
        String bankShowName = null;
        if (allBanks != null) {
            ArrayList<FilterItem> bankModels = allBanks.getFilterModels();
            if (bankModels != null && bankModels.size() != 0) {
                ArrayList<FilterItem> selectedBanks = getLocalSelectedData().getSelectedBanks();
                if (selectedBanks != null && selectedBanks.size() != 0) {
                    if (selectedBanks.size() == 1) {
                        for (FilterItem item : bankModels) {
                            if (FilterItemUtils.isSameItem(item, selectedBanks.get(0))) {
                                return item.getName();
                            }
                        }
                    } else {
                        bankShowName = selectedBanks.size() + "家银行";
                    }
                }
            }
        }
        return bankShowName;
    }

    /**
     * Searches every group for the picked category; the first match returns its name and, as a
     * side effect, stores the group's index, e.g. a match in allCategories.get(2) sets
     * selectedCategoryLeft to 2. Null groups and groups without models are skipped.
     */
    public String getCategoryShowName() {
        FilterItem selectedCategory = getLocalSelectedData().getSelectedCategory();
        String categoryShowName = null;
        if (selectedCategory != null && allCategories != null && allCategories.size() > 0) {
            final int size = allCategories.size();
            for (int i = 0; i < size; ++i) {
                FilterItem item = allCategories.get(i);
                if (item == null || item.getFilterModels() == null) {
                    continue;
                }
                for (FilterItem filtermodel : item.getFilterModels()) {
                    if (FilterItemUtils.isSameItem(selectedCategory, filtermodel)) {
                        categoryShowName = filtermodel.getName();
                        getLocalSelectedData().setSelectedCategoryLeft(i);
                        return categoryShowName;
                    }
                }
            }
        }
        return categoryShowName;
    }

    /**
     * Same pattern as getBankShowName against weeks: one pick gives its name, two picks give 2个日期.
     */
    public String getDateShowName() {
        String dateShowName = null;
        if (weeks != null && weeks.size() != 0) {
            ArrayList<FilterItem> selectedDates = getLocalSelectedData().getSelectedDates();
            if (selectedDates != null && selectedDates.size() != 0) {
                if (selectedDates.size() == 1) {
                    for (FilterItem item : weeks) {
                        if (FilterItemUtils.isSameItem(item, selectedDates.get(0))) {
                            return item.getName();
                        }
                    }
                } else {
                    dateShowName = selectedDates.size() + "个日期";
                }
            }
        }
        return dateShowName;
    }

    /**
     * Mirrors getCategoryShowName over districts, storing the matched group's index in
     * selectedDistrictLeft.
     */
    public String getDistrictShowName() {
        final FilterItem selectedDistrict = getLocalSelectedData().getSelectedDistrict();
        if (selectedDistrict != null) {
            final ArrayList<FilterItem> districts = getDistricts();
            if (districts != null) {
                final int size = districts.size();
                for (int i = 0; i < size; ++i) {
                    final ArrayList<FilterItem> filterModels = districts.get(i).getFilterModels();
                    if (filterModels != null) {
                        for (FilterItem filtermodel : filterModels) {
                            if (FilterItemUtils.isSameItem(selectedDistrict, filtermodel)) {
                                getLocalSelectedData().setSelectedDistrictLeft(i);
                                return filtermodel.getName();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public ArrayList<FilterItem> getDistricts() {
        return districts;
    }

    /**
     * Serializes only bank, date, district and category picks; order, offer type and keyword are
     * not written. Returns null when nothing is picked, but if every pick is skipped for its alias
     * the result is {}.
     */
    public String getFilterAsJsonStr() {
        JSONObject json = new JSONObject();

        boolean validate = false;

        ArrayList<FilterItem> selectedBanks = getLocalSelectedData().getSelectedBanks();
        if (selectedBanks != null && selectedBanks.size() > 0) {
            validate = true;
            for (FilterItem bank : selectedBanks) {
                addFilterItemToJSON(json, bank);
            }
        }

        ArrayList<FilterItem> selectedDates = getLocalSelectedData().getSelectedDates();
        if (selectedDates != null && selectedDates.size() > 0) {
            validate = true;
            for (FilterItem date : selectedDates) {
                addFilterItemToJSON(json, date);
            }
        }

        FilterItem selectedDistrict = getLocalSelectedData().getSelectedDistrict();
        if (selectedDistrict != null) {
            validate = true;
            addFilterItemToJSON(json, selectedDistrict);
        }

        FilterItem selectedCategory = getLocalSelectedData().getSelectedCategory();
        if (selectedCategory != null) {
            validate = true;
            addFilterItemToJSON(json, selectedCategory);
        }

        return validate ? json.toString() : null;
    }

    /**
     * Null is returned as an empty string so callers need no null check.
     */
    public String getKeyword() {
        return keyword == null ? "" : keyword;
    }

    public KeywordInputType getKeywordInputType() {
        return keywordInputType;
    }

    public LocalSelectedData getLocalSelectedData() {
        if (localSelectedData == null) {
            localSelectedData = new LocalSelectedData();
        }
        return localSelectedData;
    }

    public ArrayList<RobotTalk> getRobotTalkVos() {
        return robotTalkVos;
    }

    public FilterItem getUserBanks() {
        return userBanks;
    }

    public ArrayList<FilterItem> getOrders() {
        return orders;
    }

    public ArrayList<FilterItem> getOfferTypes() {
        return offerTypes;
    }

    public ArrayList<FilterItem> getMarketDistricts() {
        return marketDistricts;
    }

    public ArrayList<FilterItem> getWeeks() {
        return weeks;
    }

    /**
     * Checks the flag and four lists; orders, offerTypes and marketDistricts may still be null.
     */
    public boolean isFilterValid() {
        return isValid && getWeeks() != null && getAllBanks() != null && getDistricts() != null && getAllCategories() != null;
    }

    public boolean isValid() {
        return isValid;
    }

    /**
     * Clears bank picks first, then keeps only parsed items found among the allBanks options; with
     * no allBanks nothing is added. Other picks stay, but the parse may still overwrite keyword
     * and its input type.
     */
    public void setFilterBanksFromJSON(String filterJSON) {
        getLocalSelectedData().setSelectedBanks(null);

        ArrayList<FilterItem> filterItems = parseFilterItemsFromJSON(filterJSON);
        if (filterItems == null || filterItems.size() <= 0) {
            return;
        }
        for (FilterItem item : filterItems) {
            if (allBanks != null && FilterItemUtils.containsItem(allBanks.getFilterModels(), item)) {
                getLocalSelectedData().addSelectedBank(item);
            }
        }
    }

    public void setKeyword(String keyword, KeywordInputType inputType) {
        this.keyword = keyword;
        this.keywordInputType = inputType;
    }

    /**
     * Non-empty JSON resets the category pick; banks, dates and district are not cleared, so
     * parsed items add to existing picks.
     */
    public void setLocalSelectedWithJson(String filterJSON) {
        if (!TextUtils.isEmpty(filterJSON)) {
            getLocalSelectedData().setSelectedCategory(null);
            getLocalSelectedData().setSelectedCategoryLeft(0);
        }

        ArrayList<FilterItem> filterItems = parseFilterItemsFromJSON(filterJSON);
        if (filterItems == null || filterItems.size() <= 0) {
            return;
        }
        // Each item goes to banks if it is a bank option, else to dates if it is a weekday;
        // otherwise it is checked against both categories and districts, so it may set both, and a
        // later match replaces an earlier one.
        for (FilterItem item : filterItems) {
            if (allBanks != null && FilterItemUtils.containsItem(allBanks.getFilterModels(), item)) {
                getLocalSelectedData().addSelectedBank(item);
            } else if (FilterItemUtils.containsItem(weeks, item)) {
                getLocalSelectedData().addSelectedDate(item);
            } else {
                if (allCategories != null) {
                    for (FilterItem category : allCategories) {
                        if (FilterItemUtils.containsItem(category.getFilterModels(), item)) {
                            getLocalSelectedData().setSelectedCategory(item);
                            break;
                        }
                    }
                }
                if (districts != null) {
                    for (FilterItem district : districts) {
                        if (FilterItemUtils.containsItem(district.getFilterModels(), item)) {
                            getLocalSelectedData().setSelectedDistrict(item);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * Unlike setKeyword, leaves keywordInputType unchanged.
     */
    public void updateKeyword(String keyword) {
        this.keyword = keyword;
    }

}
