package com.valvobex.wallpaper

import android.app.Application

class WallpaperApplication : Application()
