package tj

/** The store tab (old store): reloads its list when shown again. */
class StoreFragmentOld : HomeFragmentBase() {
    fun refreshLayout() {
        if (view != null) load()
    }

    companion object {
        @JvmStatic
        fun newInstance() = StoreFragmentOld()
    }
}
