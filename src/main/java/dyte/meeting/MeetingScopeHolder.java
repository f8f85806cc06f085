package dyte.meeting;

import kt.b3_2;
import kt.e1_2;
import kt.o0_2;
import kt.p0_2;

public class MeetingScopeHolder {
    /**
     * The name adds this holder's hashCode, so scopes from different holders can carry different
     * names.
     */
    private final o0_2 scope =
            p0_2.a(b3_2.b("DyteScope" + hashCode()));

    private final o0_2 ioScope =
            p0_2.a(e1_2.a());

    public final o0_2 getScope() {
        return scope;
    }
}
