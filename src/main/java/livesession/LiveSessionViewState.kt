package livesession

import com.galridex.reader.home.livesessions.LiveSessionState

/** What the session page shows: one LiveSessionState. */
class LiveSessionViewState(private val state: LiveSessionState) {
    fun getState(): LiveSessionState = state
}
