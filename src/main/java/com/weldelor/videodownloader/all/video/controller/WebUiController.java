/*
 * Supplies AgentWeb's UI controller; all of its behaviour comes from AgentWebUIControllerImplBase.
 */
package com.weldelor.videodownloader.all.video.controller;

import android.app.Activity;

import com.just.agentweb.AgentWebUIControllerImplBase;

/**
 * The browser's AgentWeb UI controller; the replacement's base gives the default behaviour.
 */
public class WebUiController extends AgentWebUIControllerImplBase {

    public WebUiController(Activity activity) {
        super();
    }
}
