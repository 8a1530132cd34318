package com.melmevio.waka.view.branch.item;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevio.waka.R;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

/**
 * Grid of six bank labels. setBanks writes each bank's name into a label and stores its content
 * string as that label's tag. onClick passes the tag of the tapped label to the listener set by
 * setListener. Without at least six banks the whole grid is hidden.
 */
public class SearchBanksView extends LinearLayout implements View.OnClickListener {
	public interface BankClickListener {
		void onBankClick(String bankType);
	}

	private TextView[] bankViews;
	private BankClickListener listener;

	public SearchBanksView(Context context) {
		super(context);
		initViews();
	}

	public SearchBanksView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public SearchBanksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.item_search_banks_view, this);
		// The array order decides placement: banks 0 to 2 fill the top row from left to right, and
		// 3 to 5 fill the bottom row.
		bankViews = new TextView[] {
				(TextView) findViewById(R.id.item_search_banks_views_top_left),
				(TextView) findViewById(R.id.item_search_banks_views_top_center),
				(TextView) findViewById(R.id.item_search_banks_views_top_right),
				(TextView) findViewById(R.id.item_search_banks_views_bottom_left),
				(TextView) findViewById(R.id.item_search_banks_views_bottom_center),
				(TextView) findViewById(R.id.item_search_banks_views_bottom_right),
		};
		for (TextView tv: bankViews) {
			tv.setOnClickListener(this);
		}
	}

	public SearchBanksView setListener(BankClickListener listener) {
		this.listener = listener;
		return this;
	}

	public SearchBanksView setBanks(ArrayList<FeatureBank> banks) {
		// Fewer than six banks hides the grid instead of leaving empty labels; banks after the
		// sixth are ignored.
		if (banks == null || banks.size() < 6) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			for (int i = 0; i < 6; i++) {
				TextView bank = bankViews[i];
				FeatureBank featureBank = banks.get(i);
				bank.setText(featureBank.getBankName());
				// The tag carries the content string that onClick later gives to the listener.
				bank.setTag(featureBank.getContent());
			}
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Labels that setBanks never filled have no tag, so taps on them are ignored, as are all
		// taps while no listener is set.
		if (tag != null && tag instanceof String && listener != null) {
			listener.onBankClick((String) tag);
		}
	}
}
