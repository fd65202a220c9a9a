/*
 * Writes the long given at construction under SettingsStore.nextTriggerTimeKey: invoke casts its
 * arguments, create copies value into a fresh instance holding the preferences object, and
 * invokeSuspend calls a.
 */
package app.settings;

/** Preference edit that stores the next trigger time. */
public final class SetNextTriggerTime extends M1.j implements S1.p_2 {
  public Object preferences;
  /**
   * Passed to a as a boxed Long; 0 or a negative number is written as is.
   */
  public final long value;

  public SetNextTriggerTime(long value, K1.e_2 completion) {
    super(2, completion);
    this.value = value;
  }

  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetNextTriggerTime next = new SetNextTriggerTime(value, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetNextTriggerTime) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.nextTriggerTimeKey, Long.valueOf(value));
    return H1.h_2.a;
  }
}
