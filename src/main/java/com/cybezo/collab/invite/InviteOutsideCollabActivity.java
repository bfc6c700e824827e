package com.cybezo.collab.invite;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.base.framework.BaseActionBarActivity;
import com.cybezo.base.framework.BaseFragment;
import com.cybezo.base.framework.mvvm.PageViewModel;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.zjut.R;

/**
 * Hosts InviteOutsideCollabFragment for the folder of the "ItemInfo" extra, the user being its
 * collaborator of the "collaber_current" extra (none before the folder is shared); the page
 * fills the action bar. A sent invitation ends it with RESULT_OK.
 */
public class InviteOutsideCollabActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CollaberInviteViewModel viewModel = ViewModelProviders.of(this, new PageViewModel.Factory(this)).get(CollaberInviteViewModel.class);
        viewModel.setBaseItem((BaseItem) getIntent().getSerializableExtra("ItemInfo"));
        viewModel.setCurrentCollaber((Collaber) getIntent().getSerializableExtra("collaber_current"));
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new InviteOutsideCollabFragment()).commitNow();
        }
    }

    @Override
    public boolean initActionBar() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).bindActionLayoutManager(getActionLayoutManager());
        }
        return true;
    }
}
