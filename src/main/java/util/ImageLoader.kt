package util

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.galridex.applicationlevel.ApplicationLevel

/** Images the server keeps: their full URL, and loading one into a view. */
object ImageLoader {

    /** A server path (e.g. "images/x.png") on the org's domain; full URLs stay as they are; "" for none. */
    @JvmStatic
    fun getImageUrl(path: String?): String = when {
        path.isNullOrEmpty() -> ""
        path.startsWith("http") -> path
        else -> ApplicationLevel.getInstance().getOrgDomain() + "/" + path.trimStart('/')
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String) {
        if (url.isNotEmpty()) Glide.with(view).load(url).into(view)
    }
}
