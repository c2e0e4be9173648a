/*
 * Builds the fragment's view by xUtils injection of the subclass's layout and keeps that root view
 * across view recreations. onCreateView inflates once and later only detaches the cached root.
 * onViewCreated then calls the subclass's initData every time a view is created, including for a
 * reused root.
 */
package com.talviren.bluervoice.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talviren.bluervoice.MyApplication;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {

    private boolean injected;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 要求子类必须加注解@ContentView(R.layout.xx)
        if (rootView == null) {
            rootView = x.view().inject(this, inflater, container);
        } else {
            // A cached root still attached to its old container would be rejected when added
            // again, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        injected = true;
        return rootView;
    }

    /**
     * 初始化视图和数据,调用这个函数代替onCreateView方法
     */
    public abstract void initData();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This flag is set on every pass through onCreateView above, so this injection runs only
        // when that method was bypassed.
        if (!injected) {
            x.view().inject(this, getView());
        }
        initData();
    }


    /**
     * 获取Application对象
     *
     * @return
     */
    public MyApplication getMyApplication() {
        // This is only valid while the fragment is attached, since getActivity() is null
        // otherwise.
        return (MyApplication) getActivity().getApplication();
    }

}
