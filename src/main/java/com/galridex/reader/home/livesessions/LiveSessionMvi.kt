/*
 * Defines the live-session page's intents and states, the parsing of session status, and the view
 * model that turns a fetch intent into states. A fetch first emits Loading, then runs the request
 * in the background. On a 200 reply it emits Loaded with the parsed session; on any other reply,
 * or none, it emits Error with the reply body or empty text.
 */
package com.galridex.reader.home.livesessions

import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.mvi.MviViewModel
import com.google.gson.Gson
import livesession.LiveSessionViewState
import network.ApiClient

sealed class LiveSessionIntent {
    /** Loads the session; a logged-in user's request carries the session (for userRegistered). */
    data class FetchSession(val loggedIn: Boolean, val itemId: String?) : LiveSessionIntent()
}

sealed class LiveSessionState {
    object Loading : LiveSessionState()
    class Loaded(private val model: LiveSessionModel) : LiveSessionState() {
        fun getModel() = model
    }
    object ShowContent : LiveSessionState()
    class Error(val message: String) : LiveSessionState()
}

/** A session's state as the server gives it. */
enum class SessionStatus {
    UPCOMING, LIVE, EXPIRED, UNKNOWN;

    companion object {
        /**
         * Matches the enum name ignoring case, so "live" or "LIVE" gives LIVE, and null or any
         * other text gives UNKNOWN.
         */
        fun from(status: String?): SessionStatus =
            values().firstOrNull { it.name.equals(status, ignoreCase = true) } ?: UNKNOWN
    }
}

/** Fetches one live session (livesessions/<id>) for the session page. */
class LiveSessionViewModel : MviViewModel<LiveSessionViewState, LiveSessionIntent>() {
    override fun processIntent(intent: LiveSessionIntent) {
        when (intent) {
            is LiveSessionIntent.FetchSession -> fetch(intent)
        }
    }

    private fun fetch(intent: LiveSessionIntent.FetchSession) {
        // Set before the request, so the page shows progress until the callback replaces it.
        states.value = LiveSessionViewState(LiveSessionState.Loading)
        // The path is "livesessions/" plus the id, with an empty parameter map, and the loggedIn
        // flag goes along with the request.
        ApiClient.inBackground({ ApiClient.getWithFlag("livesessions/" + intent.itemId, HashMap(), intent.loggedIn) }) { r ->
            states.value = LiveSessionViewState(
                if (r != null && r.statusCode == 200) LiveSessionState.Loaded(Gson().fromJson(r.body, LiveSessionModel::class.java))
                else LiveSessionState.Error(r?.body ?: "")
            )
        }
    }
}
