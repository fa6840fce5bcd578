/*
 * Shows the installed app version and offers two tap targets that start update checks, one for the
 * app and one for the recorder, through a fresh AppInitializer. An agreement line is built from
 * two clickable link spans around a plain middle text. Each link opens LocalDateWebViewActivity
 * with its visible text as the title and a type of 0 or 1.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.utils.AppInitializer;
import com.dramedor.auto.utils.SystemUtils;

public class VersionInformationActivity extends BaseActivity {
    private TextView tvAgreement;
    private TextView tvAppVersion;
    private TextView tvCheckDvrVersion;
    private TextView tvCheckVersion;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_version_infomation);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        initTitleBar(true, getString(R.string.version_no_blank));
        this.tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        // The "%s" format only turns the version name into text, so a null name would show as
        // "null".
        this.tvAppVersion.setText(String.format("%s", new Object[]{SystemUtils.getVersionName(this)}));
        this.tvCheckVersion = (TextView) findViewById(R.id.tv_check_version);
        this.tvCheckVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VersionInformationActivity.this.checkAppVersion();
            }
        });
        this.tvCheckDvrVersion = (TextView) findViewById(R.id.tv_check_dvr_version);
        this.tvCheckDvrVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VersionInformationActivity.this.checkDvrVersion();
            }
        });
        this.tvAgreement = (TextView) findViewById(R.id.tv_agreement);
        // The 《 》 brackets are stripped so the link shows the bare title, and that same stripped
        // text becomes the web page title extra.
        String detailText2 = getResources().getString(R.string.dvr_agreement_detail2).replace("《", "").replace("》", "");
        String detailText4 = getResources().getString(R.string.dvr_agreement_detail4).replace("《", "").replace("》", "");
        String agreementText3 = getResources().getString(R.string.dvr_agreement_detail3);
        SpannableString privacySpan2 = new SpannableString(detailText2);
        // Opens the web view with type 0; updateDrawState gives the link the blue color and drops
        // the default underline.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(VersionInformationActivity.this, LocalDateWebViewActivity.class);
                intent.putExtra("title", detailText2);
                intent.putExtra("type", 0);
                VersionInformationActivity.this.startActivity(intent);
            }

            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(VersionInformationActivity.this.getResources().getColor(R.color.color_018ffd));
                ds.setUnderlineText(false);
            }
        };
        SpannableString agreementSpan4 = new SpannableString(detailText4);
        // Same as the first link but passes type 1, so the two links differ only by their text and
        // type.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(VersionInformationActivity.this, LocalDateWebViewActivity.class);
                intent.putExtra("title", detailText4);
                intent.putExtra("type", 1);
                VersionInformationActivity.this.startActivity(intent);
            }

            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(VersionInformationActivity.this.getResources().getColor(R.color.color_018ffd));
                ds.setUnderlineText(false);
            }
        };
        // Clearing first keeps repeated calls from stacking text; the three appends then give
        // link, plain text from detail3, link.
        this.tvAgreement.setText("");
        // 33 = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        privacySpan2.setSpan(clickableSpan1, 0, detailText2.length(), 33);
        agreementSpan4.setSpan(clickableSpan2, 0, detailText4.length(), 33);
        this.tvAgreement.append(privacySpan2);
        this.tvAgreement.append(agreementText3);
        this.tvAgreement.append(agreementSpan4);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        this.tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A new AppInitializer is made per tap, so no state carries over between checks.
     */
    private void checkAppVersion() {
        new AppInitializer(this).checkAppUpdate(true);
    }

    private void checkDvrVersion() {
        new AppInitializer(this).checkDvrUpdate(true);
    }
}
