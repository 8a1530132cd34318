/*
 * Feeds a RecyclerView with a list of Newsletter items through the data-item hooks of
 * ConvenientRecyclerAdapter. Each item's style doubles as its view type, and
 * createNewsletterViewHolder builds a matching NewsletterView through NewsletterViewUtil, using
 * the page-aware createItem variant only when a pageName was supplied. replaceAll and appendAll
 * change the internal list and then hand hasMore to refreshData so the base class can update its
 * display. Binding checks the position against the list size and logs instead of throwing.
 */
package com.melmevio.waka.page.newsletter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melmevio.waka.basicclass.BasicActivity;
import com.melmevio.waka.basicclass.adapter.ConvenientRecyclerAdapter;
import com.melmevio.waka.common.util.Logger;
import com.melmevio.waka.entities.model.newsletter.Newsletter;
import com.melmevio.waka.view.newsletter.NewsletterView;
import com.melmevio.waka.view.newsletter.NewsletterViewUtil;

import java.util.ArrayList;

public class NewsletterAdapter extends ConvenientRecyclerAdapter {
	private static final String TAG = "NewsletterAdapter";

	/**
	 * 加载更多 footer 的回调：footer 要求加载下一页，或加载失败后被点击重试
	 */
	public interface AdapterCallback {
		void onLoadMore();

		void onRetry();
	}

	/**
	 * 列表滑到底部时的回调
	 */
	public interface ListLoadListener {
		void onLoadMore();
	}

	private Activity activity;
	/**
	 * Owned by the adapter: replaceAll and appendAll copy elements in rather than keeping the
	 * caller's list.
	 */
	private ArrayList<Newsletter> newsletters;


	@Override
	public BaseViewHolder createViewHolderForView(View view) {
		return createViewHolder(view);
	}

	@Override
	public int getDataItemCount() {
		return newsletters.size();
	}

	@Override
	public BaseViewHolder createDataViewHolder(ViewGroup viewGroup, int viewType) {
		return createNewsletterViewHolder(viewGroup, viewType);
	}

	@Override
	public void bindDataViewHolder(BaseViewHolder viewHolder, int position) {
		// The cast holds because every data holder comes from createNewsletterViewHolder.
		bindViewHolder((NewsletterViewHolder) viewHolder, position);
	}

	public NewsletterAdapter(BasicActivity activity, boolean bigSpace) {
		super(activity);
		this.activity = activity;
		this.newsletters = new ArrayList<>();
		this.bigSpace = bigSpace;
	}

	/**
	 * 新版页面用：行为新版的资讯行，点击统计记在该页面下
	 */
	public NewsletterAdapter(BasicActivity activity, boolean bigSpace, String pageName) {
		this(activity, bigSpace);
		this.pageName = pageName;
	}

	/**
	 * A null value selects the plain NewsletterView factory; a non-null one selects createItem
	 * with this page name.
	 */
	private String pageName;

	private boolean bigSpace = false;

	public static class NewsletterViewHolder extends BaseViewHolder {
		NewsletterView newsletterView;

		public NewsletterViewHolder(View itemView) {
			super(itemView);
			// Views that are not a NewsletterView leave newsletterView null, and bind then does
			// nothing.
			if (itemView instanceof NewsletterView) {
				newsletterView = (NewsletterView) itemView;
			}
		}

		public NewsletterViewHolder(View itemView, NewsletterView newsletterView) {
			super(itemView);
			this.newsletterView = newsletterView;
		}

		public void bind(Newsletter newsletter) {
			if (newsletterView != null) {
				newsletterView.setNewsletter(newsletter);
			}
		}
	}

	public void bindViewHolder(NewsletterViewHolder holder, int position) {
		// Positions outside the list are logged and left unbound rather than throwing.
		if (position >= 0 && position < getDataItemCount()) {
			holder.bind(newsletters.get(position));
		} else {
			Logger.error(TAG, "onBindDataViewHolder>> Index Out Of Bounds");
		}
	}

	public void replaceAll(ArrayList<Newsletter> newsletters, boolean hasMore) {
		this.newsletters.clear();
		// A null or empty list just clears the adapter, which still refreshes with the given
		// hasMore.
		if (newsletters != null && newsletters.size() > 0) {
			this.newsletters.addAll(newsletters);
		}
		refreshData(hasMore);
	}

	@Override
	public int getDataItemType(int position) {
		// The style of the item becomes its view type, and positions past the data fall back to
		// type 0.
		return position < newsletters.size() ? newsletters.get(position).getStyle() : 0;
	}

	public NewsletterViewHolder createViewHolder(View view) {
		NewsletterViewHolder viewHolder = new NewsletterViewHolder(view);
		return viewHolder;
	}

	public void appendAll(ArrayList<Newsletter> newsletters, boolean hasMore) {
		if (newsletters != null && newsletters.size() > 0) {
			this.newsletters.addAll(newsletters);
		}
		refreshData(hasMore);
	}

	public NewsletterViewHolder createNewsletterViewHolder(ViewGroup viewGroup, int viewType) {
		NewsletterViewHolder holder = null;
		// The returned holder is null when the factory yields no view for this type.
		NewsletterView view = pageName == null ? NewsletterViewUtil.create(activity, viewType, bigSpace)
				: NewsletterViewUtil.createItem(activity, viewType, bigSpace, pageName, "List");

		if (view != null && view instanceof View) {
			// Full-width, content-height params are set so each row spans the list regardless of
			// how the factory built it.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			((View) view).setLayoutParams(params);
			holder = new NewsletterViewHolder((View) view, view);
		}

		return holder;
	}
}
