/*
 * Keeps one process-wide list of cashier pages so they can all be closed at once. Pages are added
 * one by one, and finishAllActivity finishes every listed page that is not already finishing, then
 * empties the list.
 */
package com.dalrozo.uniplugin_cashier;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/*
* 描述: 收银台页面管理，用于一次关闭所有收银台页面
* */
public class ActivityController {

    private static final ActivityController sActivityController = new ActivityController();
    /**
     * Holds strong references to pages until finishAllActivity runs. A page added twice appears
     * twice.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    private ActivityController() {

    }

    public static ActivityController getInstance() {
        return sActivityController;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : mActivities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared after the loop, so the next payment starts with an empty list.
        mActivities.clear();
    }
}
