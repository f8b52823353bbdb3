package com.valvobex.wallpaper.ui.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import app.navigation.NavDestinationListener
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import databinding.DrawerViewModel

class MainActivity : AppCompatActivity() {
    lateinit var binding: DrawerViewModel
    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DrawerViewModel.inflate(layoutInflater)
        setContentView(binding.root)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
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
    }
}
