/*
 * Exit-confirmation screen with yes, rate and no image buttons and a native ad below them. Yes
 * closes only this screen. Rate opens this app's store listing. No opens HomeActivity and closes
 * this screen. The back key is swallowed, so one of the three buttons is the only way out.
 */
package zaldezo.makeup.plus.photoeditor.youface.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import zaldezo.makeup.plus.photoeditor.youface.R;

import common.AdBannerHelper;
import base.BaseActivity;

public class BackActivity extends BaseActivity{

    public ImageView yesImageView, rateImageView, noImageView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back);

        yesImageView = findViewById(R.id.yesImg);
        rateImageView = findViewById(R.id.rateImg);
        noImageView = findViewById(R.id.noImg);

        AdBannerHelper.loadNativeAd(BackActivity.this,
                findViewById(R.id.native_ad_container));

        yesImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store link is built from this app's own package name, and ACTION_VIEW lets
                // the system choose the app that opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName()));
                startActivity(intent);
            }
        });

        noImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BackActivity.this, HomeActivity.class);
                startActivity(intent);
                // finish runs after startActivity, so HomeActivity opens and this screen leaves
                // the back stack.
                finish();
            }
        });

    }

    /**
     * The empty body without a super call makes the back key do nothing on this screen.
     */
    public void onBackPressed() {

    }
}
