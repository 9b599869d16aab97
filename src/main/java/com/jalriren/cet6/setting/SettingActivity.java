/*
 * Shows the personal settings through a SettingFragment, which builds its SettingView once the
 * fragment's layout is inflated. The activity keeps a reference to that fragment, whether newly
 * added or restored by the FragmentManager. It uses the reference to pass a successful payment on
 * to SettingView and to call postUserData each time the activity pauses. The fragment handles the
 * textbook-pick result itself, under the same request code 900 but result code 903.
 */
package com.jalriren.cet6.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriren.cet6.R;
import com.jalriren.cet6.activitys.BaseActivity;
import com.jalriren.cet6.views.SettingView;

/**
 * 个人设置界面：昵称、年龄、性别、年级、学校、手机、QQ、微信、会员、休眠、地区（SettingView），
 * 离开界面时提交修改。
 */
public class SettingActivity extends BaseActivity {

    private SettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // After recreation the FragmentManager restores the fragment on its own, so adding another
        // would stack a second copy; the existing one is looked up instead.
        if (savedInstanceState == null) {
            settingFragment = new SettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setting_activity_container, settingFragment)
                    .commit();
        } else {
            settingFragment = (SettingFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.setting_activity_container);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 购买会员（SettingView 由界面打开 PayActivity，请求码 0x384）
        if (requestCode == 900 && resultCode == 901 && data != null
                && data.getBooleanExtra("isPaySuccess", false) && settingFragment.settingView != null) {
            // Reached only for result code 901 with isPaySuccess true and a SettingView already
            // built; posting message 10 lets SettingView's handler react on its own queue.
            settingFragment.settingView.handler.sendEmptyMessage(10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the user switches screens or the activity finishes,
        // so edits are posted each time the screen goes to the background; the null checks cover a
        // pause before the fragment's view exists.
        if (settingFragment != null && settingFragment.settingView != null) {
            settingFragment.settingView.postUserData();
        }
    }

    /**
     * Its public void (View) signature matches what an android:onClick handler needs.
     */
    public void OnBack(View view) {
        finish();
    }

    /**
     * 承载 SettingView 的 fragment：SettingView 由它打开选课界面并收到结果
     */
    public static class SettingFragment extends Fragment {
        /**
         * Package-private so the activity can reach it; null until onViewCreated runs.
         */
        SettingView settingView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.setting_view, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // SettingView receives the fragment, so activities it starts for a result report back
            // to this fragment's onActivityResult.
            settingView = new SettingView(this, (ViewGroup) view);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // 在商城里选了已购买或免费的教材
            if (requestCode == 900 && resultCode == 903 && data != null) {
                // A missing classId or className extra is passed on as null.
                settingView.doGradeSelect(data.getStringExtra("classId"), data.getStringExtra("className"));
            }
        }
    }
}
