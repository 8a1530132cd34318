/*
 * Wraps a response whose payload carries a single status flag, read through isSuccess.
 */
package com.melmevio.waka.entities.json;

import com.melmevio.waka.common.net.BaseResp;

public class StatusResp extends BaseResp {
  
  private Obj obj;
  
  public boolean isSuccess() {
    // A missing payload counts as failure rather than raising an error.
    return obj != null ? obj.status : false;
  }
  
  private static class Obj{
    private boolean status;
    
    public boolean getStatus(){
      return status;
    }
  }
}
