package app.clockin.helper;

/**
 * Stores the resumed value in result, sets the sign bit of label, and calls checker.r again with
 * itself as the second argument.
 */
public final class UpdateCheckContinuation extends M1.c_2 {
    public int label;
    public Object result;
    public final L0.i checker;

    public UpdateCheckContinuation(L0.i checker, M1.c_2 continuation) {
        super(continuation);
        this.checker = checker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return checker.r(null, this);
    }
}
