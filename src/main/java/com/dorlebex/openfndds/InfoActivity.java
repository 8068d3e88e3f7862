/*
 * Shows one of three text bodies (info, tips or licenses) in a single text view under a tab bar.
 * Each tab carries a tabs enum value as its tag, and the selection listener maps that tag to a
 * string resource.
 */
package com.dorlebex.openfndds;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

public class InfoActivity extends AppCompatActivity {
    private TextView contentView;

    private enum tabs {
        INFO,
        HELP,
        LICENSE
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        TabLayout mTabLayout = findViewById(R.id.info_tab_layout);
        contentView = findViewById(R.id.tab_content);
        // Registered before any tab is added, so it sees the selection made when the first tab is
        // added or selected.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab without a tabs tag changes nothing.
                if (tab.getTag() instanceof tabs) {
                    switch ((tabs) tab.getTag()) {
                        case INFO:
                            contentView.setText(R.string.info_body);
                            break;
                        case HELP:
                            contentView.setText(R.string.help_body);
                            break;
                        case LICENSE:
                            contentView.setText(R.string.license_body);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // already on tab
            }
        });

        TabLayout.Tab infoTab = mTabLayout.newTab();
        infoTab.setText("Info");
        infoTab.setTag(tabs.INFO);
        mTabLayout.addTab(infoTab);

        TabLayout.Tab helpTab = mTabLayout.newTab();
        helpTab.setText("Helpful Tips");
        helpTab.setTag(tabs.HELP);
        mTabLayout.addTab(helpTab);

        TabLayout.Tab licenseTab = mTabLayout.newTab();
        licenseTab.setText("Licenses");
        licenseTab.setTag(tabs.LICENSE);
        mTabLayout.addTab(licenseTab);

        // Selecting Info makes its body the starting content. Reselecting a tab does nothing, so
        // the text already shown stays.
        mTabLayout.selectTab(infoTab, true);
    }
}
