package helper

import android.widget.ImageView
import com.cool.hd.tech.black.wallpapers.backgrounds.uhd4k.R
import config.RemoteConfig

/** A remote switch is on when its value is "1". */
fun isSwitchOn(key: String) = RemoteConfig.getString(key) == "1"

/** Shows the liked (1) or not-liked icon. */
fun ImageView.setLikedState(likedState: Int) =
    setImageResource(if (likedState == 1) R.drawable.detail_liked else R.drawable.detail_like)
