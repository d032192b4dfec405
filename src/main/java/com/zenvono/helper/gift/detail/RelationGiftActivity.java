/*
 * Shows the gifts related to the game in the "gameid" extra in a GiftChildFragment. The fragment
 * is added only on first creation, because after recreation the fragment manager restores it.
 */
package com.zenvono.helper.gift.detail;

import android.os.Bundle;

import com.zenvono.BaseFragmentActivity;
import com.zenvono.app.ChildFragment;
import com.zenvono.helper.gift.GiftChildFragment;
import com.game.alarm.R;

public class RelationGiftActivity extends BaseFragmentActivity {
    public String gameid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation_gift);
        gameid = getIntent().getStringExtra("gameid");
        if (savedInstanceState == null) {
            GiftChildFragment fragment = GiftChildFragment.newInstance(ChildFragment.POS_GAME_RELATION_GIFT, gameid);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}
