package dyte.meeting;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ThreadPoolDispatcherKt;

public class MeetingScopeHolder {
    /**
     * The name adds this holder's hashCode, so scopes from different holders can carry different
     * names.
     */
    private final CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(ThreadPoolDispatcherKt.newSingleThreadContext("DyteScope" + hashCode()));

    private final CoroutineScope ioScope =
            CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());

    public final CoroutineScope getScope() {
        return scope;
    }
}
