/*
 * Keeps a FlexibleAdapter in step with an ObservableList. Each updateDataSet call removes the
 * change callback from the previously stored list when a different list arrives. It then adds the
 * callback to the new list if that list is observable. The callback turns each list event into the
 * matching RecyclerView notify call, and a change made off the main thread throws
 * IllegalStateException. The callback holds the adapter only weakly, so a list that outlives the
 * adapter stops forwarding once the adapter is gone.
 */
package eu.davidea.flexibleadapter.databinding;

import android.databinding.ObservableList;
import android.os.Looper;
import android.support.annotation.Nullable;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * An adapter which works with DataBinding, should be used in conjunction with
 * {@code ObservableList&lt;Item&gt;} and {@link RecyclerViewBindings#setItems(RecyclerView, List)}.
 */
public class ObservableFlexibleAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

	/**
	 * One callback instance serves every list this adapter observes, so the removal in
	 * updateDataSet finds the same object that was added earlier.
	 */
	private final ListChangeCallback<T> listCallback;

	/** The list last passed to updateDataSet, so its callback can be removed when it is replaced. */
	private List<T> observedItems;

	public ObservableFlexibleAdapter() {
		this(null);
	}

	public ObservableFlexibleAdapter(@Nullable Object listener) {
		this(listener, false);
	}

	public ObservableFlexibleAdapter(@Nullable Object listener, boolean stableIds) {
		// Starts with no items; data arrives later through updateDataSet.
		super(null, listener, stableIds);
		listCallback = new ListChangeCallback<>(this);
	}

	@Override
	public void updateDataSet(List<T> items, boolean animate) {
		// Removal happens only when a different list replaces an observable one; passing the same
		// list again skips removal.
		if (observedItems instanceof ObservableList && observedItems != items) {
			//noinspection unchecked,rawtypes
			((ObservableList) observedItems).removeOnListChangedCallback(listCallback);
		}
		// Recorded on every call, including null or plain lists, so the next call always compares
		// against the latest list.
		observedItems = items;
		if (items instanceof ObservableList) {
			//noinspection unchecked,rawtypes
			((ObservableList) items).addOnListChangedCallback(listCallback);
		}
		super.updateDataSet(items, animate);
	}

	private static class ListChangeCallback<T extends IFlexible>
		extends ObservableList.OnListChangedCallback<ObservableList<T>> {

		/**
		 * Weak so the lists' callback registries do not keep the adapter alive; once it is
		 * cleared, every callback method does nothing.
		 */
		final WeakReference<ObservableFlexibleAdapter<T>> adapter;

		ListChangeCallback(ObservableFlexibleAdapter<T> adapter) {
			this.adapter = new WeakReference<>(adapter);
		}

		private static void ensureMainThread() {
			if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
				throw new IllegalStateException(
					"You can only modify the ObservableList on the main thread.");
			}
		}

		@Override
		public void onChanged(ObservableList list) {
			ObservableFlexibleAdapter<T> adapter = this.adapter.get();
			if (adapter != null) {
				// Checked only after the adapter is found alive, so changes to a list whose
				// adapter is gone are ignored on any thread.
				ensureMainThread();
				// This event carries no range, so the whole data set is reported as changed.
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onItemRangeChanged(ObservableList list, int positionStart, int itemCount) {
			ObservableFlexibleAdapter<T> adapter = this.adapter.get();
			if (adapter != null) {
				ensureMainThread();
				adapter.notifyItemRangeChanged(positionStart, itemCount);
			}
		}

		@Override
		public void onItemRangeMoved(
			ObservableList list, int fromPosition, int toPosition, int itemCount) {
			ObservableFlexibleAdapter<T> adapter = this.adapter.get();
			if (adapter != null) {
				ensureMainThread();
				// RecyclerView.Adapter has no ranged move, so each item is moved on its own, in an
				// order that keeps the positions of items not yet moved valid. For example, from 2
				// to 5 with count 3 gives 4→7, 3→6, 2→5.
				if (fromPosition < toPosition) {
					for (int i = itemCount - 1; i >= 0; i--) {
						adapter.notifyItemMoved(fromPosition + i, toPosition + i);
					}
				} else {
					// Moving toward the start, the lowest item goes first, e.g. from 5 to 2 with
					// count 2 gives 5→2, then 6→3.
					for (int i = 0; i < itemCount; i++) {
						adapter.notifyItemMoved(fromPosition + i, toPosition + i);
					}
				}
			}
		}

		@Override
		public void onItemRangeInserted(ObservableList list, int positionStart, int itemCount) {
			ObservableFlexibleAdapter<T> adapter = this.adapter.get();
			if (adapter != null) {
				ensureMainThread();
				adapter.notifyItemRangeInserted(positionStart, itemCount);
			}
		}

		@Override
		public void onItemRangeRemoved(ObservableList list, int positionStart, int itemCount) {
			ObservableFlexibleAdapter<T> adapter = this.adapter.get();
			if (adapter != null) {
				ensureMainThread();
				adapter.notifyItemRangeRemoved(positionStart, itemCount);
			}
		}
	}
}
