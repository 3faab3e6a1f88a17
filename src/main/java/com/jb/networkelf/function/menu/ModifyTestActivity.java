package com.jb.networkelf.function.menu;

import android.os.Bundle;
import android.view.View;

import com.jb.networkelf.BaseActivity;
import com.jb.networkelf.R;

/**
 * The test screen, reached only through AboutActivity's hidden entry during the test period.
 */
public class ModifyTestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_test);
        findViewById(R.id.modify_test_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
