/*
 * Shows a LocusFragment under a title bar: the integer "type" extra from the launching intent
 * (default 0) is passed to the fragment and also picks the title, with type 1 getting the
 * message-record title and every other value the track-record one.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.fragments.LocusFragment;

public class LocusActivity extends BaseActivity {
    private LocusFragment mLocusFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        ImmersionBar.with(this).init();
        int type = getIntent().getIntExtra("type", 0);
        if (mLocusFragment == null)
            mLocusFragment = new LocusFragment(type);
        TextView title = findViewById(R.id.title_white_bar);
        if (type == 1){
            title.setText("消息记录");
        }else title.setText("轨迹记录");
        ImageView imageView = findViewById(R.id.close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, mLocusFragment).commitNow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means this screen never stays in the back stack: covering it
        // with any other screen ends it, just as the close button does.
        finish();
    }
}
