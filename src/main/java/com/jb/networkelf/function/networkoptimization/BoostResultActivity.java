/*
 * Reads three boost results from the starting intent and writes each into its own text view.
 */
package com.jb.networkelf.function.networkoptimization;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;

/**
 * Shows what the boost did: the extras boost_value (percent), killed_app_count and
 * clear_sys_cache. Back returns to the home screen, which is under this one.
 */
public class BoostResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_result);
        findViewById(R.id.tv_boost_result_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When the starter leaves an extra out, these defaults let the screen still render,
        // reporting 0 percent, 0 killed apps and the "none" cache text.
        int boostValue = getIntent().getIntExtra("boost_value", 0);
        int killedCount = getIntent().getIntExtra("killed_app_count", 0);
        boolean clearedCache = getIntent().getBooleanExtra("clear_sys_cache", false);
        ((TextView) findViewById(R.id.tv_boost_result_value)).setText(getString(R.string.boost_result_value, boostValue));
        ((TextView) findViewById(R.id.tv_boost_result_killed)).setText(getString(R.string.boost_result_killed, killedCount));
        ((TextView) findViewById(R.id.tv_boost_result_cache)).setText(clearedCache
                ? R.string.boost_result_cache_cleared : R.string.boost_result_cache_none);
    }
}
