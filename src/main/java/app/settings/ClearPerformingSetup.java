/*
 * Writes Boolean.FALSE under SettingsStore.isPerformingSetupKey by calling a on the preferences
 * object; invoke has create build a new instance holding that object, then runs invokeSuspend on
 * it.
 */
package app.settings;

/** Preference edit that clears the is_performing_setup flag. */
public final class ClearPerformingSetup extends M1.j implements S1.p_2 {
  /**
   * Null until create assigns it, so invokeSuspend must run on a created instance.
   */
  public Object preferences;

  public ClearPerformingSetup(int arity, K1.e_2 completion) {
    super(arity, completion);
  }

  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    ClearPerformingSetup next = new ClearPerformingSetup(2, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((ClearPerformingSetup) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.isPerformingSetupKey, Boolean.FALSE);
    return H1.h_2.a;
  }
}
