/*
 * Exposes the filter and the robot talk list both as parsed objects from the payload and as raw
 * JSON text re-extracted from the stored response content.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Filter;
import com.melmevio.waka.entities.model.common.RobotTalk;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterConfigResp extends BaseResp {
  
  private Obj obj;
  
  public Filter getFilter() {
    return obj == null ? null : obj.filter;
  }
  
  public ArrayList<RobotTalk> getRobotTalks() {
    return obj == null ? null : obj.robotTalkVos;
  }
  
  public String getRobotTalksStr(){
    String RobotTalksStr = "";
    try {
      // Re-parses the raw response body on each call; the "obj" key and its "robotTalkVos" entry
      // must exist, otherwise the JSONException is logged and an empty string is returned.
      JSONObject json = new JSONObject(getResponseContent());
      JSONObject object = json.getJSONObject("obj");
      RobotTalksStr = object.get("robotTalkVos").toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return RobotTalksStr;
  }
  
  public String getFilterStr(){
    String filterStr = "";
    try {
      JSONObject json = new JSONObject(getResponseContent());
      JSONObject object = json.getJSONObject("obj");
      // Same re-parse as above, keyed on "filter".
      filterStr = object.get("filter").toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return filterStr;
  }
  
  private class Obj {
    Filter filter;
    ArrayList<RobotTalk> robotTalkVos;
  }
}
