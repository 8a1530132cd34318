/*
 * Reads a task list from the payload and, when the response data is built, copies into singTasks
 * every task except completed ones identified as NEWER or BIND_BANK.
 */
package com.melmevio.waka.entities.json.coin;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.coin.CoinTask;

import java.util.ArrayList;

public class CoinTasksResp extends BaseResp {
  private Obj obj;
  private ArrayList<CoinTask> singTasks;
  
  public ArrayList<CoinTask> getTasks() {
    return obj == null ? null : obj.tasks;
  }
  
  public ArrayList<CoinTask> getSingTasks() {
    return singTasks;
  }
  
  @Override public void buildRespData() {
    ArrayList<CoinTask> tasks = getTasks();
    // singTasks stays null when the list is null or empty, and also when every task is filtered
    // out.
    if (tasks != null && tasks.size() > 0) {
      for (CoinTask item : tasks) {
        if (item.isComplete() && ("NEWER".equals(item.getIdtifi())
            || "BIND_BANK".equals(item.getIdtifi()))) {
          continue;
        }
        if (singTasks == null) {singTasks = new ArrayList<>();}
        singTasks.add(item);
      }
    }
  }
  
  private class Obj {
    private ArrayList<CoinTask> tasks;
  }
}
