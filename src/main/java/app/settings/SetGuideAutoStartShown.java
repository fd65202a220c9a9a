/*
 * Writes Boolean.TRUE under SettingsStore.guideAutoStartShownKey; with no parameter, repeated runs
 * write the same value.
 */
package app.settings;

/** Preference edit that marks the auto-start guide as shown. */
public final class SetGuideAutoStartShown extends M1.j implements S1.p_2 {
  public Object preferences;

  public SetGuideAutoStartShown(int arity, K1.e_2 completion) {
    super(arity, completion);
  }

  /**
   * Ignores the arity this instance got and passes 2, then attaches preferences to the new
   * instance only.
   */
  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetGuideAutoStartShown next = new SetGuideAutoStartShown(2, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetGuideAutoStartShown) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.guideAutoStartShownKey, Boolean.TRUE);
    return H1.h_2.a;
  }
}
