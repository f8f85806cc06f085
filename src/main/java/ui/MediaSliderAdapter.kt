package ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import com.galridex.reader.entities.VideoItem
import util.ImageLoader

/** The course page's cover slider: one page a cover image (a video shows its poster image). */
class MediaSliderAdapter(private val fragmentManager: FragmentManager, private val items: ArrayList<VideoItem>) : PagerAdapter() {

    override fun getCount() = items.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
        ImageLoader.loadImage(image, ImageLoader.getImageUrl(items[position].image))
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
