/*
 * Reads and writes the balance through SPUtils.prefs and mirrors each write in LiveData. If prefs
 * is null, reads give 0 and writes reach only the LiveData.
 */
package com.valvobex.wallpaper.data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import prefs.SPUtils

/** The app's one coin balance, kept in SharedPreferences. */
object CoinRepository {
    private const val KEY = "coins"
    private val _coins = MutableLiveData<Int>()
    /**
     * Filled from preferences on first access, so observers start from the stored balance.
     */
    val coinsLiveData: LiveData<Int> get() = _coins.also { if (it.value == null) it.value = getCoins() }

    fun getCoins(): Int = SPUtils.prefs?.getInt(KEY, 0) ?: 0

    /** Adds [amount] (negative to spend) to the balance. */
    fun saveCoins(amount: Int) {
        val total = getCoins() + amount
        SPUtils.prefs?.edit()?.putInt(KEY, total)?.apply()
        // setValue works only on the main thread, so saveCoins and spend must be called on the
        // main thread.
        _coins.value = total
    }

    /** Takes [price] from the balance; false, and nothing spent, when the balance is short. */
    fun spend(price: Int): Boolean {
        if (getCoins() < price) return false
        saveCoins(-price)
        return true
    }
}
