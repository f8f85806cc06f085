package base

import androidx.fragment.app.Fragment
import com.galridex.applicationlevel.ApplicationLevel

/** The app's fragments: the labels by key (the org's label first, else the string resource). */
open class BaseFragment : Fragment() {

    class Localizer {
        fun getString(resId: Int, key: String): String = ApplicationLevel.getInstance().getLabel(resId, key)
    }

    fun getLocalizer(): Localizer = Localizer()
}
