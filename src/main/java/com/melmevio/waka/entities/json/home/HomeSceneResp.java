/*
 * Wraps a response whose payload holds a list of Scene entries; getSceneList yields null if the
 * payload is missing.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Scene;

import java.util.ArrayList;

public class HomeSceneResp extends BaseResp {

    private Obj obj;

    private class Obj {

        private ArrayList<Scene> sceneList;
    }

    public ArrayList<Scene> getSceneList() {
        return obj != null ? obj.sceneList : null;
    }
}
