/*
 * Sets up HTTP and the user and audio managers on start, keeps a static reference to itself,
 * tracks the live activities that BaseActivity registers, and stores the current radio and program
 * for other screens to read.
 */
package com.talviren.bluervoice;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.talviren.bluervoice.login.LoginActivity;
import com.talviren.bluervoice.manager.AudiosManager;
import com.talviren.bluervoice.manager.UserManager;
import com.talviren.httplib.http.HttpController;
import com.talviren.httplib.own.dto.ProgramDto;
import com.talviren.httplib.own.dto.RadioDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * Ordered by registration, so the last entry is the most recently created activity still
     * tracked.
     */
    private List<Activity> activities = new ArrayList<>();
    private RadioDto radio;
    private ProgramDto program;

    /**
     * With an empty list nothing happens, and the user is not cleared either. LoginActivity is
     * started from the newest activity before any of them is finished; the iterator then finishes
     * and removes each entry, so the later removeActivity calls from onDestroy find nothing left
     * to remove.
     */
    public void logoutToLogin() {
        if (activities != null && !activities.isEmpty()) {
            UserManager.getInstance().clearUser();
            Activity fromActivity = activities.get(activities.size() - 1);
            fromActivity.startActivity(new Intent(fromActivity, LoginActivity.class));
            Iterator<Activity> iterator = activities.iterator();
            while (iterator.hasNext()) {
                iterator.next().finish();
                iterator.remove();
            }
        }
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void setProgram(ProgramDto program) {
        this.program = program;
    }

    public void setRadio(RadioDto radio) {
        this.radio = radio;
    }

    public ProgramDto getProgram() {
        return program;
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public RadioDto getRadio() {
        return radio;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before HTTP and the managers are initialised.
        instance = this;
        // 初始化网络请求
        HttpController.init(this, System.getProperty("bluervoice.baseUrl", "http://203.0.113.10/app"), "0");
        HttpController.setDebug(true);
        x.Ext.setDebug(true);
        UserManager.getInstance().init(this);
        AudiosManager.getInstance().init(this);
    }
}
