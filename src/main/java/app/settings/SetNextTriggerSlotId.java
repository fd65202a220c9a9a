/*
 * Writes the long given at construction under SettingsStore.nextTriggerSlotIdKey; invoke runs
 * create and then invokeSuspend on the new instance, which calls a on the preferences object.
 */
package app.settings;

/** Preference edit that stores the next trigger slot id. */
public final class SetNextTriggerSlotId extends M1.j implements S1.p_2 {
  public Object preferences;
  /**
   * Boxed with Long.valueOf at write time; for example, 42 is passed to a as a Long of 42.
   */
  public final long value;

  public SetNextTriggerSlotId(long value, K1.e_2 completion) {
    super(2, completion);
    this.value = value;
  }

  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetNextTriggerSlotId next = new SetNextTriggerSlotId(value, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetNextTriggerSlotId) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.nextTriggerSlotIdKey, Long.valueOf(value));
    return H1.h_2.a;
  }
}
