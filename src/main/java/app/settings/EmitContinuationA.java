/*
 * Stores the incoming result, flags label, and calls collector.emit, passing null and this object.
 */
package app.settings;

/** Continuation of a collector's emit call. */
public final class EmitContinuationA extends M1.c_2 {
  public Object result;
  public int label;
  public final Z.r_2 collector;
  public EmitContinuationA(Z.r_2 collector, K1.e_2 completion) {
    super(completion);
    this.collector = collector;
  }

  @Override public final Object invokeSuspend(Object $result) {
    this.result = $result;
    // Only the sign bit is set: label 0 becomes -2147483648.
    label |= Integer.MIN_VALUE;
    return collector.emit(null, this);
  }
}
