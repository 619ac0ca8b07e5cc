/*
 * Hosts the settings screen as a single SettingFragment placed in the ll_fragment container under
 * a titled layout. changeFragmentData empties the back stack, adds the chosen fragment if needed,
 * then shows it and hides every other fragment in the list.
 */
package cn.velvanex.meeting.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import cn.velvanex.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends FragmentActivity{
    private TextView tvTitle;
       /**
        * Fragments indexed by position for changeFragmentData; initFragment puts the only one at
        * index 0.
        */
       private List<Fragment> fragments = new ArrayList<>();

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            // initFragment adds the settings fragment anew, so the saved fragments are not restored.
            super.onCreate(null);
            setContentView(R.layout.set_layout);
            tvTitle = (TextView) findViewById(R.id.tv_title);
            tvTitle.setText(R.string.setting_str);
            initFragment();
        }


    private void initFragment() {
        SettingFragment settingFragment = new SettingFragment(true);

        fragments.add(0, settingFragment);

        changeFragmentData(0);
    }

    public void changeFragmentData(int position) {

        // 清空回退栈
        while (getSupportFragmentManager().popBackStackImmediate()) {
            // Reached only after popBackStackImmediate has already popped one entry. The loop ends
            // once that call returns false on an empty stack.
            getSupportFragmentManager().popBackStack();
        }

        Fragment showFragment = fragments.get(position);

        FragmentTransaction childTransaction = getSupportFragmentManager().beginTransaction();
        if(!showFragment.isAdded()){
            childTransaction.add(R.id.ll_fragment,showFragment);
        }

        // Each fragment gets its own transaction. On the first call the target is not yet added,
        // so show is skipped and it appears only when childTransaction commits after this loop.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (position == i && fragment.isAdded()) {
                fragmentTransaction.show(fragment);
            } else if (fragment.isAdded()) {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        childTransaction.commit();

    }
}
