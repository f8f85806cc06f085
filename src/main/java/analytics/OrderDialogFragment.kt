package analytics

/** The cart sheet under the name the course page uses: the same sheet as CartDialogFragment.getInstance(). */
object OrderDialogFragment {
    @JvmStatic
    fun getInstance(): CartDialogFragment = CartDialogFragment.getInstance()
}
