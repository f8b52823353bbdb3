/*
 * Keeps the activity's toolbar icon and drawer lock in step with navigation, checking each new
 * destination against the activity's top-level set and the main fragment id. It reads the
 * activity's binding and app bar configuration afresh on every call.
 */
package app.navigation;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.ui.AppBarConfiguration;

import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R;
import com.valvobex.wallpaper.ui.main.MainActivity;

import java.util.Set;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination navDestination, Bundle bundle) {
        // The configuration is read at call time, so the activity must assign it before the first
        // destination change.
        AppBarConfiguration appBarConfiguration = activity.appBarConfiguration;
        Set<Integer> topLevelDestinations = appBarConfiguration.getTopLevelDestinations();
        // Top-level destinations show the drawer menu icon, all others a back arrow
        if (topLevelDestinations.contains(navDestination.getId())) {
            activity.getBinding().toolbar.setNavigationIcon(R.drawable.ic_menu);
        } else {
            activity.getBinding().toolbar.setNavigationIcon(R.drawable.ic_wallpaper_detail_back);
        }
        // The drawer is unlocked (0) only on the main fragment, otherwise locked closed (1)
        int isMainFragment = navDestination.getId() == R.id.main_fragment ? 1 : 0;
        // XOR with 1 flips the flag: main fragment gives 1 ^ 1 = 0, any other destination gives 0
        // ^ 1 = 1.
        activity.getBinding().drawerLayout.setDrawerLockMode(isMainFragment ^ 1);
    }

    public NavDestinationListener(MainActivity activity) {
        this.activity = activity;
    }
}
