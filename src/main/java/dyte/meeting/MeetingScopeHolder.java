/*
 * Owns a coroutine scope bound to a dedicated single thread, plus a second scope on the IO
 * dispatcher. getScope hands out the single-thread scope, and close shuts that thread down, so no
 * work should be launched on the scope afterwards.
 */
package dyte.meeting;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ThreadPoolDispatcherKt;

public class MeetingScopeHolder {
    /**
     * Appending hashCode gives each holder's thread a distinct name.
     */
    private final ExecutorCoroutineDispatcher dispatcher =
            ThreadPoolDispatcherKt.newSingleThreadContext("DyteScope" + hashCode());

    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(dispatcher);

    private final CoroutineScope ioScope =
            CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public final CoroutineScope getScope() {
        return scope;
    }

    /** Ends the scope's thread; the holder is not used after this. */
    public final void close() {
        dispatcher.close();
    }
}
