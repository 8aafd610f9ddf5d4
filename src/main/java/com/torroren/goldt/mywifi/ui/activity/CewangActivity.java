/*
 * Hosts one ItemFragment in the R.id.main container, below a toolbar with a back arrow. The same
 * fragment instance is kept across recreation: it is saved into the instance state bundle and
 * restored from it. Session timing is reported through MobclickAgent in the onResume and onPause
 * pair.
 */
package com.torroren.goldt.mywifi.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.torroren.goldt.mywifi.R;
import com.torroren.goldt.mywifi.ui.fragment.ItemFragment;
import com.umeng.analytics.MobclickAgent;

public class CewangActivity extends AppCompatActivity  {
Toolbar mToolbar;
    private ItemFragment itemFragment;//内容Fragment




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cewang);
        mToolbar = findViewById(R.id.toolbar);
        initToolbar();
        if (savedInstanceState != null) {
            // On recreation, reuse the fragment saved under the "ItemFragment" key in
            // onSaveInstanceState instead of building a fresh one; the two keys must match or this
            // returns nothing usable.
            itemFragment = (ItemFragment) getSupportFragmentManager().getFragment(savedInstanceState, "ItemFragment");
        } else {
            itemFragment = ItemFragment.newInstance(10);
        }

        // replace makes itemFragment the content of R.id.main, whether it was restored or newly
        // created.
        getSupportFragmentManager().beginTransaction().replace(R.id.main, itemFragment).commit();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to the fragment so that onCreate can fetch the same instance with the
        // matching key after recreation.
        getSupportFragmentManager().putFragment(outState,"ItemFragment",itemFragment);
    }



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initToolbar(){
        if(mToolbar != null){
            setSupportActionBar(mToolbar);

            this.getSupportActionBar().setDisplayShowHomeEnabled(false);            //设置toolbar上不显示logo图标
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);             //添加返回按钮
        }
      // The title is set even when no toolbar was found, since this call is outside the null
      // check.
      setTitle("蹭网检测");
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home://返回
                // The toolbar's up arrow closes this screen, and no parent activity is navigated
                // to.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
