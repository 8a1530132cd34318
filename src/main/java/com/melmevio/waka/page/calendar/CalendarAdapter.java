/*
 * Holds the calendar list as a flat run of header items, each followed by the event items of its
 * day group, and lets callers read an item's time, find the header for a time, and edit or drop an
 * event by id. Times come from a HeaderItem's last item time or an EventItem's alarm time. When
 * removeEvent leaves a header with no events it drops that header as well and reports through the
 * AdapterListener, so the owner can update its day marks or show the empty state.
 */
package com.melmevio.waka.page.calendar;

import android.support.annotation.Nullable;

import com.melmevio.waka.entities.model.calendar.ItemModel;
import com.melmevio.waka.page.calendar.event.EventItem;
import com.melmevio.waka.page.calendar.event.HeaderItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.text.SimpleDateFormat;
import java.util.List;

public class CalendarAdapter extends FlexibleAdapter<AbstractFlexibleItem> {

  /**
   * Receives the removal callbacks; removeEvent checks it for null before each call.
   */
  private CalendarAdapter.AdapterListener listener;

  public interface AdapterListener {

    void onListEmpty();

    void onEventRemoved(long deletedTime);
  }

  public CalendarAdapter(@Nullable List<AbstractFlexibleItem> items, AdapterListener listener) {
    super(items);
    this.listener = listener;
  }

  /**
   * Returns the header's last item time for a HeaderItem and the alarm time for an EventItem. Any
   * other item, or a position outside 0..getItemCount()-1, gives null.
   */
  public Long getItemTime(int position) {
    if (position >= 0 && position < getItemCount()) {
      IFlexible item = getItem(position);
      if (item instanceof HeaderItem) {
        return ((HeaderItem) item).getHeaderModel().getLastItemTime();
      } else if (item instanceof EventItem) {
        return ((EventItem) item).getItemModel().getAlarmTimeMillis();
      }
    }
    return null;
  }

  public void removeEvent(long id) {
    int count = getItemCount();
    // Ends as the position of the matching EventItem (the last one if ids repeat), or -1 when
    // nothing matches.
    int lastHeader = -1;
    EventItem target = null;
    for (int i = 0; i < count; i++) {
      IFlexible item = getItem(i);
      if (item instanceof EventItem) {
        if (((EventItem) item).getItemModel().getId() == id) {
          lastHeader = i;
          target = (EventItem) item;
        }
      }
    }
    if (lastHeader != -1) {
      // the header goes too when no neighbouring event shares it
      IFlexible item = getItem(lastHeader + 1);
      boolean remove = item == null || !(item instanceof EventItem) || ((HeaderItem) target
          .getHeader()).getHeaderId() != ((HeaderItem) ((EventItem) item).getHeader()).getHeaderId();
      if (remove) {
        item = getItem(lastHeader - 1);
        remove = item == null || !(item instanceof EventItem) || ((HeaderItem) target
            .getHeader()).getHeaderId() != ((HeaderItem) ((EventItem) item).getHeader()).getHeaderId();
      }
      if (remove) {
        // Drops the event and the one item before it, which this branch takes to be its header.
        // onEventRemoved fires only here, and only if items remain, with the removed event's alarm
        // time.
        super.removeRange(lastHeader - 1, 2);
        count -= 2;
        if (count > 0 && listener != null) {
          listener.onEventRemoved(target.getItemModel().getAlarmTimeMillis());
        }
      } else {
        super.removeItem(lastHeader);
        count -= 1;
      }
      // count is decremented rather than re-read, so reaching 0 means the removed item or pair was
      // everything the list held.
      if (count <= 0 && listener != null) {
        listener.onListEmpty();
      }
    }
  }

  /**
   * A null argument leaves that field untouched; only the matched position is rebound through
   * notifyItemChanged.
   */
  public void updateEvent(long id, Boolean isSync, String content, String mark) {
    int position = -1;
    int count = getItemCount();
    for (int i = 0; i < count; i++) {
      IFlexible item = getItem(i);
      if (item instanceof EventItem) {
        if (((EventItem) item).getItemModel().getId() == id) {
          ItemModel model = ((EventItem) item).getItemModel();
          if (isSync != null) {
            model.setAlreadySync(isSync);
          }
          if (content != null) {
            model.setContent(content);
          }
          if (mark != null) {
            model.setMark(mark);
          }
          position = i;
        }
      }
    }
    if (position != -1) {
      notifyItemChanged(position);
    }
  }

  public void setItems(@Nullable List<AbstractFlexibleItem> items) {
    // Replaces the whole data set in one call; null empties the list.
    updateDataSet(items, false);
  }

  /**
   * Returns the first header whose group's last item time falls on the same day as time or later,
   * else the last header seen, else -1 when there are no headers. For example, with headers whose
   * last items fall on days 3 and 7, a time on day 5 passes the first header and returns the
   * second.
   */
  public int getPositionForTime(long time) {
    int count = getItemCount();
    // A day-level pattern, so two times on the same calendar day format to equal strings.
    SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd");
    int position = -1;
    String dateStr = format.format(time);
    for (int i = 0; i < count; i++) {
      IFlexible item = getItem(i);
      if (item instanceof HeaderItem) {
        if (dateStr.equals(format.format(((HeaderItem) item).getHeaderModel().getLastItemTime()))
            || ((HeaderItem) item).getHeaderModel().getLastItemTime() > time) {
          return i;
        }
        position = i;
      }
    }
    return position;
  }

}
