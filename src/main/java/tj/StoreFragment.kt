package tj

/** The store tab (new store). */
class StoreFragment : HomeFragmentBase() {
    companion object {
        @JvmStatic
        fun newInstance() = StoreFragment()
    }
}
