/*
 * Hosts the navigation graph under a toolbar and a side drawer. onCreate wires the nav controller
 * and makes the toolbar's navigation button open the drawer on top-level screens and go up
 * elsewhere. It also binds the drawer list to DrawerViewModel, whose items refill the adapter and
 * whose result closes the drawer.
 */
package com.valvobex.wallpaper.ui.main

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.recyclerview.widget.LinearLayoutManager
import app.navigation.NavDestinationListener
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import com.valvobex.wallpaper.ui.diy.utils.DiyGetImageBridge
import databinding.ActivityMainBinding
import drawer.DrawerAdapter
import drawer.DrawerViewModel

class MainActivity : AppCompatActivity() {
    lateinit var binding: ActivityMainBinding
    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var navController: NavController
    val drawerViewModel by viewModels<DrawerViewModel>()
    val drawerAdapter = DrawerAdapter()
    lateinit var diyImageBridge: DiyGetImageBridge

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Built during onCreate because DiyGetImageBridge registers activity result launchers,
        // which must happen before the activity starts.
        diyImageBridge = DiyGetImageBridge(this, lifecycleScope).apply { source = "drawer" }
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
        // Built from the graph, so its top-level destination is the graph's start destination; the
        // drawer is the openable layout.
        appBarConfiguration = AppBarConfiguration.Builder(navController.graph)
            .setOpenableLayout(binding.drawerLayout).build()
        binding.toolbar.setNavigationOnClickListener {
            if (appBarConfiguration.topLevelDestinations.contains(navController.currentDestination?.id)) {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            } else {
                navController.navigateUp()
            }
        }
        navController.addOnDestinationChangedListener(NavDestinationListener(this))
        binding.drawerList.layoutManager = LinearLayoutManager(this)
        binding.drawerList.adapter = drawerAdapter
        drawerViewModel.items.observe(this) {
            // Each emission replaces the whole list and rebinds every row.
            drawerAdapter.items.clear()
            drawerAdapter.items.addAll(it)
            drawerAdapter.notifyDataSetChanged()
        }
        drawerViewModel.result.observe(this) { binding.drawerLayout.closeDrawer(GravityCompat.START) }
        // Requested only after both observers are attached.
        drawerViewModel.loadItems()
    }
}
