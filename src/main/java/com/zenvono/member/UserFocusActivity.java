package com.zenvono.member;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.zenvono.BaseFragmentActivity;
import com.zenvono.app.ChildFragment;
import com.zenvono.game.normal.NormalFragment;
import com.game.alarm.R;

public class UserFocusActivity extends BaseFragmentActivity {
    private FragmentManager fm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_focus);
        fm = getSupportFragmentManager();
        // Fills R.id.content with a NormalFragment built from 101. A recreated activity keeps the
        // fragment restored from its saved state.
        if (savedInstanceState == null)
            fm.beginTransaction().add(R.id.content, NormalFragment.newInstance(ChildFragment.POS_CHILD_MYFOCUS)).commit();
    }
}
