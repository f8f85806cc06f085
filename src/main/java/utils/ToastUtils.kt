package utils

import android.widget.Toast
import com.galridex.applicationlevel.ApplicationLevel

/** Short messages: showMessage for news, showAlert for what went wrong (shown longer). */
object ToastUtils {
    @JvmStatic
    fun showMessage(message: String) {
        Toast.makeText(ApplicationLevel.getInstance(), message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showAlert(message: String) {
        Toast.makeText(ApplicationLevel.getInstance(), message, Toast.LENGTH_LONG).show()
    }
}
