/*
 * Writes Boolean.TRUE under SettingsStore.acceptedPrivacyPolicyKey: invoke casts its arguments,
 * lets create build a fresh instance carrying the preferences object, and runs invokeSuspend
 * there, which calls a.
 */
package app.settings;

/** Preference edit that marks the privacy policy as accepted. */
public final class SetAcceptedPrivacyPolicy extends M1.j implements S1.p_2 {
  public Object preferences;

  public SetAcceptedPrivacyPolicy(int arity, K1.e_2 completion) {
    super(arity, completion);
  }

  /**
   * Passes arity 2 whatever arity this instance was built with, and leaves this instance
   * unchanged.
   */
  @Override public final K1.e_2 create(Object preferences, K1.e_2 completion) {
    SetAcceptedPrivacyPolicy next = new SetAcceptedPrivacyPolicy(2, completion);
    next.preferences = preferences;
    return next;
  }

  @Override public final Object invoke(Object preferences, Object completion) {
    return ((SetAcceptedPrivacyPolicy) create((c0.b_2) preferences, (K1.e_2) completion)).invokeSuspend(H1.h_2.a);
  }

  @Override public final Object invokeSuspend(Object $result) {
    C0.B_2.U($result);
    ((c0.b_2) preferences).a(SettingsStore.acceptedPrivacyPolicyKey, Boolean.TRUE);
    return H1.h_2.a;
  }
}
