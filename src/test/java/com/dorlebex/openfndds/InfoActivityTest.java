/*
 * Checks that the info screen, opened from the main menu, has three tabs, and that selecting each
 * tab swaps the single content view to that tab's string resource.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class InfoActivityTest extends ScreenTestBase {
    @Test
    public void tabsSwapTheInfoHelpAndLicenseTexts() {
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_launch_info_activity, 0);
        InfoActivity info = follow(main, InfoActivity.class);
        TabLayout tabs = info.findViewById(R.id.info_tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(info.getString(R.string.info_body), text(info, R.id.tab_content));
        tabs.getTabAt(1).select();
        assertEquals(info.getString(R.string.help_body), text(info, R.id.tab_content));
        tabs.getTabAt(2).select();
        assertEquals(info.getString(R.string.license_body), text(info, R.id.tab_content));
        // Going back to the first tab shows the info text again, so the switch works in both
        // directions and not only on first selection.
        tabs.getTabAt(0).select();
        assertEquals(info.getString(R.string.info_body), text(info, R.id.tab_content));
    }
}
