package app.clockin.helper;

import C0.B_2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Each invoke builds a fresh instance through create, sharing the same checker, and runs
 * invokeSuspend at once.
 */
public final class UpdateCheckLambda extends M1.j implements S1.p_2 {
    public final L0.i checker;

    public UpdateCheckLambda(L0.i checker, K1.e_2 continuation) {
        super(2, continuation);
        this.checker = checker;
    }

    @Override
    public final K1.e_2 create(Object obj, K1.e_2 continuation) {
        return new UpdateCheckLambda(this.checker, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateCheckLambda) create((CoroutineScope) obj, (K1.e_2) obj2)).invokeSuspend(H1.h_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        L0.i checker = this.checker;
        B_2.U(obj);
        try {
            // Only a result whose isNewer is true is returned. A null result, a version that is
            // not newer, and any exception thrown by the check all give null, so callers can't
            // tell them apart.
            UpdateInfo updateInfo = L0.i.f(checker);
            return (updateInfo != null && updateInfo.isNewer()) ? updateInfo : null;
        } catch (Exception unused) {
            return null;
        }
    }
}
