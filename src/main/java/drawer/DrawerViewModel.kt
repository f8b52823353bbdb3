/*
 * Holds the drawer's data for MainActivity. items carries the built row list, and result signals a
 * finished row action. The load helpers resolve drawables and strings from the application
 * context, which outlives any activity.
 */
package drawer

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import common.Resource

class DrawerViewModel(application: Application) : AndroidViewModel(application) {
    /** Posted by a row that has done its action; MainActivity then closes the drawer. */
    val result = MutableLiveData<Resource<Unit>>()

    val items = MutableLiveData<List<DrawerItem>>()

    fun loadItems() {
        // Builds a fresh list on every call and replaces the old one; setting value needs the main
        // thread.
        items.value = DrawerItemsBuilder(this).build()
    }

    /**
     * Resolved against the application, so the drawable follows the application's resources and
     * not any activity's.
     */
    fun loadDrawable(resId: Int): Drawable? = ContextCompat.getDrawable(getApplication(), resId)

    fun loadText(resId: Int): String = getApplication<Application>().getString(resId)
}
